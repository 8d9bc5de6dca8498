/*
 * Mirrors the request that is echoed inside a DirectionsResponse. Origin and destination each wrap
 * a LatLng, and Gson fills every exposed field from the JSON key named in its SerializedName.
 */
package directions;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DirectionsRequest implements Serializable {

    @Expose
    @SerializedName("origin")
    private Origin origin;
    @Expose
    @SerializedName("destination")
    private Destination destination;
    /**
     * Stays null, not an empty list, when the JSON has no "waypoints" key, because Gson leaves the
     * initializer's value in place. Entries are untyped, so Gson yields generic maps, lists,
     * numbers or strings.
     */
    @Expose
    @SerializedName("waypoints")
    private List<Object> waypoints = null;
    /**
     * A missing key leaves this false.
     */
    @Expose
    @SerializedName("optimizeWaypoints")
    private boolean optimizeWaypoints;
    @Expose
    @SerializedName("travelMode")
    private String travelMode;

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this)
                .append("origin", origin)
                .append("destination", destination)
                .append("waypoints", waypoints)
                .append("optimizeWaypoints", optimizeWaypoints)
                .append("travelMode", travelMode)
                .toString();
    }

}
