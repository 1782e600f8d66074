package xc;

import java.net.URLDecoder;
import java.util.Hashtable;

public class UrlParams {

    /**
     * The query parameters of url, decoded; null when it has none. A name without "=" maps to "".
     */
    public static Hashtable<String, String> parse(String url) {
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0 || q == url.length() - 1) {
            return null;
        }
        Hashtable<String, String> params = new Hashtable<>();
        for (String pair : url.substring(q + 1).split("#")[0].split("&")) {
            int e = pair.indexOf('=');
            try {
                if (e > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, e), "UTF-8"), URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
                } else if (pair.length() > 0) {
                    params.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            } catch (Exception ex) {
                // an undecodable pair is left out
            }
        }
        return params.isEmpty() ? null : params;
    }
}
