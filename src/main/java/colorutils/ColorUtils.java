/*
 * Light/dark test for an ARGB color int based on a weighted brightness of its channels; alpha is
 * ignored.
 */
package colorutils;

import android.graphics.Color;

public class ColorUtils {
    public static boolean isLightColor(int color) {
        double o = Math.sqrt(Color.red(color) * Color.red(color) * .241 + Color.green(color) * Color.green(color) * .691 + Color.blue(color) * Color.blue(color) * .068);
        // The weights sum to 1, so white scores 255 and counts as light, while pure red scores
        // about 125 and counts as dark.
        if (o > 130) {
            return true;
        } else {
            return false;
        }
    }
}
