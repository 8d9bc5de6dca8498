package com.dorvono.protocol;

/**
 * The data of GetLocationResponce. No caller reads it, so it maps no field.
 */
public class LocationData {
}
