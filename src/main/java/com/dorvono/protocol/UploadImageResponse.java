package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the material upload: data is the stored material, its id and files.
 */
public class UploadImageResponse {

    @Expose
    @SerializedName("data")
    private Materials data;
    @Expose
    @SerializedName("status")
    private int status;

    public Materials getData() {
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
