package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetAttdStudentResponse {

    @a_2
    @c_2("data")
    private StudentAttendList data;

    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }

    /**
     * Non-static inner class that can only be created through an enclosing GetAttdStudentResponse.
     */
    public class StudentAttendList {

        /**
         * Both lists start null. attendanceDays holds boxed Integers, so unboxing a null element
         * throws, and nothing here ties its length to attendance.
         */
        @a_2
        @c_2("attendance_days")
        private List<Integer> attendanceDays = null;

        @a_2
        @c_2("attendance")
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
            return d_2.j(this);
        }
    }
}
