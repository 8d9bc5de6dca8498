package directions;

import json.Exposed;
import json.JsonName;

/**
 * End location of a leg or step, stored as longitude and latitude doubles.
 */
public class EndLocation {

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
