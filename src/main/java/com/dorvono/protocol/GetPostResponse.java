package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps a single Post.
 */
public class GetPostResponse {

    @Expose
    @SerializedName("data")
    private Post data;
    @Expose
    @SerializedName("status")
    private int status;

    public Post getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
