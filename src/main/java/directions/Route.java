package directions;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Route implements Serializable {

    @Expose
    @SerializedName("summary")
    private String summary;
    @Expose
    @SerializedName("copyrights")
    private String copyrights;
    @Expose
    @SerializedName("legs")
    private List<Leg> legs = null;
    @Expose
    @SerializedName("warnings")
    private List<Object> warnings = null;
    @Expose
    @SerializedName("overview_path")
    private List<Object> overviewPath = null;
    @Expose
    @SerializedName("bounds")
    private Bounds bounds;
    /**
     * Bound as a String, so Gson fails to parse the reply if "overview_polyline" holds an object
     * instead of a string.
     */
    @Expose
    @SerializedName("overview_polyline")
    private String overviewPolyline;
    /**
     * Integers read from "waypoint_order"; null when the key is absent.
     */
    @Expose
    @SerializedName("waypoint_order")
    private List<Integer> waypointOrder = null;

    /**
     * Returns the list itself, or null if the reply had no "legs" key.
     */
    public List<Leg> getLegs() {
        return legs;
    }

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this)
                .append("summary", summary)
                .append("copyrights", copyrights)
                .append("legs", legs)
                .append("warnings", warnings)
                .append("overviewPath", overviewPath)
                .append("bounds", bounds)
                .append("overviewPolyline", overviewPolyline)
                .append("waypointOrder", waypointOrder)
                .toString();
    }

}
