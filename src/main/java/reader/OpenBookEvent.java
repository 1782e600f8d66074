package reader;

import model.BookItem;

/**
 * Asks the course reader to open a purchased course.
 */
public class OpenBookEvent {
    public final BookItem book;

    public OpenBookEvent(BookItem book) {
        this.book = book;
    }
}
