/*
 * One step of a leg: the instruction text, maneuver, travel mode, distance, duration, start and
 * end coordinates in two forms each, and the path geometry. Callers can reach only the polyline,
 * through getPolyline; every other field is shown only by toString.
 */
package directions;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Step implements Serializable {

    @Expose
    @SerializedName("instructions")
    private String instructions;
    @Expose
    @SerializedName("distance")
    private Distance distance;
    /**
     * "end_point" and "end_location", like "start_point" and "start_location", are parsed into
     * different classes that hold the same two coordinates, so each key may be present or absent
     * on its own.
     */
    @Expose
    @SerializedName("end_point")
    private EndPoint endPoint;
    /**
     * Kept as a raw string; nothing here decodes it.
     */
    @Expose
    @SerializedName("encoded_lat_lngs")
    private String encodedLatLngs;
    @Expose
    @SerializedName("maneuver")
    private String maneuver;
    @Expose
    @SerializedName("duration")
    private Duration duration;
    @Expose
    @SerializedName("start_location")
    private StartLocation startLocation;
    /**
     * "path" and "lat_lngs" hold untyped entries and stay null when their keys are missing.
     */
    @Expose
    @SerializedName("path")
    private List<Object> path = null;
    @Expose
    @SerializedName("travel_mode")
    private String travelMode;
    @Expose
    @SerializedName("start_point")
    private StartPoint startPoint;
    @Expose
    @SerializedName("end_location")
    private EndLocation endLocation;
    @Expose
    @SerializedName("lat_lngs")
    private List<Object> latLngs = null;
    @Expose
    @SerializedName("polyline")
    private Polyline polyline;

    /**
     * Null when the JSON had no "polyline" key, so a chain from getRoutes down to getPoints needs
     * a null check at each level.
     */
    public Polyline getPolyline() {
        return polyline;
    }

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this)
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
