package common;

import com.bravano.vvportal.BaseApplication;
import com.publish.app.R;

/** The app's variant, a setting shipped with the app (res/values/bools_personal.xml). */
public class ModeUtil {
    public static boolean isDictMode() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.mode_dict);
    }

    public static boolean isPreviewMode() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.mode_preview);
    }
}
