package directions;

import json.Exposed;
import json.JsonName;

/**
 * Origin part of a directions request, holding only its location.
 */
public class Origin {

    @Exposed
    @JsonName("location")
    private LatLng location;

    @Override
    public String toString() {
        return new format.ToStringFormatter(this).append("location", location).toString();
    }

}
