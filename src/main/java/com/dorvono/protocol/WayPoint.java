package com.dorvono.protocol;

import java.io.Serializable;

/**
 * A way point of a SchoolRoute. No caller reads one, so it maps no field; Serializable as SchoolRoute is.
 */
public class WayPoint implements Serializable {
}
