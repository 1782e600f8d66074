package network;

import java.util.Map;

/**
 * A request's callbacks: onRequest on the calling thread as it is sent (the server's address and
 * the parameters), then on the main thread onSuccess with the reply's body and headers, or
 * onError for a network failure.
 */
public abstract class ApiCallback {

    public void onRequest(String baseUrl, Map<String, String> params) {
    }

    public void onSuccess(String body, Map<String, String> headers) {
    }

    public abstract void onError(Throwable error);
}
