/*
 * Holds an immutable pair: a date as a long and an int type.
 */
package event;

public class DatePickedEvent {
    public final long date;
    public final int type;

    public DatePickedEvent(long date, int type) {
        this.date = date;
        this.type = type;
    }
}
