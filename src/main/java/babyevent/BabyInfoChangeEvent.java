/*
 * A data object carrying one public flag, success.
 */
package babyevent;

public class BabyInfoChangeEvent {
    public boolean success;
}
