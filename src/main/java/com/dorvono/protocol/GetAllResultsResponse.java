/*
 * Pairs a status code with an AllResultsData payload and prints both by reflection.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAllResultsResponse {
    @Expose
    @SerializedName("data")
    private AllResultsData data;

    /**
     * Boxed Integer: a missing status key leaves null, and unboxing that into an int throws
     * NullPointerException, so compare with equals or check for null first.
     */
    @Expose
    @SerializedName("status")
    private Integer status;

    public AllResultsData getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(AllResultsData data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
