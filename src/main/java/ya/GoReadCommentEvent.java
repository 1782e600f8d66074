/*
 * Empty marker class; it holds no fields, so its type is the message.
 */
package ya;

public class GoReadCommentEvent {
}
