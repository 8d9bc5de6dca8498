/*
 * Carries one bus record from a JSON reply, with Gson mapping each snake_case key onto its field
 * through the annotations. Values stay as the strings received, and nothing here parses or checks
 * them. Unlike Result and SchoolRoute it is not Serializable, so a Java object stream rejects it
 * as is.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SchoolBus {

    /**
     * Filled from the JSON key bus_id; renaming this field leaves that key unchanged.
     */
    @Expose
    @SerializedName("bus_id")
    private String busId;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("number")
    private String number;
    /**
     * Kept as the text the JSON gives; callers must convert it before using it as a number or
     * interval.
     */
    @Expose
    @SerializedName("tracking_frequency")
    private String trackingFrequency;

    @Override
    public String toString() {
        // Fields are named one by one in a fixed order, so a new field shows up here only if it is
        // appended to this chain.
        return new ToStringBuilder(SchoolBus.this)
                .append("number",number)
                .append("name",name)
                .append("trackingFrequency",trackingFrequency)
                .append("model",model)
                .append("busId",busId)
                .toString();
    }

    /**
     * @return The busId
     */
    public String getBusId() {
        return busId;
    }

    /**
     * @param busId The bus_id
     */
    public void setBusId(String busId) {
        this.busId = busId;
    }

    /**
     * @return The model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model The model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The number
     */
    public String getNumber() {
        return number;
    }

    /**
     * @param number The number
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @return The trackingFrequency
     */
    public String getTrackingFrequency() {
        return trackingFrequency;
    }

    /**
     * @param trackingFrequency The tracking_frequency
     */
    public void setTrackingFrequency(String trackingFrequency) {
        this.trackingFrequency = trackingFrequency;
    }

}
