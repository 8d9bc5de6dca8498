package directions;

import json.Exposed;
import json.JsonName;

/**
 * Holds the encoded points string exactly as it was received.
 */
public class Polyline {

    @Exposed
    @JsonName("points")
    private String points;

    public String getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return new format.ToStringFormatter(this).append("points", points).toString();
    }

}
