package directions;

import java.util.List;
import json.Exposed;
import json.JsonName;

/**
 * Request echoed inside a directions response: origin, destination, waypoints, the optimization
 * flag and travel mode. Apart from toString(), nothing in this class reads these fields.
 */
public class DirectionsRequest {

    @Exposed
    @JsonName("origin")
    private Origin origin;
    @Exposed
    @JsonName("destination")
    private Destination destination;
    @Exposed
    @JsonName("waypoints")
    private List<Object> waypoints = null;
    @Exposed
    @JsonName("optimizeWaypoints")
    private boolean optimizeWaypoints;
    @Exposed
    @JsonName("travelMode")
    private String travelMode;

    @Override
    public String toString() {
        return new format.ToStringFormatter(this)
                .append("origin", origin)
                .append("destination", destination)
                .append("waypoints", waypoints)
                .append("optimizeWaypoints", optimizeWaypoints)
                .append("travelMode", travelMode)
                .toString();
    }

}
