package com.dorvono.protocol;

/**
 * Reply of api/course/create. No caller reads it, so it maps no field.
 */
public class AddCourseResponse {
}
