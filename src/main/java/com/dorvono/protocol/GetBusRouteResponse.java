/*
 * Wraps a status and a RouteData that holds the list of SchoolRoute entries. Unlike the
 * reflection-based classes, both toString methods name their fields explicitly, so a field added
 * later stays out of the output until it is appended.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBusRouteResponse {

    @Expose
    @SerializedName("data")
    private RouteData data;

    /**
     * Integer, so a missing status is null rather than 0, and ToStringBuilder prints such a null
     * as <null>.
     */
    @Expose
    @SerializedName("status")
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
        return new ToStringBuilder(this)
                .append("data", data)
                .append("status", status)
                .toString();
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing GetBusRouteResponse.
     */
    public class RouteData {

        @Expose
        @SerializedName("routes")
        private List<SchoolRoute> routes = null;

        public List<SchoolRoute> getRoutes() {
            return routes;
        }

        public void setRoutes(List<SchoolRoute> routes) {
            this.routes = routes;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("routes", routes)
                    .toString();
        }
    }
}
