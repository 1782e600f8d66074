/*
 * Null-tolerant helpers that set a TextView's text from a string or a resource id, and do nothing
 * when the view is null.
 */
package util;

import android.widget.TextView;

public class TextViewUtil {
    /** A null text shows as empty. */
    public static void setText(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text == null ? "" : text);
        }
    }

    public static void setTextRes(TextView tv, int resId) {
        if (tv != null) {
            tv.setText(resId);
        }
    }
}
