package com.dorvono.protocol;

import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Neither this class nor MyCourses overrides toString, so printing gives Object's
 * class-name-and-hash form.
 */
public class GetCoursesResponse {

    @a_2
    @c_2("data")
    private MyCourses data;

    @a_2
    @c_2("status")
    private int status;

    public MyCourses getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(MyCourses data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public class MyCourses {

        /**
         * courses stays null until setCourses runs.
         */
        @a_2
        @c_2("courses")
        private List<Course> courses = null;

        public List<Course> getCourses() {
            return courses;
        }

        public void setCourses(List<Course> courses) {
            this.courses = courses;
        }
    }
}
