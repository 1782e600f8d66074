/*
 * A type with no fields or methods, carrying only its type.
 */
package babyevent;

public class BabyInfoEvent {
}
