/*
 * Empty marker class; it is told apart from other events only by its type.
 */
package ya;

public class GoSimulateEvent {
}
