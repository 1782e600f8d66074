package util;

import com.publish.app.R;

import image.ImageLoader;
import model.BookDetail;
import model.BookItem;

/** Layout decisions of the book lists. */
public class LayoutCalculator {
    /** How an item opens: 2 in the reader, 1 the store, anything else its detail page. */
    public static int getType(BookItem book) {
        return book == null ? 0 : book.openType;
    }

    /**
     * The series cell's state after a member book's download state changed: {status, progress},
     * or null when the book is not a member. A progress tick (stripStatus 0) means downloading;
     * a downloaded member shows the series full. downloadStatus is the cell's current status.
     */
    public static int[] calculateLayout(BookDetail detail, int bookId, int stripStatus, int downloadStatus) {
        if (detail == null || !detail.ids.contains(String.valueOf(bookId))) return null;
        int status = stripStatus == 0 ? 1 : stripStatus;
        return new int[]{status, status == 3 ? 100 : detail.downloadProgress};
    }

    /** The user head: the default head until the image is loaded. */
    public static ImageLoader.Options getHeadOptions() {
        return new ImageLoader.Options(R.mipmap.ic_dict_user_logo);
    }

    /** Back from settings: the host's pages lay out again with what changed there. */
    public static void refresh(com.bravano.vvportal.activity.HostActivity activity) {
        activity.refreshPages();
    }

    /** The personal centre is shown: the host's views are laid out again. */
    public static void calculate(com.bravano.vvportal.activity.HostActivity activity) {
        activity.getWindow().getDecorView().requestLayout();
    }
}
