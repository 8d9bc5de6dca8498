package directions;

import json.Exposed;
import json.JsonName;

/**
 * Start point of a step, stored as longitude and latitude doubles.
 */
public class StartPoint {
    @Exposed
    @JsonName("lng")
    private double lng;
    @Exposed
    @JsonName("lat")
    private double lat;

    @Override
    public String toString() {
        return new format.ToStringFormatter(this).append("lng", lng).append("lat", lat).toString();
    }

}
