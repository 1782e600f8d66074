/*
 * Holds the stored shelf as two lists, its shelf items and its book items, both final and set only
 * by the constructor.
 */
package shelf;

import java.util.ArrayList;

import model.BookItem;
import model.ShelfItem;

/** The stored shelf, the answer to BS_GET_DATA. */
public class ReturnDataEvent {
    public final ArrayList<ShelfItem> shelfItems;
    public final ArrayList<BookItem> bookItems;

    public ReturnDataEvent(ArrayList<ShelfItem> shelfItems, ArrayList<BookItem> bookItems) {
        this.shelfItems = shelfItems;
        this.bookItems = bookItems;
    }
}
