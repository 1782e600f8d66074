package base;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.recyclerview.viewholder.BookViewHolder;

import device.DeviceUtils;

/**
 * Base of the shelf adapters: adapter positions by book id, the cover and item sizes from the
 * device's width and columns, and the one item menu that is open.
 */
public abstract class BaseBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final LayoutInflater inflater;
    protected final Handler handler;
    protected final BookViewHolder.BookViewHolderListener bookListener;
    protected final int coverWidth, coverHeight, itemWidth, itemHeight;
    private final SparseIntArray positions = new SparseIntArray();
    private BookViewHolder openedMenu;

    public BaseBookAdapter(Context context, Handler bottomHandler, BookViewHolder.BookViewHolderListener listener) {
        inflater = LayoutInflater.from(context);
        handler = bottomHandler;
        bookListener = listener;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int columns = DeviceUtils.isTablet() ? (DeviceUtils.isLargeTablet() ? 6 : 4) : 3;
        itemWidth = dm.widthPixels / columns;
        coverWidth = itemWidth * 4 / 5;
        coverHeight = coverWidth * 4 / 3;
        itemHeight = coverHeight + (int) (72 * dm.density);
    }

    /** The adapter position last bound for the book, or NO_POSITION. */
    public int getPosition(int bookId) {
        return positions.get(bookId, RecyclerView.NO_POSITION);
    }

    public void putPosition(int bookId, int position) {
        positions.put(bookId, position);
    }

    public void removePosition(int bookId) {
        positions.delete(bookId);
    }

    public void clearPositions() {
        positions.clear();
    }

    /** Clears the item's pending mark once its row has been opened. */
    public abstract void resetItemFlag(int position);

    /** Called by a holder whose menu opens; the menu open before it closes. */
    public void onMenuOpened(BookViewHolder holder) {
        if (openedMenu != null && openedMenu != holder) openedMenu.closeMenu();
        openedMenu = holder;
    }

    /** Closes the open item menu; true when there was one. */
    public boolean closeOpenedMenu() {
        if (openedMenu == null) return false;
        openedMenu.closeMenu();
        openedMenu = null;
        return true;
    }
}
