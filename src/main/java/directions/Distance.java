package directions;

import json.Exposed;
import json.JsonName;

/**
 * Distance given as display text plus an int value.
 */
public class Distance {

    @Exposed
    @JsonName("text")
    private String text;
    @Exposed
    @JsonName("value")
    private int value;

    @Override
    public String toString() {
        return new format.ToStringFormatter(this).append("text", text).append("value", value).toString();
    }

}
