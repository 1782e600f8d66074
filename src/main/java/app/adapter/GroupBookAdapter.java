/*
 * Feeds the shared book-group base with the books of one fragment. It passes fragType and the
 * listeners to the base constructor and hands the channel and slider listeners over through init.
 * updateBooks always replaces the base's books list and refreshes every row. Existing groups are
 * cleared only when isClear is set or when no books arrive.
 */
package app.adapter;

import android.app.Activity;
import android.util.SparseIntArray;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import base.BaseBookAdapter;
import listener.ActionListener;
import listener.BookSetListener;
import listener.CategoryItemListener;
import listener.CategoryListListener;
import listener.NewsListener;
import listener.SliderListener;
import entity.Book;

public class GroupBookAdapter extends BaseBookAdapter {
    public GroupBookAdapter(LifecycleOwner owner,
                            int fragType,
                            Activity activity,
                            SparseIntArray selectedNodes,
                            BookSetListener bookListener,
                            ActionListener callback,
                            CategoryListListener channelListener,
                            NewsListener newsListener,
                            CategoryItemListener courseListener,
                            SliderListener sliderListener) {
        // fragType takes the slot that BookSetAdapter fills with 5; the remaining trailing
        // arguments are the same fixed values.
        super(owner, activity, bookListener, callback, newsListener, courseListener, selectedNodes, fragType, -1, "", "", false);
        init(channelListener, sliderListener);
    }

    public void updateBooks(List<Book> books, boolean isClear) {
        this.books.clear();
        if (books != null && !books.isEmpty()) {
            if (isClear) {
                groups.clear();
            }
            this.books.addAll(books);
        } else {
            groups.clear();
        }
        // All rows are refreshed in every case, whether books arrived or not.
        notifyDataSetChanged();
    }
}
