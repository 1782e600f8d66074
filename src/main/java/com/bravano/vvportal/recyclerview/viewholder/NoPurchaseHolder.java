package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;

/**
 * The row of an empty list, as tall as the page. Its text shows once a load found nothing.
 */
public class NoPurchaseHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        int getRootHeight();
    }

    private final Listener listener;
    private final TextView textView;

    public NoPurchaseHolder(View itemView, Listener listener) {
        super(itemView);
        this.listener = listener;
        textView = itemView.findViewById(R.id.tv_no_purchase);
    }

    /**
     * @param kind    1 for messages, 0 for purchases
     * @param hasData false once a load brought no rows
     */
    public void bind(int kind, boolean hasData) {
        itemView.getLayoutParams().height = listener.getRootHeight();
        textView.setText(kind == 1 ? R.string.msg_no_message : R.string.msg_no_purchase);
        textView.setVisibility(hasData ? View.INVISIBLE : View.VISIBLE);
    }
}
