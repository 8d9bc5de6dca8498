package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/like.
 */
public class PostLikeResponse {

    @Expose
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
