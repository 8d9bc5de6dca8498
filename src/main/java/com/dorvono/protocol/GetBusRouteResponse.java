package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetBusRouteResponse {

    @a_2
    @c_2("data")
    private RouteData data;

    /**
     * status is an Integer and is null when unset, unlike the int status in several sibling
     * responses.
     */
    @a_2
    @c_2("status")
    private Integer status;

    public RouteData getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(RouteData data) {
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
     * Non-static inner class that needs an enclosing GetBusRouteResponse. routes stays null until
     * setRoutes runs.
     */
    public class RouteData {

        @a_2
        @c_2("routes")
        private List<SchoolRoute> routes = null;

        public List<SchoolRoute> getRoutes() {
            return routes;
        }

        public void setRoutes(List<SchoolRoute> routes) {
            this.routes = routes;
        }

        @Override
        public String toString() {
            return new d_2(this)
                    .c("routes", routes)
                    .toString();
        }
    }
}
