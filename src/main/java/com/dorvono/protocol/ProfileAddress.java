package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A profile's address, parsed from the JSON text of Profile.address. Text that is not JSON is kept
 * whole in house.
 */
public class ProfileAddress {

    @Expose
    @SerializedName("house")
    private String house;
    @Expose
    @SerializedName("street")
    private String street;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("district")
    private String district;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("pincode")
    private String pincode;

    public void setHouse(String house) {
        this.house = house;
    }

    /**
     * The parts that are set, in order, joined by ", ".
     */
    public String getFullAddress() {
        StringBuilder fullAddress = new StringBuilder();
        for (String part : new String[]{house, street, city, district, state, pincode}) {
            if (part != null && !part.trim().isEmpty()) {
                if (fullAddress.length() > 0) {
                    fullAddress.append(", ");
                }
                fullAddress.append(part.trim());
            }
        }
        return fullAddress.toString();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
