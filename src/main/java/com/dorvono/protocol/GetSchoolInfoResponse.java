package com.dorvono.protocol;

/**
 * Reply of api/school/info. No caller reads it, so it maps no field.
 */
public class GetSchoolInfoResponse {
}
