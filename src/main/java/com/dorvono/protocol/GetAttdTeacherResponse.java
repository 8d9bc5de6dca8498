package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The attendance a teacher took for a course, date and time; the same shape the update sends.
 */
public class GetAttdTeacherResponse {

    @Expose
    @SerializedName("data")
    private AttandanceTeacherData data;
    @Expose
    @SerializedName("status")
    private int status;

    public AttandanceTeacherData getData() {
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
