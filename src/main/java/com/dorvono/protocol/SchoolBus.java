package com.dorvono.protocol;

import ha.ToStringHelper;

import v6.Exposed;
import v6.JsonName;

public class SchoolBus {

    @Exposed
    @JsonName("bus_id")
    private String busId;
    @Exposed
    @JsonName("model")
    private String model;
    @Exposed
    @JsonName("name")
    private String name;
    @Exposed
    @JsonName("number")
    private String number;
    @Exposed
    @JsonName("tracking_frequency")
    private String trackingFrequency;

    @Override
    public String toString() {
        return new ToStringHelper(SchoolBus.this)
                .add("number",number)
                .add("name",name)
                .add("trackingFrequency",trackingFrequency)
                .add("model",model)
                .add("busId",busId)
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
