package directions;

import java.util.List;
import json.Exposed;
import json.JsonName;

/**
 * One route of a response. It holds its legs, bounds, warnings, overview data and waypoint order.
 * Here overviewPolyline is a plain string, unlike the Polyline object used by a step.
 */
public class Route {

    @Exposed
    @JsonName("summary")
    private String summary;
    @Exposed
    @JsonName("copyrights")
    private String copyrights;
    @Exposed
    @JsonName("legs")
    private List<Leg> legs = null;
    @Exposed
    @JsonName("warnings")
    private List<Object> warnings = null;
    @Exposed
    @JsonName("overview_path")
    private List<Object> overviewPath = null;
    @Exposed
    @JsonName("bounds")
    private Bounds bounds;
    @Exposed
    @JsonName("overview_polyline")
    private String overviewPolyline;
    @Exposed
    @JsonName("waypoint_order")
    private List<Integer> waypointOrder = null;

    /**
     * This may return null, because the field starts out null until the JSON fills it.
     */
    public List<Leg> getLegs() {
        return legs;
    }

    @Override
    public String toString() {
        return new format.ToStringFormatter(this)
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
