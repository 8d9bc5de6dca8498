/*
 * Wraps a status and a HolidayData carrying the Holiday list, both printed by reflection, which
 * nests each Holiday's own toString.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetHolidayResponse {

    @Expose
    @SerializedName("data")
    private HolidayData data;

    /**
     * Integer, so a missing status is null, and unboxing it throws NullPointerException.
     */
    @Expose
    @SerializedName("status")
    private Integer status;

    public HolidayData getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(HolidayData data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class HolidayData {

        /**
         * Holidays keep the order of the JSON array; the list is null when the key is absent.
         */
        @Expose
        @SerializedName("holidays")
        private List<Holiday> holidays = null;

        public List<Holiday> getHolidays() {
            return holidays;
        }

        public void setHolidays(List<Holiday> holidays) {
            this.holidays = holidays;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
