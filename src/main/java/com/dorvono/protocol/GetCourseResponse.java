package com.dorvono.protocol;

/**
 * Reply of api/course/get. No caller reads it, so it maps no field.
 */
public class GetCourseResponse {
}
