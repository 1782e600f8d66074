/*
 * Binds a message event to a row and routes its taps. The constructor sizes the icon and attaches
 * the handlers once; bind stores the event they read, so clicks act on the last bound message. A
 * row tap is dispatched on the event's kind to one of seven listener methods. The delete button
 * passes the holder's current adapter position along with the event.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;

import model.BookEvent;

/**
 * One message row: icon, title, content, time and the unread mark. A click goes to the listener
 * method of the message's type; the delete button deletes it.
 */
public class MessageHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onQuestionClick(BookEvent event);

        void onLinkClick(BookEvent event);

        void onVipClick();

        void onDetailClick(BookEvent event);

        void onBookClick(BookEvent event);

        void onBookItemClick(BookEvent event);

        void onItemClick(BookEvent event);

        void onMessageDelete(int position, BookEvent event);
    }

    private final Listener listener;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView timeView;
    private final View unreadView;
    private BookEvent event;

    public MessageHolder(View itemView, Listener listener, int iconWidth, int iconHeight) {
        super(itemView);
        this.listener = listener;
        ImageView iconView = itemView.findViewById(R.id.iv_msg_icon);
        // The size is written into the icon's existing layout params before the row is laid out.
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        lp.width = iconWidth;
        lp.height = iconHeight;
        titleView = itemView.findViewById(R.id.tv_msg_title);
        contentView = itemView.findViewById(R.id.tv_msg_content);
        timeView = itemView.findViewById(R.id.tv_msg_time);
        unreadView = itemView.findViewById(R.id.v_msg_unread);
        itemView.setOnClickListener(v -> onClick());
        // The position comes from getAdapterPosition at tap time, not from bind, so it follows
        // moves in the list; it is -1 (NO_POSITION) if the row is no longer bound.
        itemView.findViewById(R.id.btn_msg_delete).setOnClickListener(
                v -> listener.onMessageDelete(getAdapterPosition(), event));
    }

    public void bind(BookEvent event, int position) {
        this.event = event;
        titleView.setText(event.title);
        contentView.setText(event.content);
        // The time is shown in a fixed year-month-day pattern with a 24-hour hour:minute.
        timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", event.time));
        // The unread mark shows only when unreadState is 1 and status is not 2. INVISIBLE rather
        // than GONE keeps its space, so the row's layout does not shift.
        unreadView.setVisibility(event.unreadState == 1 && event.status != 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /** Kinds: 1 question, 2 link, 3 VIP, 4 detail, 5 book, 6 book item, 7 item; others only show. */
    private void onClick() {
        // Kinds outside 1 to 7 match no case, so tapping such a row does nothing. Kind 3 calls
        // onVipClick without the event.
        switch (event.kind) {
            case 1: listener.onQuestionClick(event); break;
            case 2: listener.onLinkClick(event); break;
            case 3: listener.onVipClick(); break;
            case 4: listener.onDetailClick(event); break;
            case 5: listener.onBookClick(event); break;
            case 6: listener.onBookItemClick(event); break;
            case 7: listener.onItemClick(event); break;
        }
    }
}
