package com.dorvono.protocol;

import ha.d_2;

import v6.a_2;
import v6.c_2;

public class GetAllResultsResponse {
    @a_2
    @c_2("data")
    private AllResultsData data;

    /**
     * status is an Integer rather than an int, so it is null when never set and unboxing it then
     * throws NullPointerException.
     */
    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }
}
