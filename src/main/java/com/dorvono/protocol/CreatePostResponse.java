/*
 * Declares status and reason itself instead of extending BaseResponse, and wraps the id in
 * PostData. A missing data key leaves getData() null.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of a created post; data.id is the new post's id.
 */
public class CreatePostResponse {

    @Expose
    @SerializedName("data")
    private PostData data;
    @Expose
    @SerializedName("reason")
    private String message;
    /**
     * A missing status key leaves the default 0.
     */
    @Expose
    @SerializedName("status")
    private int status;

    public PostData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Matches the JSON object under data, so {"data":{"id":"7"}} gives getData().getId() "7".
     */
    public class PostData {

        @Expose
        @SerializedName("id")
        private String id;

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
