package directions;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Bounding box of a route, given as four edges. Each field is bound to the JSON key named in its
 * SerializedName.
 */
public class Bounds implements Serializable {

    @Expose
    @SerializedName("east")
    private double east;
    @Expose
    @SerializedName("south")
    private double south;
    @Expose
    @SerializedName("north")
    private double north;
    @Expose
    @SerializedName("west")
    private double west;

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this).append("east", east).append("south", south).append("north", north).append("west", west).toString();
    }

}
