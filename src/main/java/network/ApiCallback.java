package network;

import java.util.Map;

/**
 * A request's callbacks, all on the main thread: onRequest before it is sent (its address and
 * parameters), onSuccess with the reply's body and headers, onError for a network failure.
 */
public abstract class ApiCallback {

    public void onRequest(String baseUrl, Map<String, String> params) {
    }

    public void onSuccess(String body, Map<String, String> headers) {
    }

    public abstract void onError(Throwable error);
}
