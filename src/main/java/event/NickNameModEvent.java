/*
 * Holds three immutable values set at construction: an int type, an int infoType and a String
 * value.
 */
package event;

public class NickNameModEvent {
    public final int type;
    public final int infoType;
    public final String value;

    public NickNameModEvent(int type, int infoType, String value) {
        this.type = type;
        this.infoType = infoType;
        this.value = value;
    }
}
