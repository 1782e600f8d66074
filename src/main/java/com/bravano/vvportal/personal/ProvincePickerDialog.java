package com.bravano.vvportal.personal;

import app.adapter.ProvinceAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.ListItemAnimator;

import bh.c_2;

import com.publish.aUmMu82.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;

import dialog.BaseDialogFragment;

import event.ProvincePickEvent;

import util.ClickUtil;
import util.DialogUtil;
import util.TextViewUtil;

public class ProvincePickerDialog extends BaseDialogFragment implements View.OnClickListener, ProvinceHolder.Callback {
    private TextView titleView;
    private TextView provinceView;
    private RecyclerView provinceList;
    private Activity activity;
    private String[] provinces;
    private int pickerType;

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_province_picker_title);
        provinceView = view.findViewById(R.id.tv_province_picker_province);
        provinceList = view.findViewById(R.id.rv_province_picker);
    }

    private void dismissOnClick(View view) {
        T4();
    }

    /**
     * The list position is one past the array index. If the name appears more than once, the last
     * match wins; if it is absent, nothing scrolls.
     */
    private void scrollToProvince(String selectedProvince) {
        for (int i = 0; i < provinces.length; ++i) {
            if (provinces[i].equals(selectedProvince)) {
                provinceList.scrollToPosition(i + 1);
            }
        }
    }

    public static ProvincePickerDialog newInstance(int type) {
        ProvincePickerDialog dialog = new ProvincePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TYPE", type);
        dialog.A4(bundle);
        return dialog;
    }

    private void setListeners() {
        titleView.setOnClickListener(this);
    }

    /**
     * The displayed province comes from saved state when present. Otherwise it comes from the
     * user's 1-based province number, and values below 1 or past the array fall back to the first
     * entry. For example, province 3 shows provinces[2]. Assumes a logged-in user.
     */
    private void initProvinceList(Bundle savedInstanceState) {
        provinceList.setHasFixedSize(true);
        provinceList.setLayoutManager(new LinearLayoutManager(activity));
        provinces = F2().getStringArray(R.array.province);
        ProvinceAdapter adapter = new ProvinceAdapter(activity, provinces, this, false);
        provinceList.setItemAnimator(new ListItemAnimator());
        provinceList.setAdapter(adapter);
        String province = null;
        if (savedInstanceState != null) {
            province = savedInstanceState.getString("data");
        } else {
            if (BaseApplication.instance.getUser().province - 1 >= 0) {
                int index = BaseApplication.instance.getUser().province - 1;
                if (index < provinces.length) {
                    province = provinces[BaseApplication.instance.getUser().province - 1];
                } else {
                    province = provinces[0];
                }
            } else {
                province = provinces[0];
            }
        }
        if (!TextUtils.isEmpty(province)) {
            TextViewUtil.setText(provinceView, province);
        }
        String finalProvince = province;
        // Posted so the scroll runs after the list has been laid out.
        provinceList.post(() -> scrollToProvince(finalProvince));
    }

    @Override
    public void onProvinceSelected(String info, String str) {
        TextViewUtil.setText(provinceView, info);
    }

    @Override
    protected void onAttachActivity(Context activity) {
        this.activity = g2();
    }

    @Override
    public View y3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogUtil.applyTheme(this, true);
        View provinceView = inflater.inflate(R.layout.dialog_province_picker, container, false);
        bindViews(provinceView);
        initProvinceList(savedInstanceState);
        setListeners();
        provinceView.setOnClickListener(this::dismissOnClick);
        return provinceView;
    }

    /**
     * The title acts as the confirm button. It sends the currently shown province with the picker
     * type, and rapid repeat taps are ignored.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) return;
        c_2.d().l(new ProvincePickEvent(provinceView.getText().toString(), pickerType));
        T4();
    }

    @Override
    public void s3(Bundle savedInstanceState) {
        super.s3(savedInstanceState);
        a5(1, R.style.dialog_fragment_theme_no_full_screen);
        Bundle bundle = m2();
        if (bundle != null) {
            pickerType = bundle.getInt("KEY_TYPE");
        }
    }

    @Override
    public void Q3(Bundle outState) {
        super.Q3(outState);
        // Restored as "data" in initProvinceList, so the key names must match.
        outState.putString("data", provinceView.getText().toString());
    }

    @Override
    public void D3() {
        super.D3();
        activity = null;
    }

    @Override
    public void R3() {
        super.R3();
        DialogUtil.adjustWindow(V4());
    }
}
