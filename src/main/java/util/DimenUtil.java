/*
 * Converts dp to pixels by screen density, rounded: 10 dp at density 1.5 gives 15.
 */
package util;

import com.bravano.vvportal.BaseApplication;

public class DimenUtil {
    public static int dpToPx(float dp) {
        return Math.round(dp * BaseApplication.instance.getResources().getDisplayMetrics().density);
    }
}
