/*
 * Lists purchased books as PurchaseItem rows, or one placeholder row when there are none. hasBooks
 * starts true and is set false by setBooks when it is given a null or empty list, and the
 * placeholder is bound with that flag. Book rows get fixed pixel sizes and the two display flags
 * chosen at construction.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.PurchaseBookHolder;

import java.util.ArrayList;

import model.PurchaseItem;

public class PurchaseBookAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private PurchaseBookHolder.Listener purchaseListener;
    private NoPurchaseHolder.Listener noPurchaseListener;

    /**
     * This is the adapter's own list. setBooks copies into it, so later changes to the caller's
     * list do not show up here.
     */
    private ArrayList<PurchaseItem> books;
    private boolean hasBooks;

    private final int bookWidth;
    private final int bookHeight;

    private final boolean hasOpenBtn;
    private final boolean hasEbookPrice;

    public PurchaseBookAdapter(Context context, PurchaseBookHolder.Listener listener,
                               NoPurchaseHolder.Listener noPurchaseListener, boolean hasOpenBtn, boolean hasEbookPrice) {
        this.hasOpenBtn = hasOpenBtn;
        this.hasEbookPrice = hasEbookPrice;
        inflater = LayoutInflater.from(context);
        purchaseListener = listener;
        this.noPurchaseListener = noPurchaseListener;

        books = new ArrayList<>();
        hasBooks = true;

        Resources res = context.getResources();

        bookWidth = res.getDimensionPixelSize(R.dimen.purchase_book_width);
        bookHeight = res.getDimensionPixelSize(R.dimen.purchase_book_height);
    }

    public void setBooks(ArrayList<PurchaseItem> list) {
        hasBooks = false;
        books.clear();

        if (null != list && !list.isEmpty()) {
            hasBooks = true;
            books.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = books.size();
        // An empty list still yields one row, the placeholder, which getItemViewType marks as type
        // 0.
        return 0 != count ? count : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, decided only by whether any book is loaded.
        return 0 == books.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A book row reads the item at its own position. The placeholder is bound with 0 and
        // hasBooks, where MessageListAdapter passes 1.
        if (holder instanceof PurchaseBookHolder) {
            PurchaseItem book = books.get(position);
            ((PurchaseBookHolder) holder).bind(book, position);
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).bind(0, hasBooks);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 1 gives a book row sized bookWidth by bookHeight and given the purchase listener.
        // Any other type gives the placeholder, which gets the no-purchase listener.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.holder_purchase, parent, false);
            holder = new PurchaseBookHolder(view, bookWidth, bookHeight, hasOpenBtn, hasEbookPrice);
            ((PurchaseBookHolder) holder).setPurchaseListener(purchaseListener);
        } else {
            View view = inflater.inflate(R.layout.holder_no_purchase, parent, false);
            holder = new NoPurchaseHolder(view, noPurchaseListener);
        }

        return holder;
    }

}
