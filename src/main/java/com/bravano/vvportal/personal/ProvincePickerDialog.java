/*
 * Lets the user choose a province from a string-array resource and posts the choice on EventBus,
 * tagged with the type given to newInstance. The list starts at the saved label after recreation.
 * Otherwise it starts at the user's stored province, a 1-based index into the array, falling back
 * to the first entry. Tapping a row only updates the label. Tapping the title posts
 * ProvincePickedEvent and dismisses, while tapping the root view dismisses without posting.
 */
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

import org.greenrobot.eventbus.EventBus;

import com.publish.aUmMu82.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;

import base.BaseDialogFragment;

import event.ProvincePickedEvent;

import util.ClickUtil;
import util.DialogHelper;
import util.TextViewUtil;

public class ProvincePickerDialog extends BaseDialogFragment implements View.OnClickListener, ProvinceHolder.Listener {
    private TextView titleView;
    private TextView provinceView;
    private RecyclerView provinceList;
    private Activity activity;
    private String[] provinces;
    /**
     * Returned unchanged in the posted event so the receiver can tell which request the answer
     * belongs to.
     */
    private int pickerType;

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_province_picker_title);
        provinceView = view.findViewById(R.id.tv_province_picker_province);
        provinceList = view.findViewById(R.id.rv_province_picker);
    }

    private void dismissOnClick(View view) {
        dismiss();
    }

    /**
     * The list position is the array index. If the name appears more than once, the last
     * match wins; if it is absent, nothing scrolls.
     */
    private void scrollToProvince(String selectedProvince) {
        for (int i = 0; i < provinces.length; ++i) {
            if (provinces[i].equals(selectedProvince)) {
                provinceList.scrollToPosition(i);
            }
        }
    }

    public static ProvincePickerDialog newInstance(int type) {
        ProvincePickerDialog dialog = new ProvincePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TYPE", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void setListeners() {
        titleView.setOnClickListener(this);
    }

    private void initProvinceList(Bundle savedInstanceState) {
        provinceList.setHasFixedSize(true);
        provinceList.setLayoutManager(new LinearLayoutManager(activity));
        provinces = getResources().getStringArray(R.array.province);
        ProvinceAdapter adapter = new ProvinceAdapter(activity, provinces, this, false);
        provinceList.setItemAnimator(new ListItemAnimator());
        provinceList.setAdapter(adapter);
        String province = null;
        if (savedInstanceState != null) {
            // The restored label takes priority over the stored province, so an unposted choice
            // survives recreation.
            province = savedInstanceState.getString("data");
        } else {
            // For example, a stored value of 3 selects provinces[2]. A value of 0, a negative
            // value, or one at or past the array length falls back to provinces[0].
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
        // Posted to the list's UI-thread queue, so the scroll runs after this setup returns and
        // the adapter is attached.
        provinceList.post(() -> scrollToProvince(finalProvince));
    }

    @Override
    public void onProvinceSelected(String province, String code) {
        TextViewUtil.setText(provinceView, province);
    }

    @Override
    protected void onAttachContext(Context context) {
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogHelper.setupDialog(this, true);
        View view = inflater.inflate(R.layout.dialog_province_picker, container, false);
        bindViews(view);
        initProvinceList(savedInstanceState);
        setListeners();
        view.setOnClickListener(this::dismissOnClick);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks are ignored, so one choice posts one event.
        if (ClickUtil.isFastClick()) return;
        // Posts whatever the label currently shows, not a separately stored selection.
        EventBus.getDefault().post(new ProvincePickedEvent(provinceView.getText().toString(), pickerType));
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pickerType = bundle.getInt("KEY_TYPE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the label, which initProvinceList reads back under the same "data" key.
        outState.putString("data", provinceView.getText().toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing waits for onStart, when the dialog exists.
        DialogHelper.fitWindow(getDialog());
    }
}
