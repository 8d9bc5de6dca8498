package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBroadcastDetailResponce {

    @Expose
    @SerializedName("data")
    private BroadcastData data;

    @Expose
    @SerializedName("status")
    private int status;

    public BroadcastData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(BroadcastData data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // status is an int and goes to append(String, int), while data goes to append(String,
        // Object). Classes with an Integer status pass it to the Object overload instead.
        return new ToStringBuilder(this)
                .append("data", data)
                .append("status", status)
                .toString();
    }

}
