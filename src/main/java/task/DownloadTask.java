package task;

import com.bravano.vvportal.BaseApplication;

import java.io.File;

import model.ShelfItem;

/** The files a book's download left: filesDir/books/&lt;id&gt;. */
public class DownloadTask {
    /** Deletes the item's downloaded files. */
    public void delete(ShelfItem item) {
        deleteTree(new File(BaseApplication.instance.getFilesDir(), "books/" + item.book.id));
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
