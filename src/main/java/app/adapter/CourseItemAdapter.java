/*
 * Lists book items with a single holder class whose layout comes from two flags fixed at
 * construction. Big layout is checked first, then image layout; if neither is set, a small image
 * row is used. Each holder is created with the activity, the layout flags, the column count, both
 * listeners and the item count at that moment. On bind it receives its item, the public showFlag
 * and the config book. A non-null list is used as given, and a null one is replaced by an empty
 * list.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.publish.aUmMu82.R;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.ItemSmallImgHolder;

import java.util.ArrayList;

import listener.ActionListener;
import click.ItemClickListener;
import entity.Book;
import entity.BookItem;

public class CourseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int columns;
    private Activity activity;
    private ArrayList<BookItem> items;
    private final LayoutInflater inflater;
    private final boolean bigLayout;
    private final ItemClickListener listener;
    private final boolean imageLayout;
    private final ActionListener callback;
    /**
     * Public field read at each bind, so a change affects only rows bound afterwards.
     */
    public Boolean showFlag;
    private final Book config;

    public CourseItemAdapter(Activity activity, ArrayList<BookItem> items, boolean bigLayout, boolean imageLayout, int columns, Boolean showFlag, ItemClickListener listener, ActionListener callback, Book config) {
        this.columns = columns;
        this.activity = activity;
        this.bigLayout = bigLayout;
        this.listener = listener;
        this.imageLayout = imageLayout;
        this.callback = callback;
        inflater = LayoutInflater.from(activity);

        this.config = config;
        // A non-null list is kept by reference, so caller changes appear after a notify call.
        if (null == items)
            this.items = new ArrayList<>();
        else {
            this.items = items;
        }
        this.showFlag = showFlag;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookItem item = items.get(position);
        if (holder instanceof ItemSmallImgHolder) {
            ItemSmallImgHolder smallImgHolder = (ItemSmallImgHolder)holder;
            // The small image holder gets the position, the item, the current showFlag and the
            // config book.
            smallImgHolder.bind(position, item, showFlag, config);
        } else if (holder instanceof BannerCourseItemHolder) {
            BannerCourseItemHolder courseHolder = (BannerCourseItemHolder)holder;
            courseHolder.bind(item, position, items.size());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // bigLayout wins when both flags are true; for example, true and true inflate
        // item_big_small_list.
        if (bigLayout) {
            view = inflater.inflate(R.layout.item_big_small_list, parent, false);
        } else if (imageLayout) {
            view = inflater.inflate(R.layout.item_big_img, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_small_img, parent, false);
        }
        // The count passed is the list size when this holder is created, not when it is bound.
        return new ItemSmallImgHolder(view, activity, imageLayout, bigLayout, columns, listener, callback, items.size());
    }
}
