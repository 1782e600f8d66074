package image;

import com.bravano.vvportal.BaseApplication;

import java.io.File;

import model.BookItem;

/** Where a book's cover is read from: its downloaded file when there is one, else its address. */
public class CoverPaths {
    public static String pathOf(BookItem book) {
        if (book == null) return null;
        File file = new File(BaseApplication.instance.getFilesDir(), "books/" + book.id + "/cover.png");
        return file.exists() ? file.getPath() : book.coverUrl;
    }
}
