package directions;

import json.Exposed;
import json.JsonName;

/**
 * Destination part of a directions request, holding only its location.
 */
public class Destination {

    @Exposed
    @JsonName("location")
    private LatLng location;

    @Override
    public String toString() {
        return new format.ToStringFormatter(this).append("location", location).toString();
    }

}
