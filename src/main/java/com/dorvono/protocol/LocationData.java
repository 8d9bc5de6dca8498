package com.dorvono.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data of GetLocationResponce: a bus's last reported position on a route, the time it was
 * reported (epoch milliseconds) and the way point it was at.
 */
public class LocationData {

    @Expose
    @SerializedName("bus_id")
    private String busId;
    @Expose
    @SerializedName("route_id")
    private String routeId;
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("way_point")
    private String wayPoint;

    public String getBusId() {
        return busId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getWayPoint() {
        return wayPoint;
    }
}
