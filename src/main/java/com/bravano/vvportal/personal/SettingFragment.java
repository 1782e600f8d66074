/*
 * A settings screen with a mobile-playback switch, dictionary slide and font-size options, a
 * cache-size label, the user id, and logout. Feature flags read in onCreate decide which rows are
 * visible. Most taps are forwarded to a SettingListener, and the owner must set it before
 * onViewReady runs. To log out, the user confirms a dialog; LogoutDialogCallback calls
 * startLogout, which disables the button and runs requestLogout on the application executor.
 * LogoutReceiver then handles the success or failure broadcast and re-enables the button through
 * onLogoutSuccess or onLogoutFail.
 */
package com.bravano.vvportal.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.publish.aUmMu82.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.swbtn.SwitchButton;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.microlib.MicroLibActivity;

import settings.SettingUtil;

import callback.DialogCallback;
import callback.ReturnCallback;

import java.util.Map;

import model.UserInfo;

import base.BaseFragment;

import stats.StatisticsUtil;

import util.ShelfTracker;
import util.TextViewUtil;
import util.ClickUtil;

import network.ApiCallback;
import network.ServerApi;
import network.WorkerData;

import log.LogUtil;

import events.DictFontSizeEvent;

import dict.DictAll;

import common.FeatureFlags;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private PopupFragmentTitle titleBar;
    private View cacheButton;
    private View logoutButton;
    private View aboutUsButton;
    private View privacyButton;
    private View accountAndSafeButton;
    private View agreementButton;
    private View mobileButton;
    private SwitchButton swSetting;
    private TextView cacheSizeText;
    private TextView guestIdText;

    private HostActivity hostActivity;
    private ReturnCallback returnCallback;
    private LogoutReceiver logoutReceiver;
    private LogoutDialogCallback dialogCallback;
    private FragmentManager fragmentManager;

    //字典划词开关
    private boolean isRestricted;
    /**
     * Read once in onCreate. updateDictSlide uses it to choose between the dictionary rows and the
     * about-us row.
     */
    private boolean dictSlideEnabled;
    private View dictSlideGroup;
    private SwitchButton dictSlideSwitch;
    private View dictFontSizeButton;
    /**
     * Created in onCreate and used to defer onViewReady. onDestroy removes whatever is still
     * pending.
     */
    private Handler handler;

    private void updateDictSlide() {
        // When the dictionary feature is on, the slide switch and font-size rows are shown and
        // about-us is hidden. When it is off, the reverse happens.
        if (dictSlideEnabled) {
            dictSlideGroup.setVisibility(View.VISIBLE);
            dictFontSizeButton.setVisibility(View.VISIBLE);
            //关于我们
            aboutUsButton.setVisibility(View.GONE);

            dictSlideGroup.setVisibility(View.VISIBLE);
            // The slide setting lives in the "dict" preferences under key "4". DictAll.DICT_SLIDE
            // is the default when the key was never written.
            boolean dictSlide = BaseApplication.instance.getSharedPreferences("dict", Context.MODE_PRIVATE).getBoolean("4", DictAll.DICT_SLIDE);
            // A duration of 0 makes the initial setChecked jump without animating. The posted
            // enableDictAnimation restores 300 ms afterwards.
            dictSlideSwitch.setAnimationDuration(0);
            dictSlideSwitch.setChecked(dictSlide);
            dictSlideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                //当状态改变时,调用该方法
                BaseApplication.instance.getSharedPreferences("dict", Context.MODE_PRIVATE).edit().putBoolean("4", isChecked).commit();
            });

            dictSlideSwitch.post(this::enableDictAnimation);
        } else {
            dictSlideGroup.setVisibility(View.GONE);
            dictFontSizeButton.setVisibility(View.GONE);
            aboutUsButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideRestrictedViews() {
        // Runs after updateDictSlide in onCreateView, so the restricted setting wins and hides the
        // dictionary rows even when the dictionary feature is on.
        if (isRestricted) {
            cacheButton.setVisibility(View.GONE);
            mobileButton.setVisibility(View.GONE);
            dictSlideGroup.setVisibility(View.GONE);
            dictFontSizeButton.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        aboutUsButton.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        cacheButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        dictFontSizeButton.setOnClickListener(this);
        accountAndSafeButton.setOnClickListener(this);
    }

    private void hideTestPage(View view) {
        View testPage = view.findViewById(R.id.btn_test_page);
        testPage.setVisibility(View.GONE);
    }

    private void bindSettingData() {
        // A user of type 2 gets no logout or account rows. getUser() must be non-null here, or
        // this line throws NullPointerException.
        if (BaseApplication.instance.getUser().userType == 2) {
            logoutButton.setVisibility(View.GONE);
            accountAndSafeButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
            accountAndSafeButton.setVisibility(View.VISIBLE);
        }

        titleBar.applyStyle(hostActivity instanceof MicroLibActivity, hostActivity.getTitleStyle());

        swSetting.setAnimationDuration(0);
        // A stored value of 1 means checked and any other value means unchecked. onSwitchChanged
        // writes 1 or 2.
        if (SettingUtil.getMobilePlaySetting() == 1) {
            swSetting.setChecked(true);
        } else {
            swSetting.setChecked(false);
        }

        swSetting.post(this::enableSwitchAnimation);

        // The listener is attached after setChecked, so setting the initial state does not write
        // the preference back.
        swSetting.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(isChecked));
        titleBar.setPTFReturnCallback(this::onPtfReturn);

        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            // Shows the user id formatted into a string resource. With no userInfo the label is
            // cleared.
            TextViewUtil.setText(guestIdText, getString(R.string.sts_20008, String.valueOf(userInfo.id)));
        } else {
            TextViewUtil.setText(guestIdText, null);
        }

        // The cache label always starts at "0.00M". The owner updates it through setCacheSize.
        setCacheSize("0.00M");
    }

    private void showLogoutDialog() {
        Resources resources = getResources();
        // The tag "ALERT_LOGOUT" must match the lookup in restoreLogoutDialog, or a re-created
        // dialog would lose its callback.
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance("ALERT_LOGOUT",
                resources.getString(R.string.sts_12030), resources.getString(R.string.sts_12031),
                resources.getString(R.string.sts_14028), resources.getString(R.string.sts_14027),
                true, true);
        // Shown through the child fragment manager, so the dialog is saved and re-created together
        // with this fragment.
        alertDialogFragment.show(fragmentManager, "ALERT_LOGOUT");
        alertDialogFragment.setCallback(dialogCallback);
    }

    private void bindViews(View view) {
        accountAndSafeButton = view.findViewById(R.id.btn_setting_account_and_safe);
        cacheSizeText = view.findViewById(R.id.tv_setting_cache_size);
        guestIdText = view.findViewById(R.id.tv_guest_id);
        aboutUsButton = view.findViewById(R.id.btn_setting_about_us);
        agreementButton = view.findViewById(R.id.btn_setting_agreement);
        privacyButton = view.findViewById(R.id.btn_setting_privacy);
        cacheButton = view.findViewById(R.id.btn_setting_cache);
        logoutButton = view.findViewById(R.id.btn_setting_logout);
        mobileButton = view.findViewById(R.id.btn_setting_mobile);
        swSetting = view.findViewById(R.id.sw_setting);
        titleBar = view.findViewById(R.id.pft_setting);
        dictSlideGroup = view.findViewById(R.id.group_dict_slide);
        dictSlideSwitch = view.findViewById(R.id.switch_dict_slide);
        dictFontSizeButton = view.findViewById(R.id.btn_setting_dict_font_size);

    }

    /**
     * A dialog re-created by the fragment manager under the same tag gets dialogCallback from this
     * instance. A new callback is built each time onCreate runs.
     */
    private void restoreLogoutDialog() {
        Fragment fragment = fragmentManager.findFragmentByTag("ALERT_LOGOUT");
        if (fragment != null) {
            AlertDialogFragment dialogFragment = (AlertDialogFragment) fragment;
            dialogFragment.setCallback(dialogCallback);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Both action strings must match what LogoutReceiver
     * switches on.
     */
    private void registerLogoutReceiver() {
        logoutReceiver = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("setting_logout_success");
        filter.addAction("setting_logout_fail");
        ShelfTracker.registerReceiver(logoutReceiver, filter);
    }

    class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "setting_logout_success":
                        // Code 1 counts as success. Code 1215 is ignored, with no toast and no
                        // change to the logout button. Any other code counts as failure.
                        WorkerData workerData = (WorkerData) intent.getSerializableExtra("KEY_WORKER_DATA");
                        switch (workerData.code) {
                            case 1:
                                onLogoutSuccess();
                                break;
                            case 1215:
                                break;
                            default:
                                onLogoutFail();
                                break;
                        }
                        break;
                    case "setting_logout_fail":
                        onLogoutFail();
                        break;
                }
            }
        }
    }

    private class LogoutDialogCallback extends DialogCallback {

        @Override
        public void onDialogClick(String tag, View v) {
            // Neither the tag nor the view is checked. Every click reported by the dialog starts a
            // logout.
            startLogout();
        }
    }

    private void requestLogout() {
        try {
            // Passes null as the request tag. Each request is reported to statistics, and an error
            // leads to onLogoutFail.
            ServerApi.logout(null, new ApiCallback() {
                @Override
                public void onRequest(String baseUrl, Map<String, String> map) {
                    StatisticsUtil.report(baseUrl, map);
                }

                @Override
                public void onError(Throwable t) {
                    onLogoutFail();
                }
            });
        } catch (Exception e) {
            LogUtil.logException(e);

            // Runs on the executor thread, so the failure is posted to the UI thread, and only
            // while a host is still attached.
            if (null != hostActivity) {
                hostActivity.runOnUiThread(() -> {
                    onLogoutFail();
                });
            }
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // hostActivity is cleared in onDetach. Callbacks that use it after that point would fail.
        hostActivity = (HostActivity) getActivity();
    }

    @Override
    public void onDetach() {
        hostActivity = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks that ClickUtil counts as too fast are dropped.
        if (ClickUtil.isFastClick()) {
            return;
        }

        // Ids not listed here do nothing. Every case except the font-size one needs
        // settingListener to be set.
        switch (v.getId()) {
            case R.id.btn_setting_cache:
                settingListener.onCacheClick();
                break;
            case R.id.btn_setting_logout:
                showLogoutDialog();
                break;
            case R.id.btn_setting_agreement:
                settingListener.onAgreementClick();
                break;
            case R.id.btn_setting_privacy:
                settingListener.onPrivacyClick();
                break;
            case R.id.btn_setting_about_us:
                settingListener.onAboutUsClick();
                break;
            case R.id.btn_setting_account_and_safe:
                settingListener.onAccountAndSafeClick();
                break;
            case R.id.btn_setting_dict_font_size:
                // Font size goes out over EventBus rather than through the listener.
                org.greenrobot.eventbus.EventBus.getDefault().post(new DictFontSizeEvent());
                break;
        }
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    public void setCacheSize(String size) {
        TextViewUtil.setText(cacheSizeText, size);
    }

    public void setReturnCallback(ReturnCallback returnCallback) {
        this.returnCallback = returnCallback;
    }

    // ============================ 生命周期方法 START ============================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new callback is made on every onCreate, and restoreLogoutDialog passes it to a dialog
        // that was re-created.
        dialogCallback = new LogoutDialogCallback();
        fragmentManager = getChildFragmentManager();
        // The Handler binds to the looper of the thread running onCreate. onViewReady is posted to that
        // looper.
        handler = new Handler();
        dictSlideEnabled = FeatureFlags.isDictEnabled();
        isRestricted = FeatureFlags.isRestricted();

        // Must run after dialogCallback and fragmentManager are assigned, since it uses both.
        restoreLogoutDialog();
        registerLogoutReceiver();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Order matters: the views must be bound first, and hideRestrictedViews must follow
        // updateDictSlide so that the restricted hiding wins.
        bindViews(view);
        updateDictSlide();
        hideRestrictedViews();
        bindSettingData();
        setClickListeners();
        // Posted so the listener is told only after onCreateView has returned the view. onDestroy removes it if it
        // has not run yet.
        handler.post(this::onViewReady);
        // Swallows every touch on the root, so touches don't reach views underneath the fragment.
        view.setOnTouchListener((v, event) -> true);
        // The test-page button is always hidden.
        hideTestPage(view);

        return view;

    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback on this handler, including an onViewReady
        // that has not run yet.
        handler.removeCallbacksAndMessages(null);
        ShelfTracker.unregisterReceiver(logoutReceiver);

        super.onDestroy();
    }
    // ============================ 生命周期方法 END ============================

    private void onViewReady() {
        // Throws NullPointerException if setListener was never called before this post runs.
        settingListener.onSettingViewReady();
    }

    public void setListener(SettingListener settingListener) {
        this.settingListener = settingListener;
    }

    private SettingListener settingListener;

    private void enableDictAnimation() {
        // Restores a normal 300 ms toggle animation after the initial state was set without
        // animation.
        dictSlideSwitch.setAnimationDuration(300);
    }

    //设置开关动画效果
    private void enableSwitchAnimation() {
        swSetting.setAnimationDuration(300);
    }

    //onSwitch改变
    private void onSwitchChanged(boolean isChecked) {
        // Checked stores 1 and unchecked stores 2, matching what bindSettingData reads.
        SettingUtil.setMobilePlaySetting(isChecked ? 1 : 2);
    }

    //右上角返回按钮
    private void onPtfReturn() {
        if (returnCallback != null) {
            returnCallback.onReturn();
        }
    }

    //退出登陆并请求服务器
    private void startLogout() {
        // When offline, only the network error is shown, and the button stays clickable.
        if (ServerApi.isNetworkAvailable()) {
            // Blocks repeat logouts until onLogoutSuccess or onLogoutFail makes the button
            // clickable again.
            logoutButton.setClickable(false);

            BaseApplication.instance.executor.execute(this::requestLogout);
        }
        else {
            hostActivity.showNetworkError();
        }
    }

    //退出登陆失败
    private void onLogoutFail() {
        logoutButton.setClickable(true);
        hostActivity.showToast(R.string.sts_12004);
    }

    //退出登陆成功
    private void onLogoutSuccess() {
        logoutButton.setClickable(true);
        hostActivity.showToast(R.string.sts_12003);
        // After the toast, the listener is told that logout has finished.
        settingListener.onLogoutSuccess();
    }

    /**
     * The owner implements this and passes it to setListener. onSettingViewReady is called once
     * after each view is created.
     */
    public interface SettingListener {
        void onSettingViewReady();
        void onLogoutSuccess();
        void onAboutUsClick();
        void onCacheClick();
        void onAgreementClick();
        void onPrivacyClick();
        void onAccountAndSafeClick();
    }
}
