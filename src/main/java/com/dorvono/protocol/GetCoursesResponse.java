/*
 * Wraps a status and a MyCourses object that holds the list of Course entries. Neither level
 * overrides toString, so printing shows Object's class name and hash code.
 */
package com.dorvono.protocol;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCoursesResponse {

    @Expose
    @SerializedName("data")
    private MyCourses data;

    @Expose
    @SerializedName("status")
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
         * Null when the courses key is missing, so callers check for null before iterating.
         */
        @Expose
        @SerializedName("courses")
        private List<Course> courses = null;

        public List<Course> getCourses() {
            return courses;
        }

        public void setCourses(List<Course> courses) {
            this.courses = courses;
        }
    }
}
