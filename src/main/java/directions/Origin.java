/*
 * Holds the origin of a directions request as a single LatLng read from the JSON key "location".
 */
package directions;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Origin implements Serializable {

    @Expose
    @SerializedName("location")
    private LatLng location;

    @Override
    public String toString() {
        // Prints the location through LatLng's own toString, so the coordinates appear nested.
        return new org.apache.commons.lang3.builder.ToStringBuilder(this).append("location", location).toString();
    }

}
