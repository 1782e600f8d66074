/*
 * Holds an immutable pair: a province name as a String and an int type.
 */
package event;

public class ProvincePickedEvent {
    public final String province;
    public final int type;

    public ProvincePickedEvent(String province, int type) {
        this.province = province;
        this.type = type;
    }
}
