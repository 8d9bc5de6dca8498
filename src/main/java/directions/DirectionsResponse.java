package directions;

import java.util.List;
import json.Exposed;
import json.JsonName;

/**
 * Top-level directions JSON model: routes, the echoed request, geocoded waypoints and status.
 */
public class DirectionsResponse {

    @Exposed
    @JsonName("routes")
    private List<Route> routes = null;
    @Exposed
    @JsonName("request")
    private DirectionsRequest request;
    @Exposed
    @JsonName("geocoded_waypoints")
    private List<Object> geocodedWaypoints = null;
    @Exposed
    @JsonName("status")
    private String status;

    /**
     * This may return null, because the field starts out null until the JSON fills it.
     */
    public List<Route> getRoutes() {
        return routes;
    }

    @Override
    public String toString() {
        return new format.ToStringFormatter(this)
                .append("routes", routes)
                .append("request", request)
                .append("geocodedWaypoints", geocodedWaypoints)
                .append("status", status)
                .toString();
    }

}
