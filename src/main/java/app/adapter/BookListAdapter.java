/*
 * Turns a fixed list of books into a flat RecyclerView list with no header row, where row i shows
 * items.get(i) through a BookViewHolder bound in mode 1. While binding, each row's position is
 * recorded against its book id with putPosition. The download-state setters then use getPosition
 * to find the row for a book id, check that the row still holds that book, change its status or
 * progress, and redraw that one row. A book has a findable position only after its row has been
 * bound at least once.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseBookAdapter;

import com.publish.app.R;
import com.bravano.vvportal.recyclerview.viewholder.BookViewHolder;

import java.util.ArrayList;

import model.BookItem;
import model.BookState;
import model.BookUpdateEvent;
import model.ShelfItem;
import manager.BookChecker;

public class BookListAdapter extends BaseBookAdapter {
    /**
     * Holds one wrapper per source book, in source order. Since there is no header, adapter
     * positions and list indexes are the same.
     */
    private ArrayList<ShelfItem> items;

    /**
     * The books are copied into a new list, so adding to or removing from sourceItems later
     * doesn't change the rows.
     */
    public BookListAdapter(Context context, Handler bottomHandler, ArrayList<BookItem> sourceItems, BookViewHolder.BookViewHolderListener bookViewHolderListener) {
        super(context, bottomHandler, bookViewHolderListener);
        items = new ArrayList<>();

        for (BookItem item : sourceItems) {
            items.add(new ShelfItem(1, -1L, -1, item, false));
        }
    }

    @Override
    public void resetItemFlag(int position) {
        ShelfItem item = null;
        // A position at or past the end is ignored instead of throwing.
        if (position < items.size()) item = items.get(position);

        if (item != null) {
            item.pending = false;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The event is not read; a book found at a nonnegative position is simply redrawn.
     */
    public void onBookRefreshed(int position, BookUpdateEvent ignored) {
        if (position >= 0) {
            BookItem item = getBookAt(position);
            if (item != null) {
                notifyItemChanged(position);
            }
        }
    }

    public void setBookStateError(int bookId) {
        // Looks up the row recorded during binding; the id check below skips the change when that
        // position now holds a different book.
        int position = getPosition(bookId);
        if (position >= 0) {
            BookState book = getBookAt(position);
            if (book != null && book.id == bookId) {
                book.downloadStatus = 3;
                notifyItemChanged(position);
            }
        }
    }

    public void setBookDownloading(int bookId) {
        int position = getPosition(bookId);
        if (position >= 0) {
            BookState book = getBookAt(position);
            if (book != null && book.id == bookId) {
                // A progress of 0 becomes 3 before the status is set to 1; any other progress is
                // kept as it is.
                if (book.downloadProgress == 0) {
                    book.downloadProgress = 3;
                }
                book.downloadStatus = 1;
                notifyItemChanged(position);
            }
        }
    }

    public void setBookPaused(int bookId) {
        int position = getPosition(bookId);
        if (position >= 0) {
            BookState book = getBookAt(position);
            if (book != null && book.id == bookId) {
                book.downloadStatus = 2;
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShelfItem item = items.get(position);
        // Records where this book's row is, so the setters that take a book id can find it.
        putPosition(((BookItem) item.book).id, position);
        ((BookViewHolder) holder).bind(item, position, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same item layout; the sizes and handler passed to the holder come
        // from the base adapter.
        View view = inflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
        BookViewHolder holder = new BookViewHolder(view, this, handler, coverWidth, coverHeight, itemWidth, itemHeight);
        holder.setListener(bookListener);
        return holder;
    }

    public void setBookPending(int bookId) {
        int pos = getPosition(bookId);
        if (pos >= 0) {
            BookState book = getBookAt(pos);
            if (book != null && book.id == bookId) {
                // Like setBookDownloading, a zero progress becomes 3, but here the status is set
                // to 4.
                if (book.downloadProgress == 0) {
                    book.downloadProgress = 3;
                }
                book.downloadStatus = 4;
                notifyItemChanged(pos);
            }
        }
    }

    public BookItem getBookAt(int position) {
        // Returns null past the end, and callers treat that as "nothing to update".
        return position < items.size() ? (BookItem) items.get(position).book : null;
    }

    public void updateProgress(int bookId, int progress) {
        int pos = getPosition(bookId);
        if (pos >= 0) {
            BookItem item = getBookAt(pos);
            // Only books that BookChecker.isAvailable accepts take the new progress. Their status
            // is forced to 1 whatever it was before.
            if (item != null && item.id == bookId && BookChecker.isAvailable(item)) {
                item.downloadProgress = progress;

                if (item.downloadStatus != 1) {
                    item.downloadStatus = 1;
                }

                notifyItemChanged(pos);
            }
        }
    }
}
