/*
 * Declares status and reason itself instead of extending BaseResponse, and parses data into the
 * Conversation model.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of a created conversation or an added message: data carries conversation_id and
 * message_id.
 */
public class CreateConversationResponse {

    @Expose
    @SerializedName("data")
    private Conversation data;
    @Expose
    @SerializedName("reason")
    private String message;
    /**
     * A missing status key leaves the default 0.
     */
    @Expose
    @SerializedName("status")
    private int status;

    public Conversation getData() {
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
}
