/*
 * Holds one immutable int, type, which is set at construction.
 */
package dict;

public class DictFavoriteEvent {
    public final int type;

    public DictFavoriteEvent(int type) {
        this.type = type;
    }
}
