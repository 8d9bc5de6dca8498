/*
 * Pairs a readable text with an integer value for a duration, read from the JSON keys "text" and
 * "value".
 */
package directions;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Duration implements Serializable {
    @Expose
    @SerializedName("text")
    private String text;
    /**
     * Stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("value")
    private int value;

    @Override
    public String toString() {
        return new org.apache.commons.lang3.builder.ToStringBuilder(this).append("text", text).append("value", value).toString();
    }

}
