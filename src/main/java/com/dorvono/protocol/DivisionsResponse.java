package com.dorvono.protocol;

/**
 * Reply of api/division. No caller reads it, so it maps no field.
 */
public class DivisionsResponse {
}
