/*
 * Shows a list of news items, each row built from one text layout and bound with the shared book,
 * that item and its position. setData replaces the book and the rows together, then redraws every
 * row. Each holder gets the news listener when it is created. Until setData accepts data, the book
 * is null and the list is empty, so no row is bound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.aUmMu82.R;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsItemHolder;

import java.util.ArrayList;

import listener.NewsListener;
import click.ItemClickListener;
import com.bravano.vvportal.datasource.bean.NewsItem;
import entity.Book;

public class BannerNewsAdapter extends RecyclerView.Adapter<BannerNewsItemHolder> {

    /**
     * Owned list that setData copies elements into; it is never replaced, so the caller's list is
     * not kept.
     */
    private ArrayList<NewsItem> items;

    private Book book;

    private final LayoutInflater inflater;
    private final NewsListener listener;

    public BannerNewsAdapter(Context context, ItemClickListener clickListener, NewsListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(BannerNewsItemHolder holder, int position) {
        holder.bind(book, items.get(position), position);
    }

    @Override
    public BannerNewsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_news_v2_text, parent, false);
        return new BannerNewsItemHolder(view, listener);
    }

    /**
     * Input is ignored unless the book is non-null with non-empty pages and the list is non-null;
     * an accepted empty list then clears all rows. For example, a book with no pages leaves the
     * old book and rows in place.
     */
    public void setData(Book book, ArrayList<NewsItem> items) {
        if (null != book && !book.pages.isEmpty() && null != items) {
            this.book = book;
            this.items.clear();
            if (!items.isEmpty())
                this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
