/*
 * Shows the shelf's first book at the top of the list. setBooks stores the list and puts the first
 * book's name in the title, and setCover shows either the cover or the empty state. A cover tap
 * closes any menu the adapter has open, then reports the first book to the listener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;

import java.util.ArrayList;

import base.BaseBookAdapter;
import model.BookItem;

/**
 * The shelf's header: the cover of the first book (a click opens it), or the empty state with or
 * without its hint.
 */
public class ShelfHeaderHolder extends RecyclerView.ViewHolder {
    public interface ShelfHeaderListener {
        void onBookClick(BookItem bookItem);
    }

    private final ImageView cover;
    private final TextView title, hint;
    private ShelfHeaderListener listener;
    private ArrayList<BookItem> books = new ArrayList<>();

    public ShelfHeaderHolder(View itemView, BaseBookAdapter adapter) {
        super(itemView);
        cover = itemView.findViewById(R.id.iv_shelf_header_cover);
        title = itemView.findViewById(R.id.tv_shelf_header_title);
        hint = itemView.findViewById(R.id.tv_shelf_header_hint);
        cover.setOnClickListener(v -> {
            // The result of closeOpenedMenu is ignored here, so the book opens even when a menu
            // was just closed.
            adapter.closeOpenedMenu();
            // With no books or no listener, the tap only closes a menu.
            if (listener != null && !books.isEmpty()) listener.onBookClick(books.get(0));
        });
    }

    public void setListener(ShelfHeaderListener listener) {
        this.listener = listener;
    }

    public void setBooks(ArrayList<BookItem> books) {
        // The list is kept by reference, so later changes to it also change which book a tap
        // opens; an empty list clears the title.
        this.books = books;
        title.setText(books.isEmpty() ? "" : books.get(0).name);
    }

    /** A null cover shows the empty state; showHint adds the empty-shelf hint. */
    public void setCover(Bitmap bitmap, boolean showHint) {
        cover.setImageBitmap(bitmap);
        // A null bitmap hides the cover but keeps its space. The hint appears only for a null
        // bitmap with showHint, and is GONE otherwise.
        cover.setVisibility(bitmap == null ? View.INVISIBLE : View.VISIBLE);
        hint.setVisibility(bitmap == null && showHint ? View.VISIBLE : View.GONE);
    }
}
