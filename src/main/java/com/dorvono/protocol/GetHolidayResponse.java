package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetHolidayResponse {

    @a_2
    @c_2("data")
    private HolidayData data;

    /**
     * status is an Integer and is null when unset, so unboxing it then throws
     * NullPointerException.
     */
    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }

    public class HolidayData {

        /**
         * holidays starts null and stays so until setHolidays runs, so callers must check before
         * iterating.
         */
        @a_2
        @c_2("holidays")
        private List<Holiday> holidays = null;

        public List<Holiday> getHolidays() {
            return holidays;
        }

        public void setHolidays(List<Holiday> holidays) {
            this.holidays = holidays;
        }

        @Override
        public String toString() {
            return d_2.j(this);
        }
    }
}
