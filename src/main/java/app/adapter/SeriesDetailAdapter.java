/*
 * Shows a series as an optional header row followed by one row per book in series.detail.books.
 * The header appears at position 0 only when series.detail exists and hasHeader() is true, and in
 * that case every book row's index is shifted by one. setSeries swaps in new data and a new header
 * together and rebinds all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;
import com.bravano.vvportal.recyclerview.viewholder.SeriesHeaderHolder;

import listener.CourseItemListener;

import baseadapter.BaseCourseAdapter;

import model.SeriesData;
import model.SeriesHeader;

public class SeriesDetailAdapter extends BaseCourseAdapter {

    private final LayoutInflater inflater;
    private final CourseItemListener listener;
    private final SeriesHeaderHolder.Listener headerListener;
    private SeriesData series;
    private SeriesHeader headerData;

    public SeriesDetailAdapter(Context context, SeriesData series, CourseItemListener listener,
                               SeriesHeaderHolder.Listener headerListener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.headerListener = headerListener;
        this.series = series;
    }

    /**
     * Needs series to be non-null. getItemCount checks that first and reports 0 rows, so the row
     * methods are not called for a null series.
     */
    private boolean isHeaderVisible() {
        return series.detail != null && series.detail.hasHeader();
    }

    public void setSeries(SeriesData data, SeriesHeader header) {
        // A null data argument is ignored and the old series and header are kept. A null header is
        // still accepted alongside valid data.
        if (null != data) {
            series = data;
            headerData = header;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (null == series) return 0;

        // With no detail the header is hidden as well, so the count is 0. Otherwise the result is
        // the book count plus one for a visible header: 4 books give 5 rows, and no books with a
        // header give 1.
        int count = series.detail != null ? series.detail.books.size() : 0;
        if (count == 0) {
            return isHeaderVisible() ? 1 : 0;
        }
        return isHeaderVisible() ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && isHeaderVisible()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SeriesHeaderHolder) {
            ((SeriesHeaderHolder) holder).bind(series, headerData);
        } else if (holder instanceof MoreBookHolder) {
            // With a header at row 0, row 3 shows book 2; without a header, row 3 shows book 3.
            int index = isHeaderVisible() ? position - 1 : position;
            ((MoreBookHolder) holder).bind(position, series.detail.books.get(index));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.holder_series_detail_header, parent, false);
            holder = new SeriesHeaderHolder(view);
            ((SeriesHeaderHolder) holder).setListener(headerListener);
        } else {
            View view = inflater.inflate(R.layout.holder_more_book, parent, false);
            holder = new MoreBookHolder(view, itemWidth, itemHeight);
            ((MoreBookHolder) holder).setCourseListener(listener);
        }

        return holder;
    }
}
