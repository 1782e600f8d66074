/*
 * Shows the children of a single CategoryData as a flat list. Both the row count and each row's
 * data are read from category.children at the moment of each call. Every row is a
 * CategoryChildHolder inflated from holder_category_child and given the listener passed in at
 * construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.recyclerview.viewholder.CategoryChildHolder;

import model.CategoryData;

public class CategoryChildAdapter extends RecyclerView.Adapter<CategoryChildHolder> {
    private final CategoryData category;
    private final LayoutInflater inflater;
    private CategoryChildHolder.CategoryChildListener listener;


    public CategoryChildAdapter(Context context, CategoryData category, CategoryChildHolder.CategoryChildListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.category = category;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CategoryChildHolder holder, int position) {
        // The position is passed to the holder along with the child, so it can report which row
        // was used.
        holder.bind(position, category.children.get(position));
    }

    @Override
    public CategoryChildHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_category_child, parent, false);
        return new CategoryChildHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        // Because this reads the list live, the owner must notify the adapter after changing
        // category.children, or the count and the rows will disagree.
        return category.children.size();
    }
}
