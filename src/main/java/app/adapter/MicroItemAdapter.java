/*
 * Shows either news course items or book details in one holder layout, chosen by isNewsMode at
 * construction, with a title list paired by position. The constructor keeps the given list and
 * titles for the active mode; when that list is null, it uses empty lists for both, and the
 * inactive list stays null. getItemCount and onBindViewHolder read only the active list. Each bind
 * passes the book, the item or detail, its title and the click listener. Each holder gets the
 * action callback, span count and mode when it is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.aUmMu82.R;

import java.util.ArrayList;

import listener.ActionListener;
import click.ItemClickListener;
import com.bravano.vvportal.recyclerview.viewholder.MicroItemHolder;
import entity.Book;
import entity.BookDetail;
import course.CourseItem;

public class MicroItemAdapter extends RecyclerView.Adapter<MicroItemHolder> {

    private int spanCount;

    private final ItemClickListener listener;

    private Book book;

    private LayoutInflater inflater;

    private final ActionListener callback;
    private final boolean isNewsMode;
    private ArrayList<String> titles;
    private ArrayList<BookDetail> courseList;

    private ArrayList<CourseItem> newsList;

    public MicroItemAdapter(Context context, Book book, ArrayList<BookDetail> courseList, ArrayList<CourseItem> newsList,
                            boolean isNewsMode, ArrayList<String> titles, ActionListener callback, ItemClickListener listener, int spanCount) {
        this.spanCount = spanCount;
        this.listener = listener;
        this.book = book;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.isNewsMode = isNewsMode;
        if (isNewsMode) {
            if (null != newsList) {
                this.newsList = newsList;
                // Titles are taken as given, so a null titles list, or one shorter than the items,
                // is left to the try block in onBindViewHolder.
                this.titles = titles;
            } else {
                this.newsList = new ArrayList<>();
                this.titles = new ArrayList<>();
            }
        } else {
            if (null != courseList) {
                this.courseList = courseList;
                this.titles = titles;
            } else {
                this.courseList = new ArrayList<>();
                this.titles = new ArrayList<>();
            }
        }

    }

    @Override
    public void onBindViewHolder(MicroItemHolder holder, int position) {
        CourseItem courseItem = null;
        BookDetail courseDetail = null;
        String title = null;
        if (isNewsMode) {
            // Positions beyond the active list return without binding.
            if (position >= newsList.size())
                return;
            // A failure while reading the item or title is printed, and binding continues with
            // whatever was read. For example, if titles is one shorter, the last row's item is set
            // but its title stays null.
            try {
                courseItem = newsList.get(position);
                title = titles.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (position >= courseList.size())
                return;
            try {
                courseDetail = courseList.get(position);
                title = titles.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // At most one of courseItem and courseDetail is non-null, depending on the mode.
        holder.bind(position, book, courseDetail, title, listener, courseItem);
    }

    @Override
    public MicroItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_micro_item, parent, false);
        return new MicroItemHolder(view, callback, spanCount, isNewsMode);
    }

    @Override
    public int getItemCount() {
        // The inactive list is null, so only the active one is read.
        return isNewsMode ? newsList.size() : courseList.size();
    }


}
