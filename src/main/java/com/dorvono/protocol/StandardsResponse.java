package com.dorvono.protocol;

/**
 * Reply of api/standard. No caller reads it, so it maps no field.
 */
public class StandardsResponse {
}
