/*
 * Empty marker class with no state; only its type tells events apart.
 */
package ya;

public class GoSettingEvent {
}
