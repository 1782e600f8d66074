/*
 * A type with no fields or methods, carrying only its type.
 */
package cancel;

public class UserCancelSuccessEvent {
}
