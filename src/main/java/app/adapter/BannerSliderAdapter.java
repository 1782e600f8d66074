/*
 * Feeds a banner slider with at most eight book items. A single mode flag picks either a card
 * layout or a plain layout, and it applies to every position. setItems copies the items, records
 * the mode and computes hasCover; both flags go to every holder on bind. The slider listener is
 * given only to plain holders, and only when they are created, so setListener should run before
 * the first layout.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.aUmMu82.R;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderCardHolder;

import util.ItemTypeUtils;

import java.util.ArrayList;
import java.util.Iterator;

import listener.SliderListener;
import click.ItemClickListener;
import entity.BookItem;

public class BannerSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ItemClickListener callback;
    private final ArrayList<BookItem> items;
    private final LayoutInflater inflater;
    private SliderListener listener;
    private boolean isCardMode;
    private boolean hasCover;

    public BannerSliderAdapter(Context context, ItemClickListener callback) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.callback = callback;
        hasCover = true;
    }

    /**
     * Also resets hasCover to its constructor default of true.
     */
    public void clear() {
        items.clear();
        hasCover = true;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<BookItem> items, boolean isCard) {
        // The mode is stored even when the new list is null or empty. In that case the list stays
        // cleared and hasCover keeps its earlier value.
        this.items.clear();
        this.isCardMode = isCard;
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            hasCover = true;
            // the flag holds only while every item is of a special type
            Iterator<BookItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                if (!ItemTypeUtils.isSpecial(iterator.next().type)) {
                    hasCover = false;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only the flag, with no notify call, so rows already shown keep their holder kind
     * until the next refresh.
     */
    public void setCardMode(boolean mode) {
        isCardMode = mode;
    }

    // at most 8 slides are shown
    @Override
    public int getItemCount() {
        // With 10 items this returns 8, and items at positions 8 and 9 are never bound; with 3
        // items it returns 3.
        return items.size() >= 8 ? 8 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, 1 in card mode and 2 otherwise, matching the two
        // branches of onCreateViewHolder.
        if (isCardMode) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setListener(SliderListener l) {
        if (l != null) {
            this.listener = l;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class, and both kinds receive the same item and flags.
        if (holder instanceof  BannerSliderItemHolder)
            ((BannerSliderItemHolder) holder).bind(items.get(position), hasCover, isCardMode);
        else if (holder instanceof BannerSliderCardHolder)
            ((BannerSliderCardHolder) holder).bind(items.get(position), hasCover, isCardMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 builds the plain holder, which is the only one that gets the
        // slider listener.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.holder_banner_slider_item_card, parent, false);
            return new BannerSliderCardHolder(view, callback);
        } else {
            View view = inflater.inflate(R.layout.holder_banner_slider_item, parent, false);
            BannerSliderItemHolder holder = new BannerSliderItemHolder(view, callback);
            holder.setListener(listener);
            return holder;
        }
    }
}
