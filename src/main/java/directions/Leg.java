/*
 * One leg of a route: its distance, duration, start and end coordinates and addresses, and the
 * ordered steps between them. Of these, only the steps can be read from outside, through getSteps;
 * the rest appear only in toString.
 */
package directions;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Leg implements Serializable {
    @Expose
    @SerializedName("duration")
    private Duration duration;
    @Expose
    @SerializedName("start_location")
    private StartLocation startLocation;
    @Expose
    @SerializedName("distance")
    private Distance distance;
    @Expose
    @SerializedName("start_address")
    private String startAddress;
    @Expose
    @SerializedName("end_location")
    private EndLocation endLocation;
    @Expose
    @SerializedName("end_address")
    private String endAddress;
    /**
     * "via_waypoint" and "via_waypoints" are bound to separate fields. Each holds untyped entries
     * and is left null if its key is missing.
     */
    @Expose
    @SerializedName("via_waypoint")
    private List<Object> viaWaypoint = null;
    @Expose
    @SerializedName("via_waypoints")
    private List<Object> viaWaypoints = null;
    @Expose
    @SerializedName("steps")
    private List<Step> steps = null;
    @Expose
    @SerializedName("traffic_speed_entry")
    private List<Object> trafficSpeedEntry = null;

    /**
     * Null when the JSON has no "steps" key; otherwise returns the list itself, so changes made
     * through it alter this leg.
     */
    public List<Step> getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this)
                .append("duration", duration)
                .append("startLocation", startLocation)
                .append("distance", distance)
                .append("startAddress", startAddress)
                .append("endLocation", endLocation)
                .append("endAddress", endAddress)
                .append("viaWaypoint", viaWaypoint)
                .append("viaWaypoints", viaWaypoints)
                .append("steps", steps)
                .append("trafficSpeedEntry", trafficSpeedEntry)
                .toString();
    }

}
