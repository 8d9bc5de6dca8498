/*
 * Wraps the "points" string of a step's polyline; getPoints returns it exactly as parsed, or null
 * if the key was absent.
 */
package directions;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Polyline implements Serializable {

    @Expose
    @SerializedName("points")
    private String points;

    public String getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this).append("points", points).toString();
    }

}
