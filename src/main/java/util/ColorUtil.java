/*
 * Resolves a color resource id to a color int using the application context.
 */
package util;

import androidx.core.content.ContextCompat;

import com.bravano.vvportal.BaseApplication;

public class ColorUtil {
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(BaseApplication.instance, colorRes);
    }
}
