/*
 * Lists BookEvent messages, or a single placeholder row when there are none. An empty list still
 * reports one row of view type 0, which is bound with hasData. hasData starts true and becomes
 * false once setMessages or removeItem leaves the list empty. When any message is present, every
 * row gets type 1.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.recyclerview.viewholder.MessageHolder;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;

import model.BookEvent;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private MessageHolder.Listener messageListener;
    private NoPurchaseHolder.Listener noPurchaseListener;

    private ArrayList<BookEvent> messages;
    private boolean hasData;

    private final int iconWidth;
    private final int iconHeight;

    public MessageListAdapter(Context context, MessageHolder.Listener msgListener, NoPurchaseHolder.Listener noPurchaseListener) {
        inflater = LayoutInflater.from(context);
        messageListener = msgListener;
        this.noPurchaseListener = noPurchaseListener;

        messages = new ArrayList<>();
        hasData = true;

        Resources res = context.getResources();

        iconWidth = res.getDimensionPixelSize(R.dimen.iv_msg_width);
        iconHeight = res.getDimensionPixelSize(R.dimen.iv_msg_height);
    }

    public void markMessageRead(int pos) {
        // There is no bounds check, so pos must be a valid message index. Only that row is rebound
        // after its status is set to 2.
        messages.get(pos).status = 2;
        notifyItemChanged(pos);
    }

    public void setMessages(ArrayList<BookEvent> list) {
        hasData = false;
        messages.clear();

        if (null != list && !list.isEmpty()) {
            hasData = true;
            messages.addAll(list);
        }

        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < messages.size()) {
            messages.remove(position);
            // Removing the last message swaps the one message row for the placeholder while the
            // count stays at 1. A removal notice would not match that count, so a full refresh is
            // sent instead.
            if (messages.isEmpty()) {
                hasData = false;
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = messages.size();
        // Never zero: the placeholder takes the single row when messages is empty.
        return 0 != count ? count : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so all rows share it.
        return 0 == messages.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder is bound with true before the first setMessages call, and with false
        // after an empty result or after the last message is removed. It always receives 1 as its
        // first argument, where PurchaseBookAdapter passes 0.
        if (holder instanceof MessageHolder) {
            BookEvent message = messages.get(position);
            ((MessageHolder) holder).bind(message, position);
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).bind(1, hasData);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.holder_no_purchase, parent, false);
            holder = new NoPurchaseHolder(view, noPurchaseListener);
        } else {
            View view = inflater.inflate(R.layout.holder_message, parent, false);
            holder = new MessageHolder(view, messageListener, iconWidth, iconHeight);
        }

        return holder;
    }

}
