/*
 * Empty marker class; its type alone carries the meaning, with no data.
 */
package ya;

public class GoActEvent {
}
