/*
 * Shows a fixed array of province names, one row per string. Every row uses the same layout, and
 * the same listener and hasCheck flag are passed to each holder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;

public class ProvinceAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;

    /**
     * Kept as given and never changed, so the row count stays fixed. The array must not be null,
     * because getItemCount reads its length.
     */
    private final String[] provinces;
    private ProvinceHolder.Listener listener;
    private final boolean hasCheck;

    public ProvinceAdapter(Context context, String[] provinces, ProvinceHolder.Listener listener, boolean hasCheck) {
        inflater = LayoutInflater.from(context);
        this.provinces = provinces;
        this.listener = listener;
        this.hasCheck = hasCheck;
    }

    @Override
    public int getItemCount() {
        return provinces.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ProvinceHolder) holder).bind(provinces[position], hasCheck);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_province, parent, false);
        return new ProvinceHolder(view, listener);
    }

}
