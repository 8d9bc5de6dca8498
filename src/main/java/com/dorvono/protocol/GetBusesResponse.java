/*
 * Wraps a status and a BusData that lists SchoolBus entries, and both classes build toString from
 * named fields. Both are Serializable. Because BusData is a non-static inner class, serializing it
 * also writes the GetBusesResponse it belongs to.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBusesResponse implements Serializable {

    @Expose
    @SerializedName("data")
    private BusData data;

    @Expose
    @SerializedName("status")
    private Integer status;

    public BusData getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(BusData data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("data", data)
                .append("status", status)
                .toString();
    }

    public class BusData implements Serializable {

        /**
         * Java serialization of this list succeeds only if the list implementation and each
         * SchoolBus are serializable; the field stays null when the buses key is absent.
         */
        @Expose
        @SerializedName("buses")
        private List<SchoolBus> buses = null;

        public List<SchoolBus> getBuses() {
            return buses;
        }

        public void setBuses(List<SchoolBus> buses) {
            this.buses = buses;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("buses", buses)
                    .toString();
        }
    }
}
