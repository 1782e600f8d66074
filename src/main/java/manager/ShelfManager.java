package manager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.ReaderActivity;

import java.util.ArrayList;
import java.util.Collections;

import model.BookItem;
import model.ShelfItem;
import record.ReadRecordManager;
import task.DownloadTask;
import updater.ShelfUpdater;

/** Opens shelf books in the reader and removes an item's stored data. */
public class ShelfManager {
    private static final ShelfManager INSTANCE = new ShelfManager();

    public static ShelfManager getInstance() {
        return INSTANCE;
    }

    public void openBookItem(BaseActivity activity, BookItem book) {
        ReadRecordManager.getInstance().addRecord(book.id, 1);
        ReaderActivity.open(activity, book.id, book.type, book.name);
    }

    /** A bought item not yet on the shelf: it is put there, then opened. */
    public void addAndOpen(HostActivity activity, int bookId, int bookType, int companyId, String companyIdentifier, String bookIdentifier) {
        ShelfUpdater.addToShelf(BaseApplication.instance.getUser().id, bookId, 2, companyId, companyIdentifier, bookIdentifier, null);
        ReadRecordManager.getInstance().addRecord(bookId, 1);
        ReaderActivity.open(activity, bookId, bookType, null);
    }

    public void removeShelfItem(ShelfItem item) {
        ShelfUpdater.removeBooks(new ArrayList<>(Collections.singletonList(item)));
    }

    public void removeDownload(DownloadTask task, ShelfItem item) {
        task.delete(item);
    }

    /** The reader's saved place in the item goes with its read record. */
    public void clearReadRecord(ShelfItem item, boolean hadRecord) {
        if (hadRecord) ReaderActivity.forget(item.book.id);
    }
}
