package com.dorvono.protocol;

import ha.ToStringHelper;

import java.io.Serializable;
import java.util.List;

import v6.Exposed;
import v6.JsonName;
import w1.GoogleDirection;

public class SchoolRoute implements Serializable {

    @Exposed
    @JsonName("bus_id")
    private String busId;
    @Exposed
    @JsonName("end_time")
    private String endTime;
    @Exposed
    @JsonName("directions")
    private GoogleDirection googleDirection;
    @Exposed
    @JsonName("name")
    private String name;
    @Exposed
    @JsonName("note")
    private String note;
    @Exposed
    @JsonName("route_id")
    private String routeId;
    @Exposed
    @JsonName("start_time")
    private String startTime;
    @Exposed
    @JsonName("type")
    private String type;
    @Exposed
    @JsonName("way_points")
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
    public GoogleDirection getGoogleDirection() {
        return googleDirection;
    }

    /**
     * @param googleDirection The googleDirection
     */
    public void setGoogleDirection(GoogleDirection googleDirection) {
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
        return wayPoints;
    }

    /**
     * @param wayPoints The way_points
     */
    public void setWayPoints(List<WayPoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    @Override
    public String toString() {
        return new ToStringHelper(SchoolRoute.this)
                .add("busId",busId)
                .add("startTime",startTime)
                .add("endTime",endTime)
                .add("type",type)
                .add("name",name)
                .add("note",note)
                .add("wayPoints",wayPoints)
                .toString();
    }
}
