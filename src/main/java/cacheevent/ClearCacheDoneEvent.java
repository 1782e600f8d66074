/*
 * A type with no fields or methods, carrying only its type.
 */
package cacheevent;

public class ClearCacheDoneEvent {
}
