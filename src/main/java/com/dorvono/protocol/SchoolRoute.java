/*
 * Describes one bus route as Gson reads it from JSON: the bus it uses, start and end times, a
 * type, name and note, the ordered stops in wayPoints, and a nested directions reply. Every value,
 * times included, is kept as received with no parsing. Being Serializable, it can pass through
 * Java object streams, which works only if the WayPoint and DirectionsResponse objects it holds
 * are serializable too.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import directions.DirectionsResponse;

public class SchoolRoute implements Serializable {

    /**
     * Links the route to a bus through the same bus_id key that SchoolBus reads.
     */
    @Expose
    @SerializedName("bus_id")
    private String busId;
    @Expose
    @SerializedName("end_time")
    private String endTime;
    /**
     * Filled from the JSON key directions, not from a key matching the field name; renaming this
     * field does not change what Gson reads.
     */
    @Expose
    @SerializedName("directions")
    private DirectionsResponse googleDirection;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("route_id")
    private String routeId;
    /**
     * Kept as a string, so comparing or ordering times is left to the caller.
     */
    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * Stays null when the JSON has no way_points key, so callers must check before iterating.
     */
    @Expose
    @SerializedName("way_points")
    private List<WayPoint> wayPoints = null;

    /**
     * @return The busId
     */
    public String getBusId() {
        return busId;
    }

    /**
     * @param busId The bus_id
     */
    public void setBusId(String busId) {
        this.busId = busId;
    }

    /**
     * @return The endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @param endTime The end_time
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @return The googleDirection
     */
    public DirectionsResponse getGoogleDirection() {
        return googleDirection;
    }

    /**
     * @param googleDirection The googleDirection
     */
    public void setGoogleDirection(DirectionsResponse googleDirection) {
        this.googleDirection = googleDirection;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note The note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return The routeId
     */
    public String getRouteId() {
        return routeId;
    }

    /**
     * @param routeId The route_id
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * @return The startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @param startTime The start_time
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The wayPoints
     */
    public List<WayPoint> getWayPoints() {
        // Hands back the stored list itself, so changes made by a caller alter this route.
        return wayPoints;
    }

    /**
     * @param wayPoints The way_points
     */
    public void setWayPoints(List<WayPoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    /**
     * Leaves out routeId and googleDirection, so log lines built from this never show them.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(SchoolRoute.this)
                .append("busId",busId)
                .append("startTime",startTime)
                .append("endTime",endTime)
                .append("type",type)
                .append("name",name)
                .append("note",note)
                .append("wayPoints",wayPoints)
                .toString();
    }
}
