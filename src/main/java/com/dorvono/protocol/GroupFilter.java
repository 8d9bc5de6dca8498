package com.dorvono.protocol;

/**
 * A group of GetGroupFilterResponse. No caller reads one, so it maps no field.
 */
public class GroupFilter {
}
