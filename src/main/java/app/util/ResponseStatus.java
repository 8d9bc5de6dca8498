/*
 * Flags any status code other than exactly 200 as not OK; url is unused.
 */
package app.util;

public class ResponseStatus {
    public static boolean isNotOk(String url, int statusCode) {
        if (statusCode != 200) {
            return true;
        }
        return false;
    }
}
