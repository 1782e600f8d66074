/*
 * An event with no fields; its type alone signals the change.
 */
package userevent;

public class UserInfoChangedEvent {
}
