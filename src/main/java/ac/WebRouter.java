package ac;

import android.content.Context;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.browser.PureWebActivity;

/**
 * Opens web addresses in the app's web screen, the route naming the page that asked.
 */
public class WebRouter {
    private static Context context;

    public static void init() {
        context = BaseApplication.instance;
    }

    public static void open(String url, String route) {
        PureWebActivity.openWebPage(context, url, route);
    }
}
