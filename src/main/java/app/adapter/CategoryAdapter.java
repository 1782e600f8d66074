/*
 * Drives one of three lists chosen at construction: category channels in channel mode, course
 * items in list mode, or book details otherwise. In the last two modes, titles are paired with
 * items by position. Channel rows take their holder kind from the app-wide category style, while
 * the other modes all use one banner item holder. The mode flags are final, and each constructor
 * branch fills only the list that mode reads, turning a null argument into an empty list. As a
 * result, getItemCount and onBindViewHolder read the same collection.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.aUmMu82.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.recyclerview.viewholder.CategoryImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.CategoryListHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelNoneHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerItemHolder;

import java.util.ArrayList;

import listener.ActionListener;
import listener.CategoryItemListener;
import listener.CategoryListListener;
import click.ItemClickListener;
import course.CourseItem;
import entity.Book;
import entity.BookDetail;
import entity.CategoryData;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Column count handed to every banner item holder at creation.
     */
    private int columns;
    private final LayoutInflater inflater;

    private ArrayList<CourseItem> bookItems;
    private ArrayList<String> titles;
    private Book book;
    private ArrayList<CategoryData> channels;

    private final ItemClickListener bannerListener;
    private final CategoryItemListener categoryListener;
    private final CategoryListListener channelListener;
    private final boolean showTitle;
    private final boolean isChannelMode;
    private final boolean isListMode;
    private final ActionListener itemCallback;
    private ArrayList<BookDetail> bannerItems;

    public CategoryAdapter(Context context, Book book,
                         ArrayList<BookDetail> bannerItems,
                         ArrayList<String> titles,
                         ArrayList<CategoryData> channelItems,
                         ArrayList<CourseItem> bookItems,
                         boolean isListMode,
                         ActionListener itemCallback,
                         CategoryItemListener categoryListener,
                         CategoryListListener channelListener,
                         boolean showTitle,
                         boolean isChannelMode,
                         ItemClickListener bannerListener,
                         int columns) {
        this.columns = columns;
        this.book = book;
        this.bannerListener = bannerListener;
        this.itemCallback = itemCallback;
        this.categoryListener = categoryListener;
        this.channelListener = channelListener;
        this.showTitle = showTitle;
        this.isChannelMode = isChannelMode;
        inflater = LayoutInflater.from(context);
        this.isListMode = isListMode;

        // In channel mode the book lists and titles stay null; outside it channels stays null. The
        // null checks in getItemCount and onBindViewHolder cover both cases.
        if (isChannelMode) {
            if (null == channelItems) {
                channels = new ArrayList<>();
            } else {
                channels = channelItems;
            }
        } else {
            if (isListMode) {
                if (null == bookItems) {
                    this.bookItems = new ArrayList<>();
                } else {
                    this.bookItems = bookItems;
                }
            } else {
                if (null == bannerItems) {
                    this.bannerItems = new ArrayList<>();
                } else {
                    this.bannerItems = bannerItems;
                }
            }

            // Titles are kept apart from the items, so the title list must be at least as long as
            // the active item list, or titles.get throws on binding.
            if (null == titles) {
                this.titles = new ArrayList<>();
            } else {
                this.titles = titles;
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The count follows only the active mode's list; for example, list mode with 4 course
        // items gives 4 whatever bannerItems holds.
        if (isChannelMode) {
            if (channels !=  null) {
                count = channels.size();
            }
        } else {
            if (isListMode) {
                if (bookItems != null)
                    count = bookItems.size();
            } else {
                if (bannerItems != null)
                    count = bannerItems.size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isChannelMode) {
            // All channel rows share the style read from BaseApplication at call time. With no
            // channels the type is -1, which onCreateViewHolder maps to the none holder.
            if (channels != null && !channels.isEmpty()) {
                return BaseApplication.instance.appInfo.categoryStyle;
            } else {
                return -1;
            }
        } else {
            // Outside channel mode, onCreateViewHolder ignores the type and always builds a banner
            // item holder.
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the view type, picks the branch, so each holder kind binds from
        // the list that matches its mode.
        if (holder instanceof BannerItemHolder) {
            CourseItem bookItem = null;
            BookDetail courseDetail = null;
            String title;
            BannerItemHolder bannerHolder = (BannerItemHolder) holder;
            // Only one of bookItem and courseDetail is set, and the other is passed as null. For
            // example, list mode at position 2 binds bookItems[2] with titles[2].
            if (isListMode) {
                if (bookItems == null || titles == null)
                    return;
                bookItem = bookItems.get(position);
                title = titles.get(position);
            } else {
                if (bannerItems == null || titles == null)
                    return;
                courseDetail = bannerItems.get(position);
                title = titles.get(position);
            }
            bannerHolder.bind(position, book, courseDetail, title, bookItem);
        } else if (holder instanceof CategoryImgHolder) {
            if (channels != null) {
                CategoryData bookChannel = channels.get(position);
                CategoryImgHolder channelHolder = (CategoryImgHolder) holder;
                channelHolder.bind(position, bookChannel, book);
            }
        } else if (holder instanceof CategoryListHolder) {
            if (channels != null) {
                CategoryData bookChannel = channels.get(position);
                CategoryListHolder channelHolder = (CategoryListHolder) holder;
                channelHolder.bind(bookChannel, book);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (isChannelMode) {
            // category style: 2 shows images, 1 shows a list
            if (viewType == 2) {
                View holderView = inflater.inflate(R.layout.holder_category_img, parent, false);
                holder = new CategoryImgHolder(holderView, bannerListener, categoryListener);
            } else if (viewType == 1) {
                View holderView = inflater.inflate(R.layout.holder_category_list, parent, false);
                holder = new CategoryListHolder(holderView, inflater, channelListener);
            } else {
                View holderView = inflater.inflate(R.layout.holder_channel_none, parent, false);
                holder = new ChannelNoneHolder(holderView);
            }
        } else {
            View view = inflater.inflate(R.layout.item_normal_banner, parent, false);
            // The banner holder gets the title flag, item callback, click listener, column count
            // and list mode at creation.
            holder = new BannerItemHolder(view, showTitle, itemCallback, bannerListener, columns, isListMode);
        }
        return holder;
    }
}
