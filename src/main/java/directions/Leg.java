package directions;

import java.util.List;
import json.Exposed;
import json.JsonName;

/**
 * One leg of a route, with its duration, distance, addresses, locations and steps. Both the
 * "via_waypoint" and "via_waypoints" keys are mapped, each to its own field.
 */
public class Leg {
    @Exposed
    @JsonName("duration")
    private Duration duration;
    @Exposed
    @JsonName("start_location")
    private StartLocation startLocation;
    @Exposed
    @JsonName("distance")
    private Distance distance;
    @Exposed
    @JsonName("start_address")
    private String startAddress;
    @Exposed
    @JsonName("end_location")
    private EndLocation endLocation;
    @Exposed
    @JsonName("end_address")
    private String endAddress;
    @Exposed
    @JsonName("via_waypoint")
    private List<Object> viaWaypoint = null;
    @Exposed
    @JsonName("via_waypoints")
    private List<Object> viaWaypoints = null;
    @Exposed
    @JsonName("steps")
    private List<Step> steps = null;
    @Exposed
    @JsonName("traffic_speed_entry")
    private List<Object> trafficSpeedEntry = null;

    /**
     * This may return null, because the field starts out null until the JSON fills it.
     */
    public List<Step> getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        return new format.ToStringFormatter(this)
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
