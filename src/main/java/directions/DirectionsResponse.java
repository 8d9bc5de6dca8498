/*
 * Top-level object that a directions JSON reply is parsed into. The routes list leads through
 * Route, Leg and Step down to each step's Polyline, and those getters are the only ones along that
 * chain.
 */
package directions;

import java.io.Serializable;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DirectionsResponse implements Serializable {

    /**
     * Null rather than empty when the reply has no "routes" key, so callers of getRoutes must
     * check for null.
     */
    @Expose
    @SerializedName("routes")
    private List<Route> routes = null;
    @Expose
    @SerializedName("request")
    private DirectionsRequest request;
    @Expose
    @SerializedName("geocoded_waypoints")
    private List<Object> geocodedWaypoints = null;
    @Expose
    @SerializedName("status")
    private String status;

    public List<Route> getRoutes() {
        return routes;
    }

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this)
                .append("routes", routes)
                .append("request", request)
                .append("geocodedWaypoints", geocodedWaypoints)
                .append("status", status)
                .toString();
    }

}
