package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.publish.app.R;

/**
 * One province row: its name and, in lists that show them, a check mark. A tap reports the name
 * and its 1-based code.
 */
public class ProvinceHolder extends RecyclerView.ViewHolder {

    private final TextView nameText;
    private final View checkMark;
    private String province;

    public ProvinceHolder(View itemView, Listener listener) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_province_name);
        checkMark = itemView.findViewById(R.id.iv_province_check);
        itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onProvinceSelected(province, String.valueOf(getAdapterPosition() + 1));
        });
    }

    public void bind(String province, boolean hasCheck) {
        this.province = province;
        nameText.setText(province);
        checkMark.setVisibility(hasCheck ? View.VISIBLE : View.GONE);
    }

    public interface Listener {
        void onProvinceSelected(String province, String code);
    }
}
