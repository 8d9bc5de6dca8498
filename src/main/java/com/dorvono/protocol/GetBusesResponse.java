package com.dorvono.protocol;

import ha.d_2;

import java.io.Serializable;
import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetBusesResponse {

    @a_2
    @c_2("data")
    private BusData data;

    /**
     * status is an Integer and is null when never set, so check it before unboxing.
     */
    @a_2
    @c_2("status")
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
        return new d_2(this)
                .c("data", data)
                .c("status", status)
                .toString();
    }

    /**
     * Non-static inner class that can only be created through an enclosing GetBusesResponse. buses
     * stays null until setBuses runs.
     */
    public class BusData implements Serializable {

        @a_2
        @c_2("buses")
        private List<SchoolBus> buses = null;

        public List<SchoolBus> getBuses() {
            return buses;
        }

        public void setBuses(List<SchoolBus> buses) {
            this.buses = buses;
        }

        @Override
        public String toString() {
            return new d_2(this)
                    .c("buses", buses)
                    .toString();
        }
    }
}
