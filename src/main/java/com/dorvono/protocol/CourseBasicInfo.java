package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Id and name of a course, for the course pickers; built on the device, never sent.
 */
public class CourseBasicInfo {

    private String courseId;
    private String courseName;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
