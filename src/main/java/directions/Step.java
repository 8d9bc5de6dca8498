package directions;

import java.util.List;
import json.Exposed;
import json.JsonName;

/**
 * One step of a leg. It has instructions, distance, duration, travel mode and several position
 * fields, which are all mapped separately from the JSON. The path and lat_lngs lists are untyped
 * objects.
 */
public class Step {

    @Exposed
    @JsonName("instructions")
    private String instructions;
    @Exposed
    @JsonName("distance")
    private Distance distance;
    @Exposed
    @JsonName("end_point")
    private EndPoint endPoint;
    @Exposed
    @JsonName("encoded_lat_lngs")
    private String encodedLatLngs;
    @Exposed
    @JsonName("maneuver")
    private String maneuver;
    @Exposed
    @JsonName("duration")
    private Duration duration;
    @Exposed
    @JsonName("start_location")
    private StartLocation startLocation;
    @Exposed
    @JsonName("path")
    private List<Object> path = null;
    @Exposed
    @JsonName("travel_mode")
    private String travelMode;
    @Exposed
    @JsonName("start_point")
    private StartPoint startPoint;
    @Exposed
    @JsonName("end_location")
    private EndLocation endLocation;
    @Exposed
    @JsonName("lat_lngs")
    private List<Object> latLngs = null;
    @Exposed
    @JsonName("polyline")
    private Polyline polyline;

    /**
     * This may return null, because nothing in this class sets the field apart from the JSON
     * mapping.
     */
    public Polyline getPolyline() {
        return polyline;
    }

    /**
     * The "latLngs" entry is appended before the start point, so the output order differs from the
     * field order.
     */
    @Override
    public String toString() {
        return new format.ToStringFormatter(this)
                .append("instructions", instructions)
                .append("distance", distance)
                .append("endPoint", endPoint)
                .append("encodedLatLngs", encodedLatLngs)
                .append("maneuver", maneuver)
                .append("duration", duration)
                .append("startLocation", startLocation)
                .append("path", path)
                .append("travelMode", travelMode)
                .append("latLngs", latLngs)
                .append("startPoint", startPoint)
                .append("endLocation", endLocation)
                .append("polyline", polyline)
                .toString();
    }

}
