/*
 * Gson fills status and reason through BaseResponse and the new id through the nested data object,
 * so {"data":{"course_id":"12"}} gives getData().getCourseId() "12".
 */
package com.dorvono.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/course/create: the new course's id.
 */
public class AddCourseResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @Expose
        @SerializedName("course_id")
        private String courseId;

        public String getCourseId() {
            return courseId;
        }
    }
}
