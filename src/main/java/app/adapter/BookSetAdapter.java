/*
 * Adapts the shared book-group base for a book set screen, passing fixed arguments to the base
 * constructor and installing the holder callback. updateBooks replaces the base's books list. When
 * free or limited mode was read at construction, it keeps only the first book and redraws just row
 * 0. A null or empty list clears the groups as well and refreshes all rows.
 */
package app.adapter;

import android.util.SparseIntArray;

import androidx.lifecycle.LifecycleOwner;

import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.recyclerview.viewholder.BookSetHolder;

import java.util.List;

import base.BaseBookAdapter;
import util.ModeUtils;
import listener.ActionListener;
import listener.BookSetListener;
import listener.CategoryItemListener;
import listener.NewsListener;
import entity.Book;

public class BookSetAdapter extends BaseBookAdapter {
    private boolean isFreeMode;
    private boolean isLimited;

    public BookSetAdapter(LifecycleOwner owner,
                          BookSetActivity activity,
                          SparseIntArray selectedNodes,
                          BookSetListener listener,
                          ActionListener callback,
                          NewsListener newsListener,
                          CategoryItemListener itemListener,
                          BookSetHolder.Callback holderCallback) {
        super(owner, activity, listener, callback, newsListener, itemListener, selectedNodes, 5, -1, "", "", false);
        setCallback(holderCallback);
        // Both modes are read once here, so a later mode change needs a new adapter.
        isFreeMode = ModeUtils.isFreeMode();
        isLimited = ModeUtils.isLimited();
    }

    public void updateBooks(List<Book> books, boolean isClear) {
        this.books.clear();
        if (books != null && !books.isEmpty()) {
            // Groups are cleared only on request when books arrive, but always when none do.
            if (isClear) {
                groups.clear();
            }
            // in these modes only the first book is shown
            if (isFreeMode || isLimited) {
                this.books.add(books.get(0));
            } else {
                this.books.addAll(books);
            }
            if (isFreeMode || isLimited) {
                // Only row 0 is redrawn because only one book is kept; if 3 books are passed,
                // books holds just the first.
                notifyItemChanged(0);
            } else {
                notifyDataSetChanged();
            }
        } else {
            groups.clear();
            notifyDataSetChanged();
        }
    }
}
