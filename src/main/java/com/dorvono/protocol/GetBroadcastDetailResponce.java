package com.dorvono.protocol;

import ha.d_2;

import v6.a_2;
import v6.c_2;

public class GetBroadcastDetailResponce {

    @a_2
    @c_2("data")
    private BroadcastData data;

    @a_2
    @c_2("status")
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
        // status is an int and goes to b, while data goes to c. Classes with an Integer status
        // pass it to c instead.
        return new d_2(this)
                .c("data", data)
                .b("status", status)
                .toString();
    }

}
