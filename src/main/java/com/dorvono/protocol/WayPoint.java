package com.dorvono.protocol;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A way point of a SchoolRoute: a named stop, its position and the time the bus is due there.
 * Serializable as SchoolRoute is.
 */
public class WayPoint implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("time")
    private String time;

    public String getName() {
        return name;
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
}
