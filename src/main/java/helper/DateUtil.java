package helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /**
     * b minus a in seconds, both epoch seconds as text; Long.MIN_VALUE when either is missing or
     * not a number.
     */
    public static long diffSeconds(String a, String b) {
        try {
            return Long.parseLong(b.trim()) - Long.parseLong(a.trim());
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    /** The date format of the profile page, e.g. 2020-01-31. */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }
}
