/*
 * Binds one shelf item to a row and wires its touches to a listener. The constructor sizes the row
 * and cover and attaches the click handlers once; bind then updates the position and item those
 * handlers read, so a tap reports the last bound pair. A long press on the cover opens the item
 * menu and tells the adapter. A cover tap first asks the adapter to close any open menu, and stops
 * there if one was closed. The cover image loads asynchronously and is applied only if the view
 * still carries the same path tag.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;

import base.BaseBookAdapter;
import image.CoverPaths;
import image.ImageLoader;
import model.BookDetail;
import model.BookItem;
import model.BookState;
import model.ShelfItem;
import util.CacheKeys;

/**
 * One shelf row: cover, title, download state and progress, the pending mark, the action button
 * and the item menu (detail 3, store 2, remove 4, pin 1; delete asks the server).
 */
public class BookViewHolder extends RecyclerView.ViewHolder {
    public interface BookViewHolderListener {
        /** The delete button: the item is deleted from the shelf on the server. */
        void onItemDelete(View itemView, int position, ShelfItem item);

        void onItemOpen(View itemView, int position, ShelfItem item);

        void onItemMenuClick(View menuView, int position, ShelfItem item, int btnId);

        void onItemAction(View actionView, int position, ShelfItem item);
    }

    private final BaseBookAdapter adapter;
    private final Handler handler;
    private final ImageView cover;
    private final TextView title, state;
    private final ProgressBar progress;
    private final View pendingMark, action, menu;
    private BookViewHolderListener listener;
    private ShelfItem item;
    private int position;

    public BookViewHolder(View itemView, BaseBookAdapter adapter, Handler handler, int coverWidth, int coverHeight, int itemWidth, int itemHeight) {
        super(itemView);
        this.adapter = adapter;
        this.handler = handler;
        cover = itemView.findViewById(R.id.iv_book_cover);
        title = itemView.findViewById(R.id.tv_book_title);
        state = itemView.findViewById(R.id.tv_book_state);
        progress = itemView.findViewById(R.id.pb_book_progress);
        pendingMark = itemView.findViewById(R.id.iv_book_pending);
        action = itemView.findViewById(R.id.btn_book_action);
        menu = itemView.findViewById(R.id.group_book_menu);
        // The sizes come from the caller and override the layout's own row and cover sizes.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.width = coverWidth;
        lp.height = coverHeight;
        cover.setLayoutParams(lp);

        cover.setOnClickListener(v -> onOpen(v));
        // Returning true consumes the long press, so the cover's click does not also fire.
        cover.setOnLongClickListener(v -> {
            openMenu();
            return true;
        });
        action.setOnClickListener(v -> {
            if (listener != null) listener.onItemAction(v, position, item);
        });
        itemView.findViewById(R.id.btn_book_delete).setOnClickListener(v -> {
            // The menu is closed before reporting, so the row returns to normal whether or not a
            // listener is set.
            closeMenu();
            if (listener != null) listener.onItemDelete(itemView, position, item);
        });
        menuButton(R.id.btn_book_menu_store, 2);
        menuButton(R.id.btn_book_menu_detail, 3);
        menuButton(R.id.btn_book_menu_remove, 4);
        menuButton(R.id.btn_book_menu_top, 1);
    }

    /**
     * Shared wiring for the menu buttons. It closes the menu, then passes the button's fixed code
     * along with the current position and item.
     */
    private void menuButton(int id, int btnId) {
        itemView.findViewById(id).setOnClickListener(v -> {
            closeMenu();
            if (listener != null) listener.onItemMenuClick(v, position, item, btnId);
        });
    }

    public void setListener(BookViewHolderListener listener) {
        this.listener = listener;
    }

    private void onOpen(View v) {
        // When closeOpenedMenu returns true, the tap is used up and the item is not opened.
        if (adapter.closeOpenedMenu()) return;
        // Opening a pending item clears its flag in the adapter and hides the mark at once,
        // without waiting for a rebind.
        if (item.pending) {
            adapter.resetItemFlag(position);
            pendingMark.setVisibility(View.GONE);
        }
        // Posting to the handler queues the open call to run after this click handler returns, not
        // inside it.
        if (listener != null) handler.post(() -> listener.onItemOpen(itemView, position, item));
    }

    private void openMenu() {
        // The adapter hears of every opened menu before the menu shows.
        adapter.onMenuOpened(this);
        menu.setVisibility(View.VISIBLE);
    }

    public void closeMenu() {
        menu.setVisibility(View.GONE);
    }

    /**
     * Shows the item. Download states: 1 downloading (with progress), 2 paused, 3 downloaded,
     * 4 waiting; 0 none.
     */
    public void bind(ShelfItem item, int position, int titleLines) {
        this.item = item;
        this.position = position;
        BookState book = item.book;
        title.setMaxLines(titleLines);
        title.setText(book.name);
        pendingMark.setVisibility(item.pending ? View.VISIBLE : View.GONE);
        // A recycled row may still show the menu of the item it held before, so bind always hides
        // it.
        menu.setVisibility(View.GONE);
        int status = book.downloadStatus;
        // Index 0 is a placeholder so downloadStatus can index the array directly. For example,
        // status 2 shows the paused text, while 0, negative values or anything from 5 up hide the
        // state text.
        int[] texts = {0, R.string.shelf_state_downloading, R.string.shelf_state_paused, R.string.shelf_state_downloaded, R.string.shelf_state_waiting};
        state.setVisibility(status > 0 && status < texts.length ? View.VISIBLE : View.GONE);
        if (state.getVisibility() == View.VISIBLE) state.setText(texts[status]);
        progress.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        // Progress is set whatever the status; the bar itself shows only for status 1.
        progress.setProgress(book.downloadProgress);
        // The action button shows only for a BookDetail whose newCount is above zero.
        action.setVisibility(book instanceof BookDetail && ((BookDetail) book).newCount > 0 ? View.VISIBLE : View.GONE);
        // Clearing first keeps a recycled row from showing the previous item's cover while the new
        // one loads. Only BookItem books load a cover; any other book leaves it blank.
        cover.setImageBitmap(null);
        if (book instanceof BookItem) {
            String path = CoverPaths.pathOf((BookItem) book);
            // The tag records which path this view wants now. The callback compares against it, so
            // a late load for an item bound earlier is dropped.
            cover.setTag(path);
            ImageLoader.load(path, CacheKeys.keyOf(path), true, cover, 30, 1, null, new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // A null path never passes this check, so such a row keeps an empty cover.
                    if (path != null && path.equals(cover.getTag())) cover.setImageBitmap(bitmap);
                }
            });
        }
    }
}
