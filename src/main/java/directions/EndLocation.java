/*
 * Holds a coordinate pair read from the JSON keys "lat" and "lng"; Leg and Step each use it for
 * where they end.
 */
package directions;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EndLocation implements Serializable {

    /**
     * Missing keys leave 0.0.
     */
    @Expose
    @SerializedName("lng")
    private double lng;
    @Expose
    @SerializedName("lat")
    private double lat;

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this).append("lng", lng).append("lat", lat).toString();
    }

}
