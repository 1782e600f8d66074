/*
 * Lists BookItems in one of two row styles, picked by each item's status. A status of 10 gets the
 * course layout, and any other status gets the small-image layout. allCompleted records whether
 * ItemTypeUtils.isCompleted accepts every item, and it is passed to each small-image row when
 * bound. The setItems, appendItems and clearItems methods change the list, recompute that flag
 * where needed, and redraw everything.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.ItemSmallImgHolder;

import util.ItemTypeUtils;

import java.util.ArrayList;

import callback.ItemClickListener;
import listener.ActionListener;
import model.BookItem;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This field is always false, since the constructor is its only assignment; the same holds for
     * compactMode.
     */
    private final boolean showIndex;
    private final boolean compactMode;
    private final ItemClickListener clickListener;
    private final ActionListener actionListener;
    private int cardStyle;
    private Activity activity;
    private final LayoutInflater inflater;

    /**
     * Starts true, and stays true for an empty list.
     */
    private boolean allCompleted;
    private ArrayList<BookItem> items;

    public ItemListAdapter(Activity activity, ArrayList<BookItem> bookItems, ItemClickListener clickListener, int cardStyle, ActionListener actionListener) {
        this.cardStyle = cardStyle;
        this.activity = activity;
        this.clickListener = clickListener;
        this.compactMode = false;
        this.showIndex = false;
        this.actionListener = actionListener;

        inflater = LayoutInflater.from(activity);

        allCompleted = true;

        if (bookItems != null) {
            // A non-null list is kept as given, not copied, so the caller and the adapter share it
            // until setItems replaces its contents.
            items = bookItems;
        } else {
            items = new ArrayList<>();
        }
    }

    private void updateAllCompleted() {
        // Stops at the first item that isn't completed, so one such item makes the flag false.
        allCompleted = true;
        for (BookItem item : items) {
            if (!ItemTypeUtils.isCompleted(item.status)) {
                allCompleted = false;
                break;
            }
        }
    }

    public void setItems(ArrayList<BookItem> items) {
        // Copied first, so a caller may hand back the adapter's own list.
        if (items != null) items = new ArrayList<>(items);
        // Whether the argument is null or empty, the rows end up empty and allCompleted becomes
        // true.
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
        }
        updateAllCompleted();
        notifyDataSetChanged();
    }

    // 追加元素
    public void appendItems(ArrayList<BookItem> items) {
        // Null or empty input returns early with no redraw.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            updateAllCompleted();
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        this.items.clear();
        allCompleted = true;
        notifyDataSetChanged();
    }

    public ArrayList<BookItem> getItems() {
        // Returns the live list, so changes made through it skip the flag update and the redraw.
        return this.items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the item's status as the view type, which onCreateViewHolder splits at the value
        // 10.
        return items.get(position).status;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 10) {
            View view = inflater.inflate(R.layout.item_course, parent, false);
            holder = new BannerCourseItemHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_small_img, parent, false);
            // The list size passed here is read when the holder is created, so a recycled holder
            // keeps the count from that moment.
            holder = new ItemSmallImgHolder(view, activity, showIndex, compactMode, cardStyle, clickListener, actionListener, items.size());
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder type is bound with its own argument order. The small-image row also receives
        // allCompleted and a null last argument.
        BookItem item = items.get(position);

        if (holder instanceof ItemSmallImgHolder) {
            ((ItemSmallImgHolder) holder).bind(position, item, allCompleted, null);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bind(item, position, items.size());
        }
    }
}
