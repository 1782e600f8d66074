/*
 * Shows search results from one untyped list that mixes NewsItem and BookItem entries. A NewsItem
 * gets a news row, a BookItem of type 10 gets a banner course row, and any other BookItem gets a
 * book row, and each row is bound with the current keyword. Binding the final row broadcasts a
 * load-more intent carrying scope, keyword and volleyTag, which the caller sets through the public
 * fields. The static helpers build text in which every occurrence of a keyword is colored.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.datasource.bean.NewsItem;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;
import com.bravano.vvportal.recyclerview.viewholder.SearchNewsItemHolder;

import ui.ItemClickListener;

import listener.MoreBookListener;
import listener.SearchItemListener;

import logging.LogUtil;

import baseadapter.BaseCourseAdapter;

import model.BookItem;

import broadcast.ShelfTracker;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseCourseAdapter {

    protected SearchItemListener itemListener;
    public String volleyTag;
    public String scope;
    public String keyword;
    /**
     * Must hold only NewsItem and BookItem objects, because getItemViewType casts anything else to
     * BookItem and would throw. A non-null constructor list is used as is, not copied.
     */
    private ArrayList items;

    private final LayoutInflater inflater;
    private final MoreBookListener moreListener;

    public SearchResultAdapter(Context context, ArrayList items,
                               MoreBookListener moreListener, SearchItemListener itemListener) {
        this.inflater = LayoutInflater.from(context);
        this.moreListener = moreListener;
        this.itemListener = itemListener;
        this.items = items == null ? new ArrayList() : items;
        new ItemClickListener(context.getResources());
        this.keyword = "";
        this.scope = "";
    }

    public static SpannableStringBuilder highlightKeyword(String content, String keyword) {
        // A main color of -1 means the text outside the matches keeps its own color.
        return highlightKeywordWithColor(content, keyword, -1);
    }

    public static SpannableStringBuilder highlightKeywordWithColor(String content, String keyword, int colorMain) {
        return buildHighlightSpan(content, keyword, colorMain, -11493121);
    }

    /**
     * Returns null when content or keyword is null or empty, so callers must handle that case.
     * Matching is case-sensitive and non-overlapping, since each search resumes at the previous
     * match's end. In "abab" with keyword "ab" the spans cover 0–2 and 2–4, while in "aaa" with
     * "aa" only 0–2 is colored.
     */
    public static SpannableStringBuilder buildHighlightSpan(String content, String keyword, int colorMain, int colorHighlight) {
        if (content == null || content.length() <= 0 || keyword == null || keyword.length() <= 0) {
            return null;
        }

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);

        // -1 serves as the no-color value, so opaque white, whose color int is also -1, cannot be
        // applied as the main color. Spans are exclusive-inclusive, so text inserted right after a
        // colored range takes on its color.
        if (colorMain != -1) {
            spanBuilder.setSpan(new ForegroundColorSpan(colorMain), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        int start = content.indexOf(keyword);
        int end = start + keyword.length();

        while (start >= 0) {
            if (start >= 0 && end <= content.length()) {
                spanBuilder.setSpan(new ForegroundColorSpan(colorHighlight), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            // Stops once a match reaches the end of the text, because no further match can fit.
            if (end >= content.length()) {
                break;
            }

            start = content.indexOf(keyword, end);

            end = start + keyword.length();
        }

        return spanBuilder;
    }

    private RecyclerView.ViewHolder createNewsHolder(ViewGroup parent, NewsItem.Style style) {
        int layoutId;
        // Every style, including any other value, maps to the same search layout, and
        // onCreateViewHolder always passes LEFT.
        switch (style) {
            case TOP:
            case TEXT:
            case LEFT:
            case RIGHT:
                layoutId = R.layout.holder_news_search_left;
                break;
            default:
                layoutId = R.layout.holder_news_search_left;
                break;
        }
        View view = inflater.inflate(layoutId, parent, false);
        return new SearchNewsItemHolder(view, itemListener);
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NewsItem) {
            return 51;
        }
        return ((BookItem) items.get(position)).viewType;
    }

    public void setItems(ArrayList items) {
        this.items.clear();

        // Entries are copied into the adapter's own list. A null argument just leaves that list
        // empty.
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The load-more intent goes out every time the final row is bound, including rebinds and
        // scrolling back to that row, so the receiver can get it more than once. A null volleyTag
        // becomes the text "null" in the action.
        if (position == getItemCount() - 1) {
            LogUtil.e("【组件检索】加载更多 Scope=[" + scope + "]");
            Intent intent = new Intent();
            intent.setAction("search_add_more" + volleyTag);
            intent.putExtra("broad_tag_scope", scope);
            intent.putExtra("broad_tag_keyword", keyword);
            intent.putExtra("broad_tag_volleytag", volleyTag);
            ShelfTracker.broadcast(intent);
        }

        Object item = items.get(position);
        if (holder instanceof MoreBookHolder) {
            ((MoreBookHolder) holder).setKeyword(keyword);
            ((MoreBookHolder) holder).bindWithKeyword(position, (BookItem) item, keyword);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bindWithKeyword((BookItem) item, position, items.size(), keyword);
        } else if (holder instanceof SearchNewsItemHolder) {
            ((SearchNewsItemHolder) holder).bindWithKeyword((NewsItem) item, position, keyword);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 10:
                View view = inflater.inflate(R.layout.item_course, parent, false);
                holder = new BannerCourseItemHolder(view);
                break;
            case 51:
                holder = createNewsHolder(parent, NewsItem.Style.LEFT);
                break;
            // Any type other than 10 or 51 gets a book row, which is wired to the more-book
            // listener rather than a course listener.
            default:
                view = inflater.inflate(R.layout.holder_more_book, parent, false);
                holder = new MoreBookHolder(view, itemWidth, itemHeight);
                ((MoreBookHolder) holder).setMoreListener(moreListener);
                break;
        }
        return holder;
    }
}
