/*
 * Lists the books of a package, one row per item, all built from the same layout. Each holder
 * receives the activity, the row sizes, the banner info and the action callback when it is
 * created, and only the position and item when it is bound. A null book list becomes an empty one;
 * otherwise the caller's list is kept by reference.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.aUmMu82.R;
import com.bravano.vvportal.recyclerview.viewholder.PackageContentHolder;

import java.util.ArrayList;

import listener.ActionListener;
import entity.BookDetail;
import entity.BookItem;

public class PackageContentAdapter extends RecyclerView.Adapter<PackageContentHolder> {
    private ArrayList<BookItem> books;
    private final LayoutInflater inflater;

    /**
     * Sizes are fixed for the adapter's lifetime and given to every holder.
     */
    private final float itemHeight;
    private final float itemWidth;

    private ActionListener callback;

    private Activity activity;

    private final BookDetail bannerInfo;

    public PackageContentAdapter(Activity activity, ArrayList<BookItem> books, float itemWidth, float itemHeight, BookDetail info, ActionListener callback) {
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.bannerInfo = info;
        this.callback = callback;
        inflater = LayoutInflater.from(activity);
        if (null == books)
            this.books = new ArrayList<>();
        else {
            this.books = books;
        }
    }

    @Override
    public void onBindViewHolder(PackageContentHolder holder, int position) {
        // Binding passes only the position and item; all other holder inputs were set at creation.
        holder.bind(position, books.get(position));
    }

    @Override
    public PackageContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_package_content_book, parent, false);
        // Height is passed before width here, while the constructor takes width first, so keep
        // that order when changing either signature.
        return new PackageContentHolder(view, activity, itemHeight, itemWidth, bannerInfo, callback);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
