package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps a single Profile.
 */
public class GetProfileResponse {

    @Expose
    @SerializedName("data")
    private Profile data;
    @Expose
    @SerializedName("status")
    private int status;

    public Profile getData() {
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
