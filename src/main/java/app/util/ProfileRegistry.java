package app.util;

/**
 * Defaults for preference keys that have no stored value.
 */
public class ProfileRegistry {

    /**
     * The time table's hour range is unset (-1) until the user picks one; every other key
     * defaults to an empty string.
     */
    public static String getDefaultValue(String key) {
        if ("time_table_min_hr".equals(key) || "time_table_max_hr".equals(key)) {
            return "-1";
        }
        return "";
    }
}
