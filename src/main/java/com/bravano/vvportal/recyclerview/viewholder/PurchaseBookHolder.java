/*
 * Binds a purchased item to a row: its cover, name, price and a state text chosen from the item's
 * checks. The two constructor flags fix, for the whole list, whether the price and the open button
 * can show. The row tap and the open button both report onItemClick, and the buy button reports
 * onItemBuyClick. Each reports the item last bound and the holder's adapter position at tap time.
 * The listener is set separately through setPurchaseListener and must be set before any tap.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;

import image.ImageLoader;
import model.PurchaseItem;
import util.CacheKeys;

/**
 * One purchased item: cover, name, price and state, with the open and buy buttons.
 */
public class PurchaseBookHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onItemClick(View v, PurchaseItem item, int position);

        void onItemBuyClick(View v, PurchaseItem item, int position);
    }

    private final boolean hasOpenBtn;
    private final boolean hasEbookPrice;
    private final ImageView coverView;
    private final TextView nameView;
    private final TextView priceView;
    private final TextView stateView;
    private final View openBtn;
    private final View buyBtn;
    private Listener listener;
    private PurchaseItem item;

    public PurchaseBookHolder(View itemView, int width, int height, boolean hasOpenBtn, boolean hasEbookPrice) {
        super(itemView);
        this.hasOpenBtn = hasOpenBtn;
        this.hasEbookPrice = hasEbookPrice;
        coverView = itemView.findViewById(R.id.iv_purchase_cover);
        // The cover size is written into the existing layout params before the row is laid out.
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        nameView = itemView.findViewById(R.id.tv_purchase_name);
        priceView = itemView.findViewById(R.id.tv_purchase_price);
        stateView = itemView.findViewById(R.id.tv_purchase_state);
        openBtn = itemView.findViewById(R.id.btn_purchase_open);
        buyBtn = itemView.findViewById(R.id.btn_purchase_buy);
        itemView.setOnClickListener(v -> listener.onItemClick(v, item, getAdapterPosition()));
        openBtn.setOnClickListener(v -> listener.onItemClick(v, item, getAdapterPosition()));
        buyBtn.setOnClickListener(v -> listener.onItemBuyClick(v, item, getAdapterPosition()));
    }

    public void setPurchaseListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(PurchaseItem item, int position) {
        this.item = item;
        // Clearing first stops a recycled row from showing the previous item's cover until the new
        // image arrives.
        coverView.setImageBitmap(null);
        ImageLoader.load(item.cover, CacheKeys.keyOf(item.cover), true, coverView, 30, 1, null, new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                coverView.setImageBitmap(bitmap);
            }
        });
        nameView.setText(item.bookName);
        // The price is shown as its plain string form, and only in lists built with hasEbookPrice.
        priceView.setText(String.valueOf(item.price));
        priceView.setVisibility(hasEbookPrice ? View.VISIBLE : View.GONE);
        // The checks go in priority order: expired beats unpaid, unpaid beats added, and an item
        // that matches none shows as bought. For example, an item that is both expired and unpaid
        // shows as expired.
        stateView.setText(item.isExpired() ? R.string.msg_purchase_expired
                : item.needsPayment() ? R.string.msg_purchase_unpaid
                : item.isAdded() ? R.string.msg_purchase_added : R.string.msg_purchase_bought);
        // The open button needs the list flag and an item that is neither expired nor unpaid. The
        // buy button depends only on the item being unpaid, so the two never show together.
        openBtn.setVisibility(hasOpenBtn && !item.isExpired() && !item.needsPayment() ? View.VISIBLE : View.GONE);
        buyBtn.setVisibility(item.needsPayment() ? View.VISIBLE : View.GONE);
    }
}
