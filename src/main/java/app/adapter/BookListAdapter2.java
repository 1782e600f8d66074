/*
 * Shows a list of BookItem rows in a RecyclerView, each row's layout chosen by the item's own
 * viewType: type 10 gets a banner course row, and any other type gets a book row wired to the
 * course listener. The adapter works directly on the list passed to its constructor and hands out
 * that same list from getBooks. Outside changes to it are only shown after one of the notify calls
 * made by the mutators here.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;

import listener.CourseItemListener;

import baseadapter.BaseCourseAdapter;

import model.BookItem;

import java.util.ArrayList;

public class BookListAdapter2 extends BaseCourseAdapter {

    private LayoutInflater inflater;
    private final CourseItemListener listener;
    private ArrayList<BookItem> books;

    public BookListAdapter2(Context context, ArrayList<BookItem> list, CourseItemListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;

        // A null list becomes an empty one, so the other methods never need to check for null.
        if (null == list) {
            books = new ArrayList<>();
        } else {
            books = list;
        }
    }

    public void appendBooks(ArrayList<BookItem> list) {
        if (null != list && !list.isEmpty()) {
            // Rows are added at the old end, so the insert notice starts at the old size: with 5
            // rows and 3 appended it reports positions 5 to 7. A null or empty list changes
            // nothing and sends no notice.
            int start = books.size();
            books.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void clearBooks() {
        books.clear();
        notifyDataSetChanged();
    }

    public ArrayList<BookItem> getBooks() {
        return books;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public int getItemViewType(int position) {
        return books.get(position).viewType;
    }

    public void setBooks(ArrayList<BookItem> list) {
        // The list is emptied even when the new one is null or empty, which leaves no rows after
        // the full refresh.
        books.clear();

        if (null != list && !list.isEmpty()) {
            books.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookItem item = books.get(position);

        if (holder instanceof MoreBookHolder) {
            ((MoreBookHolder) holder).bind(position, item);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bind(item, position, books.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 10) {
            View view = inflater.inflate(R.layout.item_course, parent, false);
            holder = new BannerCourseItemHolder(view);
        } else {
            View view = inflater.inflate(R.layout.holder_more_book, parent, false);
            // Book rows are sized by the itemWidth and itemHeight fields inherited from the base
            // adapter.
            holder = new MoreBookHolder(view, itemWidth, itemHeight);
            ((MoreBookHolder) holder).setCourseListener(listener);
        }

        return holder;
    }

}
