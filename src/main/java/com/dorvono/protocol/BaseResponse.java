package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the calls that send back no data, only the status and, with it, the server's
 * message (JSON key "reason").
 */
public class BaseResponse {

    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("reason")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
