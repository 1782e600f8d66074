/*
 * Pairs a request's outcome with that request's code, tag, argument and extra, so a subscriber can
 * tell which request it answers; every field is final and set once.
 */
package service;

/**
 * The result of a MessageService request, posted on the EventBus. response is the reply's body.
 */
public class MessageResultEvent {
    /**
     * Identifies which kind of request this result belongs to.
     */
    public final int requestCode;
    public final boolean success;
    public final Object response;
    public final String requestTag;
    public final Object requestArg;
    public final Object requestExtra;
    public final boolean showError;

    public MessageResultEvent(int requestCode, boolean success, Object response, String requestTag,
                              Object requestArg, Object requestExtra, boolean showError) {
        this.requestCode = requestCode;
        this.success = success;
        this.response = response;
        this.requestTag = requestTag;
        this.requestArg = requestArg;
        this.requestExtra = requestExtra;
        this.showError = showError;
    }
}
