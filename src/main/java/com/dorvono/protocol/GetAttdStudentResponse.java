/*
 * Carries student attendance: a status plus a StudentAttendList that holds a list of day numbers
 * and a list of per-student records. The two lists come from separate JSON arrays, and nothing
 * here ties their lengths or order together.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAttdStudentResponse {

    @Expose
    @SerializedName("data")
    private StudentAttendList data;

    @Expose
    @SerializedName("status")
    private int status;

    public StudentAttendList getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(StudentAttendList data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class StudentAttendList {

        /**
         * Gson reads each day from a JSON number into an Integer; the list is null when
         * attendance_days is absent.
         */
        @Expose
        @SerializedName("attendance_days")
        private List<Integer> attendanceDays = null;

        /**
         * Null when the attendance key is missing, so check for null before iterating.
         */
        @Expose
        @SerializedName("attendance")
        private List<AttandanceStudentData> attendance = null;

        public List<AttandanceStudentData> getAttendance() {
            return attendance;
        }

        public List<Integer> getAttendanceDays() {
            return attendanceDays;
        }

        public void setAttendance(List<AttandanceStudentData> attendance) {
            this.attendance = attendance;
        }

        public void setAttendanceDays(List<Integer> attendanceDays) {
            this.attendanceDays = attendanceDays;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
