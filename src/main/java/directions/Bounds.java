package directions;

import json.Exposed;
import json.JsonName;

/**
 * Bounding box of a route, given as four edges. Each field is bound to the JSON key named in its
 * JsonName.
 */
public class Bounds {

    @Exposed
    @JsonName("east")
    private double east;
    @Exposed
    @JsonName("south")
    private double south;
    @Exposed
    @JsonName("north")
    private double north;
    @Exposed
    @JsonName("west")
    private double west;

    @Override
    public String toString() {
        return new format.ToStringFormatter(this).append("east", east).append("south", south).append("north", north).append("west", west).toString();
    }

}
