/*
 * Holds an immutable pair: an int gender and an int type.
 */
package event;

public class GenderPickedEvent {
    public final int gender;
    public final int type;

    public GenderPickedEvent(int gender, int type) {
        this.gender = gender;
        this.type = type;
    }
}
