/*
 * Drives the personal-center screen: a header with the current user's name, avatar, VIP state and
 * balance, a vertical list of feature buttons built from the app config, and a top bar whose
 * buttons depend on the running mode. Button clicks, local broadcasts, EventBus events and
 * callbacks from child pages lead to one of two things: opening a child page in the host's
 * container or a web page, or rerunning refreshHeaderAndButtons and the message-count path. The
 * int field state records which child page is open, so a repeated click does nothing and back
 * handling knows where to return. Integer.MIN_VALUE means no child page, and state is kept across
 * recreation in the saved-instance bundle. User info is fetched on the shared executor, and the
 * receiver's success and fail actions stop the pull-to-refresh spinner. The host must be a
 * HostActivity that implements PersonalFragmentCallback, because onAttachContext casts it without
 * checks.
 */
package com.bravano.vvportal.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;

import network.ApiCallback;
import network.ServerApi;

import babyevent.BabyInfoChangeEvent;
import babyevent.BabyInfoEvent;

import base.BaseFragment;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cacheevent.ClearCacheDoneEvent;

import callback.DialogCallback;
import callback.PersonalActions;
import callback.ReturnCallback;

import cancel.SettingUserCancelEvent;
import cancel.UserCancelSuccessEvent;

import com.publish.aUmMu82.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.LoadingHost;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.customview.ArcImageView;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.personal.view.PersonalButton;
import com.bravano.vvportal.personal.view.PersonalButtonMessage;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.recharge.RechargeCoinEvent;
import com.bravano.vvportal.vip.VIPFragment;
import com.bravano.vvportal.vip.VipCenterEvent;

import util.LayoutCalculator;
import common.ModeUtil;

import database.DbSession;
import database.DbManager;

import dict.DictAboutEvent;
import dict.DictFavoriteEvent;
import dict.DictReportEvent;

import event.ChildReturnEvent;
import event.MenuEvent;

import util.ShelfTracker;
import util.ClickUtil;
import helper.FragmentNavigator;
import util.TextViewUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import log.LogUtil;

import manager.DictManager;

import service.MessageResultEvent;
import network.MessageService;
import network.SyncManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pay.PayResult;

import payevent.PaySuccessEvent;

import storage.ShelfPersistence;

import userevent.UserInfoChangedEvent;
import userevent.VipOpenEvent;

import util.ColorUtil;
import util.DimenUtil;

/**
 * Implements four callback interfaces so the host activity, the setting page, the edit-info page
 * and any child page with a return button can call back into it. refreshChildFragments re-links
 * these callbacks each time the view is built, so pages the FragmentManager restored after
 * recreation reach this new instance.
 */
public class PersonalFragment extends BaseFragment implements PersonalActions, SettingFragment.SettingListener, EditInfoFragment.EditInfoCallback, ReturnCallback {

    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime follows the fragment
     * and not the view.
     */
    private PersonalReceiver personalReceiver;
    private FragmentManager fragmentManager;
    /**
     * Tags this instance's network work: the message-count request and the user-info fetch both
     * carry it, and onDestroy cancels everything under it with cancelRequests.
     */
    private String instanceTag;
    private HostActivity activity;
    /**
     * Code of the child page now open, or Integer.MIN_VALUE for none. Codes set here: 0 purchase,
     * 1 message, 2 setting, 3 edit info, 4 agreement, 5 about us, 6 service, 7 activate, 8
     * favorite, 9 promo, 10 baby info, 11 classroom, 12 training, 13 org info, 14 dict manual, 15
     * bookcase, 16 read record, 17 my class, 18 account safe, 19 user cancel, 20 new classroom. It
     * is saved under the key "1".
     */
    public int state;

    /**
     * Read in onCreate, read again in initViews outside menu mode, and re-read on
     * global_login_notify. It decides whether button 2 is appended, and the label and action of
     * the purchase button.
     */
    private boolean isLoggedIn;
    /**
     * Set by updateUserHeader from userType == 2. openVipPageOrFail is its only reader.
     */
    private boolean isVip;
    /**
     * Read once in onCreate. It shows the favorite button (type 9) and both the scan and return
     * buttons in the top bar.
     */
    private boolean isMicroLibMode;
    /**
     * Both modes are read in onCreateView before initViews, because the button set, the header
     * background and the top bar depend on them.
     */
    private boolean isDictMode;
    private boolean isPreview;
    @BindView(R.id.sml_personal_surface)
    SmartRefreshLayout srl;

    @BindView(R.id.personal_btn_menu)
    View btnMenu;

    @BindView(R.id.iv_personal_user_logo)
    ImageView ivUserLogo;
    @BindView(R.id.iv_personal_header_bg)
    ArcImageView ivHeaderBg;
    @BindView(R.id.tv_personal_user_logo)
    TextView tvUserLogo;
    @BindView(R.id.tv_level_label)
    TextView tvVipLabel;
    @BindView(R.id.tv_vip_user_logo_name)
    TextView tvUserLogoVip;

    @BindView(R.id.personal_header_header)
    View groupHeaderHeader;
    @BindView(R.id.personal_header_vip_btn)
    Group groupVipBtn;
    @BindView(R.id.personal_header_user_vip)
    Group groupUserLogoVip;
    @BindView(R.id.personal_group_btn)
    LinearLayout groupBtn;

    /**
     * Maximum width of the user name. The smaller VIP value applies while a member label sits
     * beside the name.
     */
    @BindDimen(R.dimen.personal_tv_user_logo_max_width)
    int tvUserLogoMaxWidth;
    @BindDimen(R.dimen.personal_tv_user_logo_max_width_vip)
    int tvUserLogoMaxWidthVip;

    /**
     * Color of the amount inside the recharge button's balance text.
     */
    @BindColor(R.color.selectedTextColor)
    int yueColor;

    @BindColor(R.color.dict_text_color)
    int dictColor;

    @BindView(R.id.btn_top_bar_scan)
    View btnScan;
    @BindView(R.id.btn_top_bar_return)
    View btnReturn;
    @BindView(R.id.btn_top_bar_setting)
    View btnSetting;

    /**
     * Set by onStartMicroLib. The next onStartFragment clears it and calls startMicroLib once
     * more.
     */
    private boolean pendingResume;

    private Handler handler;
    /**
     * Keyed by button type. initButtonMap fills the server types with null, so containsKey tells
     * which server types this screen supports. addButton replaces the null with the view, and
     * local negative types appear only after they are added. get returns null for any button not
     * built, and the updaters check for that.
     */
    private HashMap<Integer, PersonalButton> buttonMap;

    /**
     * The most recent button appended by addButton. initButtons hides its bottom divider so the
     * list ends without a line.
     */
    private PersonalButton lastButton;

    private Unbinder unbinder;

    private ClearCacheDialogListener clearCacheListener;

    private PersonalFragmentCallback callback;

    /**
     * A single listener shared by all buttons. It reads the Integer tag that addButton sets to
     * choose the action.
     */
    private final ButtonClickListener buttonClickListener = new ButtonClickListener();

    /**
     * Implemented by the host activity, which onAttachContext casts to this type. Values 1 and 2
     * from getBindState change both the purchase button's label and what a tap does. Any other
     * value leaves the default purchase page. getContainerId is where every child page opened here
     * is placed.
     */
    public interface PersonalFragmentCallback {
        int getBindState();

        void openScanner();

        void refreshMessageCount();

        void onSettingClosed();

        void startMicroLib();

        void saveMessageCount(int count);

        void setListener(PersonalActions listener);

        int getContainerId();

        void openBindPage();

        void onCacheCleared();

        void openUnbindPage();

        void onMicroLibReturn();
    }

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    /**
     * Casts the host twice. A host that is not a HostActivity implementing
     * PersonalFragmentCallback fails here with ClassCastException. onDetach clears both fields.
     */
    @Override
    protected void onAttachContext(Context context) {
        activity = (HostActivity) getActivity();
        callback = (PersonalFragmentCallback) activity;
    }

    /**
     * Registers this fragment as the host's PersonalActions listener once the activity exists.
     * onDetach removes it by passing null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callback.setListener(this);
    }

    /**
     * Runs after onCreate, so activity and fragmentManager are already set. refreshUserData runs
     * here only when the activity is in menu mode or its home is showing; onStartFragment also
     * calls it. The EventBus registration is undone in onDestroyView, together with the
     * ButterKnife binding.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_personal, container, false);

        unbinder = ButterKnife.bind(this, root);

        isDictMode = ModeUtil.isDictMode();
        isPreview = ModeUtil.isPreviewMode();
        initViews();
        initChildFragments();

        if (activity.isMenuMode() || activity.isHomeShowing()) {
            refreshUserData();
        }

        EventBus.getDefault().register(this);

        // Dict and preview modes request user info at once without force, so loadUserInfoAsync
        // fetches only if ServerApi reports the stored data as due.
        if (isDictMode || isPreview) {
            loadUserInfo(false);
        }

        // 防止穿透
        root.setOnTouchListener((v, event) -> consumeTouch(v, event));

        return root;
    }

    /**
     * Runs before onCreateView. It reads login and micro library mode from the activity set in
     * onAttachContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create tag
        instanceTag = this.getClass().getSimpleName() + System.currentTimeMillis();

        // is login
        isLoggedIn = activity.checkLoggedIn();

        isMicroLibMode = activity.isMicroLibMode();

        // fragment manager
        fragmentManager = activity.getSupportFragmentManager();

        // state
        state = Integer.MIN_VALUE;

        // handler
        handler = new Handler();

        clearCacheListener = new ClearCacheDialogListener();

        // Must come after the MIN_VALUE default above, because a saved bundle replaces that
        // default with the stored page code.
        restoreState(savedInstanceState);

        registerReceiver();
    }

    private void registerReceiver() {
        personalReceiver = new PersonalReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // ---------user info---------
        intentFilter.addAction("personal_user_info_success");
        intentFilter.addAction("personal_user_info_fail");
        // ---------message---------
        intentFilter.addAction("personal_message_personal_success");
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("decrease_msg_count");
        intentFilter.addAction("get_msg_count");
        intentFilter.addAction("been_kick");
        intentFilter.addAction("personal_switch_to_purchase");
        // Registered through ShelfTracker, not the context. onDestroy unregisters through the same
        // helper.
        ShelfTracker.registerReceiver(personalReceiver, intentFilter);
    }

    /**
     * Runs on every view creation, not only the first.
     */
    private void initChildFragments() {
        refreshChildFragments();
    }

    /**
     * Looks up each child page by the tag its open method uses. If the page exists, it re-attaches
     * this fragment as its return or setting callback, and attaches clearCacheListener to the
     * clear-cache dialog. Pages that are absent are skipped, so this is safe to call when nothing
     * is open.
     */
    private void refreshChildFragments() {
        PersonalMessageFragment pmf = (PersonalMessageFragment) fragmentManager.findFragmentByTag("FRAG_MESSAGE");
        if (pmf != null) {
            pmf.setBackListener(this);
        }

        ActivateFragment af = (ActivateFragment) fragmentManager.findFragmentByTag("FRAG_ACTIVATE");
        if (af != null) {
            af.setReturnCallback(this);
        }

        PurchaseFragment purchaseFragment = (PurchaseFragment) fragmentManager.findFragmentByTag("FRAG_PURCHASE");
        if (purchaseFragment != null) {
            purchaseFragment.setReturnCallback(this);
        }

        ServiceFragment serviceFragment = (ServiceFragment) fragmentManager.findFragmentByTag("FRAG_SERVICE");
        if (serviceFragment != null) {
            serviceFragment.setReturnCallback(this);
        }

        FavoriteFragment favoriteFragment = (FavoriteFragment) fragmentManager.findFragmentByTag("FRAG_FAVORITE");
        if (favoriteFragment != null) {
            favoriteFragment.setReturnCallback(this);
        }

        PromoFragment promoFragment = (PromoFragment) fragmentManager.findFragmentByTag("FRAG_PROMO");
        if (promoFragment != null) {
            promoFragment.setReturnCallback(this);
        }

        AboutUsFragment aboutUsFragment = (AboutUsFragment) fragmentManager.findFragmentByTag("FRAG_ABOUT_US");
        if (aboutUsFragment != null) {
            aboutUsFragment.setReturnCallback(this);
        }

        SettingFragment sf = (SettingFragment) fragmentManager.findFragmentByTag("FRAG_SETTING");
        if (sf != null) {
            sf.setListener(this);
            sf.setReturnCallback(this);
        }

        AlertDialogFragment adf = (AlertDialogFragment) fragmentManager.findFragmentByTag("FRAG_CLEAR_CACHE");
        if (adf != null) {
            adf.setCallback(clearCacheListener);
        }

        EditInfoFragment eif = getEditInfoFragment();
        if (eif != null) {
            eif.setCallback(this);
            eif.setHeadCallback(this);
        }
    }

    /**
     * A null bundle keeps the MIN_VALUE default. A non-null bundle without key "1" yields 0, the
     * default of Bundle.getInt.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("1");
        }
    }

    /**
     * Order matters: initButtonMap must run before initButtons, which checks types against the
     * map, and both must run before refreshHeaderAndButtons, which looks buttons up in it.
     */
    private void initViews() {
        // A pull forces a user-info fetch. The spinner stops in showUserInfoFailed, which is
        // reached on failure, when there is no network, and on the success broadcast.
        srl.setOnRefreshListener(f -> onRefreshTrigger(f));

        if (activity.isMenuMode()) {
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
            // Read again here, so a page rebuilt after a sign-in follows it.
            isLoggedIn = activity.checkLoggedIn();
        }

        initButtonMap();

        initButtons();

        // 更新头像,vip按钮,阅点,未读消息,按钮
        refreshHeaderAndButtons();

        initNothing();
    }

    private void initNothing() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInfoChangeEvent(BabyInfoChangeEvent event) {
        // On success it redraws this screen before asking the activity to refresh the baby info
        // elsewhere, then shows a toast. On failure it only shows the error toast.
        if (event.success) {
            refreshHeaderAndButtons();
            // 刷新首页宝宝信息
            activity.refreshBabyInfo();
            activity.showToast(R.string.sts_15001);
        } else {
            activity.showToast(R.string.sts_15002);
        }
    }

    /**
     * A child page's return button takes the same back path as onReturn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildReturnClick(ChildReturnEvent event) {
        handleBackUserCancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.CloseEvent event) {
        onReturn();
    }

    /**
     * Redraws so the baby-info button can appear once babyStage becomes valid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBabyInfo(BabyInfoEvent event) {
        refreshHeaderAndButtons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageResultEvent event) {
        // Only request code 83 is handled, which is the message-count request sent by
        // requestMessageCount. A successful result goes to MessageService.handleResult, a failure
        // shows a network error, and any other code is ignored.
        switch (event.requestCode) {
            case 83:
                if (event.success) {
                    MessageService.handleResult(event.response, event.requestCode, event.requestTag, event.requestArg, event.requestExtra);
                } else {
                    activity.showNetworkError();
                }
            default:
                break;
        }
    }

    /**
     * Redraws only the balance text. Nothing changes while the recharge button is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRechargeCoin(RechargeCoinEvent event) {
        updateBalanceText();
    }

    /**
     * This button is visible only in menu mode. Subscribers to MenuEvent open the menu itself.
     */
    @OnClick(R.id.personal_btn_menu)
    public void onMenuClick() {
        EventBus.getDefault().post(new MenuEvent());
    }

    /**
     * callback is null after onDetach, so a late click does nothing.
     */
    @OnClick(R.id.btn_top_bar_return)
    public void onMicroLibReturnClick() {
        if (callback != null) {
            callback.onMicroLibReturn();
        }
    }

    @OnClick(R.id.btn_top_bar_scan)
    public void onMicroLibScanClick() {
        if (callback != null) {
            callback.openScanner();
        }
    }

    /**
     * Only product id 20 forces a user-info reload. productId is a string: a null or non-numeric
     * value throws NumberFormatException, which is logged and ignored. A null payResult does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        try {
            PayResult p = event.payResult;
            if (p != null && Integer.parseInt(p.productId) == 20) {
                loadUserInfo(true);
            }
        } catch (NumberFormatException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * ClickUtil.isFastClick drops rapid repeat taps, and the state check stops a second setting
     * page from stacking on the first. The other button handlers follow the same pattern.
     */
    @OnClick(R.id.personal_btn_setting)
    public void onSettingClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (state != 2) {
            openSettingFragment();
            state = 2;
        }
    }

    /**
     * state 19 makes handleBack consult the user-cancel page's status before it pops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingUserCancelClick(SettingUserCancelEvent event) {
        openUserCancelFragment();
        state = 19;
    }

    /**
     * After a cancelled account, sync restarts without popping any child page, because reloadData
     * skips refreshAll when given false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCancelSuccess(UserCancelSuccessEvent event) {
        reloadData(false);
    }

    /**
     * With no user nothing happens. userType 2 leads to the VIP page, and only when isVip is set.
     * Any other type opens edit info once and reloads the avatar.
     */
    @OnClick(R.id.iv_personal_user_logo)
    public void onUserHeadClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (BaseApplication.instance.getUser() != null) {
            if (BaseApplication.instance.getUser().userType == 2) {
                openVipPageOrFail();
            } else if (state != 3) {
                openEditInfoFragment();
                loadAvatar();
                state = 3;
            }
        }
    }

    private void openVipPageOrFail() {
        if (isVip) {
            activity.openVipPage();
        }
    }

    @OnClick(R.id.tv_vip_center)
    public void onVipCenterClick() {
        VIPFragment.showVipCenter(activity.getSupportFragmentManager());
    }


    /**
     * VipCenterEvent forces a fresh user-info fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openVipCenterEvent(VipCenterEvent event) {
        loadUserInfo(true);
    }

    /**
     * Overload of the method above; EventBus picks the subscriber by parameter type. It shows the
     * VIP page with the move-in animation, then forces a user-info fetch 300 ms later through
     * handler, which onDestroy clears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openVipCenterEvent(VipOpenEvent event) {
        showVipFragment(true);
        handler.postDelayed(this::reloadUserInfo, 300L);
    }

    private void reloadUserInfo() {
        loadUserInfo(true);
    }

    /**
     * Called when the setting page closes. The host is told first, then the layout is recomputed
     * for the activity.
     */
    @Override
    public void onSettingReturn() {
        callback.onSettingClosed();

        LayoutCalculator.refresh(activity);
    }

    /**
     * Only asks for confirmation here. The clearing runs in ClearCacheDialogListener when the
     * dialog reports its tag.
     */
    @Override
    public void onCacheClick() {
        showClearCacheDialog();
    }

    @Override
    public void onAccountAndSafeClick() {
        openAccountSafeFragment();
        state = 18;
    }

    /**
     * The setting page reports that its view is built, which ends the loading view that
     * openSettingFragment started.
     */
    @Override
    public void onSettingViewReady() {
        hideLoading();
    }

    /**
     * Undoes the EventBus registration and the ButterKnife binding made in onCreateView. The
     * receiver stays registered until onDestroy.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Entry from the host: popBackStackAll pops one child page now and posts the rest, then the
     * classroom opens as state 11. The button path (onClassroomClick) does not pop first.
     */
    @Override
    public void onShowClassroom() {
        if (state != 11) {
            popBackStackAll();
            hideLoading();
            openClassroomFragment();
            state = 11;
        }
    }

    @Override
    public void onShowMyClass() {
        if (state != 20) {
            popBackStackAll();
            hideLoading();
            openNewClassroomFragment();
            state = 20;
        }
    }

    /**
     * Starts the micro library now and marks pendingResume, so onStartFragment calls startMicroLib
     * a second time.
     */
    @Override
    public void onStartMicroLib() {
        pendingResume = true;
        callback.startMicroLib();
    }

    /**
     * activity is cleared before callback.setListener(null), which still works because it goes
     * through callback. onDestroy runs before this and has already removed pending handler posts.
     */
    @Override
    public void onDetach() {
        activity = null;
        callback.setListener(null);
        callback = null;
        super.onDetach();
    }

    /**
     * Cancels requests tagged with instanceTag, drops pending handler work such as the delayed
     * user-info reload, back-stack pops and badge retries, then unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        BaseApplication.instance.cancelRequests(instanceTag);
        handler.removeCallbacksAndMessages(null);
        ShelfTracker.unregisterReceiver(personalReceiver);
        super.onDestroy();
    }

    /**
     * Public entry: pops child pages, hides loading and redraws everything.
     */
    public void refreshFragment() {
        refreshAll();
    }

    /**
     * Maps a button's Integer tag to its action. Negative tags are local buttons and positive tags
     * are server types. Tags with no case, such as 8, do nothing. A view without an Integer tag
     * throws on the cast, and that exception, like any other thrown by an action, is only logged.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int tag = (int) v.getTag();
                switch (tag) {
                    case -8:
                        openDictAbout();
                        break;
                    case -7:
                        openDictManual();
                        break;
                    case -6:
                        openDictReport();
                        break;
                    case -5:
                        openDictPurchaseRecords();
                        break;
                    case -4:
                        openDictFavorite();
                        break;
                    case -3:
                        openSurveyPage();
                        break;
                    case -2:
                        openBookFragment();
                        break;
                    case -1:
                        onBabyInfoClick();
                        break;
                    case 1:
                        onMessageClick();
                        break;
                    case 2:
                        onPurchaseClick();
                        break;
                    case 3:
                        onRechargeClick();
                        break;
                    case 4:
                        onActivateClick();
                        break;
                    case 5:
                        onPromoClick();
                        break;
                    case 6:
                        onServiceClick();
                        break;
                    case 7:
                        // 活动报名
                        openEnrollPage();
                        break;
                    case 9:
                        onPrivateSpaceClick();
                        break;
                    case 11:
                        onClassroomClick();
                        break;
                    case 12:
                        onStudyReportClick();
                        break;
                    case 13:
                        onStudyPointClick();
                        break;
                    case 14:
                        openFeedbackPage();
                        break;
                    case 16:
                        onTrainingClick();
                        break;
                    case 17:
                        onOrgInfoClick();
                        break;
                    case 19:
                        onReadRecordClick();
                        break;
                    case 22:
                        onMyClassClick();
                        break;
                    case 23:
                        onBookcaseClick();
                        break;
                    case 24:
                        openNewClassroomPage();
                        break;
                    case 25:
                        openMyClassNewPage();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    }

    /**
     * Acts only for the dialog tagged FRAG_CLEAR_CACHE. The setting page's size becomes "0.00M"
     * through updateCacheSize(0), shelf persistence is cleared, the host is told, and
     * ClearCacheDoneEvent goes out on EventBus.
     */
    class ClearCacheDialogListener extends DialogCallback {
        @Override
        public void onDialogClick(String tag, View v) {
            if (tag.equals("FRAG_CLEAR_CACHE")) {
                updateCacheSize(0L);
                ShelfPersistence.clear();
                callback.onCacheCleared();
                EventBus.getDefault().post(new ClearCacheDoneEvent());
            }
        }
    }

    class PersonalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every case touches the views, which are unbound between onDestroyView and onDestroy.
            if (action == null || getView() == null) return;
            switch (action) {
                // Success also ends the spinner through showUserInfoFailed, which does nothing but
                // finish the refresh. The screen is then redrawn and UserInfoChangedEvent is
                // posted.
                case "personal_user_info_success":
                    showUserInfoFailed();
                    refreshHeaderAndButtons();
                    EventBus.getDefault().post(new UserInfoChangedEvent());
                    break;
                case "personal_user_info_fail":
                    showUserInfoFailed();
                    break;
                case "personal_switch_to_purchase":
                    onSwitchToPurchase();
                    break;
                case "global_login_notify":
                    onGlobalLoginNotify();
                    break;
                case "personal_message_personal_success":
                case "get_msg_count":
                    refreshMessageBadge();
                    break;
                case "decrease_msg_count":
                    decreaseMessageCount();
                    break;
                // After a kick, refreshAll pops pages and redraws, and sync restarts. 500 ms later
                // the host's navigation and pages are refreshed through handler.
                case "been_kick":
                    reloadAll();

                    handler.postDelayed(this::scheduleRefresh, 500L);

                    break;
                default:
                    break;
            }
        }

        /**
         * Runs on handler. onDestroy removes pending posts before onDetach clears activity, so
         * activity is still set when this runs.
         */
        private void scheduleRefresh() {
            activity.refreshNavigation();
            activity.refreshPages();
        }
    }

    /**
     * Login is re-read before refreshAll so that the purchase label uses the new value.
     */
    private void onGlobalLoginNotify() {
        isLoggedIn = activity.checkLoggedIn();
        refreshAll();
    }

    /**
     * Stores state under the key that restoreState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("1", state);
    }

    /**
     * Loads user info without force, refreshes the message count, refreshes the edit-info page if
     * state is 3, then redraws and recomputes the layout.
     */
    @Override
    public void onStartFragment() {
        loadUserInfo(false);

        refreshUserData();

        resumeFragmentState();

        refreshHeaderAndButtons();
        calculateLayout();
        // A micro library start asked for in onStartMicroLib is resumed once, at the next start.
        if (pendingResume) {
            pendingResume = false;
            callback.startMicroLib();
        }
    }

    /**
     * Order matters. updateVipButtons sets the visibility of the recharge button before
     * updateBalanceText, and updatePurchaseButton reads the visibility of button 2. Both skip
     * buttons that are not visible.
     */
    private void refreshHeaderAndButtons() {
        updateUserHeader();
        loadAvatar();
        updateVipButtons();
        updatePurchaseButton();
        updateBalanceText();
        updateSurveyButton();
        updateButtonVisibility();
        updateTopBarButtons();
    }

    /**
     * State 7 guards against opening activate twice.
     */
    private void onActivateClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (state != 7) {
            openActivateFragment();
            state = 7;
        }
    }

    /**
     * Agreement type 1 and privacy type 2 share state 4. resetState maps 4 back to 2, the setting
     * page's code.
     */
    @Override
    public void onAgreementClick() {
        //用户协议
        openAgreementFragment(1);
        state = 4;
    }

    @Override
    public void onPrivacyClick() {
        //隐私协议
        openAgreementFragment(2);
        state = 4;
    }

    @Override
    public void onAboutUsClick() {
        openAboutUsFragment();
        state = 5;
    }

    /**
     * Return callback for child pages, the same path as ChildReturnEvent.
     */
    @Override
    public void onReturn() {
        handleBackUserCancel();
    }

    private EditInfoFragment getEditInfoFragment() {
        return (EditInfoFragment) fragmentManager.findFragmentByTag("FRAG_EDIT_INFO");
    }

    //更新用户信息头部栏
    private void updateUserHeader() {
        // headerResId is the non-member background in every branch except a member with VIP
        // enabled. For userType 2 the name shows a fixed string and both VIP groups are hidden,
        // but if VIP is enabled the block below makes groupVipBtn visible again. With no user only
        // the background changes. Dict mode paints a solid color instead of the image.
        int headerResId;
        if (BaseApplication.instance.getUser() != null) {
            if (BaseApplication.instance.getUser().userType == 2) {
                isVip = true;
                TextViewUtil.setText(tvUserLogo, getString(R.string.sts_12013));
                groupVipBtn.setVisibility(View.GONE);
                groupUserLogoVip.setVisibility(View.GONE);
            } else {
                isVip = false;
                TextViewUtil.setText(tvUserLogo, BaseApplication.instance.getUser().displayName);
            }
            // With VIP enabled, members get the VIP background, their label beside the name and
            // the narrower name width. Non-members get the join label and the default width.
            if (BaseApplication.instance.config.isVipEnabled()) {
                groupVipBtn.setVisibility(View.VISIBLE);
                if (BaseApplication.instance.getUser().isMember()) {
                    headerResId = R.mipmap.ic_psersonal_vip_bg;
                    groupUserLogoVip.setVisibility(View.VISIBLE);
                    TextViewUtil.setTextRes(tvVipLabel, R.string.vip_label_renew);
                    TextViewUtil.setText(tvUserLogoVip, BaseApplication.instance.getUser().getVipLabel());
                    setNameMaxWidthVip();
                } else {
                    groupUserLogoVip.setVisibility(View.GONE);
                    TextViewUtil.setTextRes(tvVipLabel, R.string.vip_label_join);
                    setNameMaxWidthDefault();
                    headerResId = R.mipmap.ic_psersonal_vip_bg_def;
                }
            } else {
                groupVipBtn.setVisibility(View.GONE);
                groupUserLogoVip.setVisibility(View.GONE);
                setNameMaxWidthDefault();
                headerResId = R.mipmap.ic_psersonal_vip_bg_def;
            }
        } else {
            headerResId = R.mipmap.ic_psersonal_vip_bg_def;
        }
        if (isDictMode) {
            ivHeaderBg.setBgColor(ColorUtil.getColor(R.color.dict_blue));
        } else {
            ivHeaderBg.setImageResource(headerResId);
        }
    }

    private void setNameMaxWidthDefault() {
        tvUserLogo.setMaxWidth(tvUserLogoMaxWidth);
    }

    private void setNameMaxWidthVip() {
        tvUserLogo.setMaxWidth(tvUserLogoMaxWidthVip);
    }

    // 头像变化
    @Override
    public void onHeadChanged() {
        loadAvatar();
    }

    /**
     * Loads into ivUserLogo through the current user object and passes the dict-mode flag along.
     */
    private void loadAvatar() {
        BaseApplication.instance.getUser().loadAvatar(this, ivUserLogo, isDictMode);
    }

    @Override
    public void onInfoChanged() {
        updateUserHeader();
    }

    /**
     * Sends the count request, whose answer is handled in onGetMessage, then asks the host to
     * refresh the badge.
     */
    public void refreshUserData() {
        requestMessageCount();
        refreshMessageBadge();
    }

    /**
     * The promo button shows only for a user with an active VIP, favorite only in micro library
     * mode, and recharge only when balanceMode is 1. This must run before updateBalanceText, which
     * skips a hidden recharge button.
     */
    private void updateVipButtons() {
        PersonalButton promoBtn = buttonMap.get(5);
        if (promoBtn != null) {
            if (BaseApplication.instance.getUser() != null && BaseApplication.instance.getUser().hasActiveVip()) {
                promoBtn.setVisibility(View.VISIBLE);
            } else {
                promoBtn.setVisibility(View.GONE);
            }
        }
        PersonalButton favoriteBtn = buttonMap.get(9);
        if (favoriteBtn != null) {
            if (isMicroLibMode) {
                favoriteBtn.setVisibility(View.VISIBLE);
            } else {
                favoriteBtn.setVisibility(View.GONE);
            }
        }

        PersonalButton rechargeBtn = buttonMap.get(3);
        if (rechargeBtn != null) {
            if (BaseApplication.instance.config.balanceMode == 1) {
                rechargeBtn.setVisibility(View.VISIBLE);
            } else {
                rechargeBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The baby stage button needs the baby feature and a non-guest user. The baby info button also
     * needs a non-null, valid babyStage.
     */
    private void updateButtonVisibility() {
        PersonalButton babyInfoBtn = buttonMap.get(-1);
        PersonalButton babyStageBtn = buttonMap.get(-2);

        if (babyStageBtn != null) {
            if (BaseApplication.instance.config.isBabyEnabled() && !BaseApplication.instance.getUser().isGuest()) {
                babyStageBtn.setVisibility(View.VISIBLE);
            } else {
                babyStageBtn.setVisibility(View.GONE);
            }
        }

        if (babyInfoBtn != null) {
            if (BaseApplication.instance.config.isBabyEnabled() && !BaseApplication.instance.getUser().isGuest() && BaseApplication.instance.babyStage != null && BaseApplication.instance.babyStage.isValid()) {
                babyInfoBtn.setVisibility(View.VISIBLE);
            } else {
                babyInfoBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Micro library mode shows scan and return. Dict or preview mode shows return only. Otherwise
     * both are hidden. Setting is shown in every case.
     */
    private void updateTopBarButtons() {
        onPersonalResume();
        if (isMicroLibMode) {
            btnScan.setVisibility(View.VISIBLE);
            btnReturn.setVisibility(View.VISIBLE);
        } else {
            if (isDictMode || isPreview) {
                btnScan.setVisibility(View.GONE);
                btnReturn.setVisibility(View.VISIBLE);
            } else {
                btnScan.setVisibility(View.GONE);
                btnReturn.setVisibility(View.GONE);
            }
        }
        btnSetting.setVisibility(View.VISIBLE);
    }

    public void onPersonalResume() {
    }

    /**
     * Request code 83 matches the case in onGetMessage, and instanceTag lets onDestroy cancel it.
     * With no user nothing is sent.
     */
    private void requestMessageCount() {
        if (BaseApplication.instance.getUser() != null) {
            int userId = BaseApplication.instance.getUser().id;
            int userType = BaseApplication.instance.getUser().userType;
            MessageService.sendRequest(true, userId, instanceTag, true, 83, false, userType);
        }
    }

    // 清空头部点位数字
    private void clearMessageCount() {
        PersonalButtonMessage btnMsg = (PersonalButtonMessage) buttonMap.get(1);
        if (btnMsg != null) {
            btnMsg.hideBadge();
            btnMsg.setCount("0");
        }
        // 存储消息数量
        callback.saveMessageCount(0);
    }

    // 减少消息栏点位数字
    private synchronized void decreaseMessageCount() {
        PersonalButtonMessage btnMsg = (PersonalButtonMessage) buttonMap.get(1);
        if (btnMsg == null) {
            return;
        }

        //得到现消息点位数字
        String curNum = btnMsg.getCount();
        if (TextUtils.isEmpty(curNum)) {
            clearMessageCount();
        } else {
            //计算减少1后的一个个数
            int num = 0;
            try {
                num = Integer.parseInt(curNum);
            } catch (NumberFormatException e) {
                LogUtil.logException(e);
            }
            if (num != 0) {
                int newNum = num - 1;
                if (newNum != 0) {
                    showMessageCount(newNum);
                } else {
                    clearMessageCount();
                }
            } else {
                clearMessageCount();
            }

        }
    }

    // 刷新消息头部点位数字
    public void refreshMessageBadge() {
        if (BaseApplication.instance.getUser() != null) {
            if (callback != null) {
                callback.refreshMessageCount();
            } else {
                if (handler != null) {
                    handler.postDelayed(this::refreshMessageBadge, 500L);
                }
            }
        }
    }

    /**
     * 0 hides the badge and any other count shows it. Both paths store the count with the host, so
     * callback must be set.
     */
    public void onMessageCountChanged(int count) {
        if (count == 0) {
            clearMessageCount();
        } else {
            showMessageCount(count);
        }
    }

    // 显示头部消息点,存储消息条数
    private void showMessageCount(int count) {
        PersonalButtonMessage btnMsg = (PersonalButtonMessage) buttonMap.get(1);
        if (btnMsg != null) {
            btnMsg.showBadge();
            btnMsg.setCount(String.valueOf(count));
        }
        // 存储消息数量
        callback.saveMessageCount(count);
    }

    /**
     * Only stops the pull-to-refresh spinner. It goes through runOnUiThread because
     * loadUserInfoAsync also calls it from the executor thread.
     */
    private void showUserInfoFailed() {
        activity.runOnUiThread(this::stopRefresh);
    }

    private void stopRefresh() {
        srl.finishRefresh();
    }

    /**
     * Returns early if button 2 is missing or hidden. When logged in, bind state 2 gives sts_12058
     * and 1 gives sts_12013. Other states, and logged-out users, get sts_15044, the same title
     * that addButton sets.
     */
    public void updatePurchaseButton() {
        PersonalButton purchaseBtn = buttonMap.get(2);
        if (purchaseBtn == null || purchaseBtn.getVisibility() != View.VISIBLE) return;

        if (isLoggedIn) {
            if (callback.getBindState() == 2) {
                purchaseBtn.setText(R.string.sts_12058);
                return;
            } else if (callback.getBindState() == 1) {
                purchaseBtn.setText(R.string.sts_12013);
                return;
            }
        }

        purchaseBtn.setText(R.string.sts_15044);
    }

    /**
     * Hidden for guests or when DictManager is off. Otherwise the title is formatted with the
     * configured currency unit. getUser() must be non-null here.
     */
    private void updateSurveyButton() {
        PersonalButton surveyBtn = buttonMap.get(-3);
        if (surveyBtn == null) return;

        if (BaseApplication.instance.getUser().isGuest() || !DictManager.isEnabled()) {
            surveyBtn.setVisibility(View.GONE);
        } else {
            surveyBtn.setVisibility(View.VISIBLE);
            surveyBtn.setText(getString(R.string.s00711, BaseApplication.instance.config.currencyUnit));
        }
    }

    private void updateBalanceText() {
        PersonalButton rechargeBtn = buttonMap.get(3);
        if (rechargeBtn != null && rechargeBtn.getVisibility() == View.VISIBLE) {
            // Two fixed decimals: a balance of 3 gives "3.00" and 12.5 gives "12.50".
            DecimalFormat df = new DecimalFormat("0.00");
            String amount = df.format(BaseApplication.instance.getUser().balance);
            String balance = getString(R.string.s0071, amount, BaseApplication.instance.config.currencyUnit);
            SpannableString ss = new SpannableString(balance);
            // The color span covers the first place the formatted amount appears in the text. For
            // "12.50" it is 5 characters from that index.
            int start = balance.indexOf(amount);
            ss.setSpan(new ForegroundColorSpan(yueColor), start, start + amount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            rechargeBtn.setText(ss);
        }
    }

    /**
     * With no user it does nothing. With no network it only stops the spinner. Otherwise the work
     * goes to the shared executor with force passed through.
     */
    private void loadUserInfo(boolean force) {
        if (BaseApplication.instance.getUser() != null) {
            if (ServerApi.isNetworkAvailable()) {
                BaseApplication.instance.executor.execute(() -> loadUserInfoAsync(force));
            } else {
                showUserInfoFailed();
            }
        }
    }

    /**
     * lastButton is reset before buttons are added, so only the last one added gets
     * setBottomLineVisibility(View.GONE). Nothing is added when appInfoList is null, even in dict
     * mode. An exception partway through leaves the buttons already added in place.
     */
    private void initButtons() {
        try {
            if (BaseApplication.instance.config.appInfoList != null) {
                lastButton = null;
                if (isDictMode) {
                    addDictButtons();
                } else {
                    addAppInfoButtons();
                }
                if (lastButton != null) {
                    lastButton.setBottomLineVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Fixed order: read record (19), then the five local dict buttons. The server list's items are
     * not used in dict mode.
     */
    private void addDictButtons() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        addButton(inflater, 19);
        addButton(inflater, -4);
        addButton(inflater, -5);
        addButton(inflater, -6);
        addButton(inflater, -7);
        addButton(inflater, -8);
    }

    /**
     * Adds server items in list order, and only the types listed in initButtonMap. A failing item
     * is logged and skipped. A repeated type adds a second view, and the map keeps the later one.
     * It then appends button 2 for logged-in users when the list lacked it, the baby buttons when
     * enabled, and the survey button when DictManager is on. An empty list adds none of these.
     */
    private void addAppInfoButtons() {
        int count = BaseApplication.instance.config.appInfoList.size();
        if (count > 0) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (int i = 0; i < count; i++) {
                try {
                    AppInfoRespBean.AppInfoItem item = BaseApplication.instance.config.appInfoList.get(i);
                    if (buttonMap.keySet().contains(item.type)) {
                        addButton(inflater, item.type);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
            PersonalButton pb = buttonMap.get(2);
            if (isLoggedIn && pb == null) {
                addButton(inflater, 2);
            }

            if (BaseApplication.instance.config.isBabyEnabled()) {
                addButton(inflater, -1);
                addButton(inflater, -2);
            }

            if (DictManager.isEnabled()) {
                addButton(inflater, -3);
            }
        }
    }

    // 按类型创建按钮,负数类型为本地附加按钮
    private void addButton(LayoutInflater inflater, int type) {
        // Types 3 and -3 get no title here; updateBalanceText and updateSurveyButton set theirs.
        // Types 14 and -6 keep the feedback icon. Any type without a branch gets icon -1 and an
        // empty title.
        PersonalButton button;
        String title = "";
        int icon = R.mipmap.ic_personal_feedback;
        int layoutRes = R.layout.layout_personal_btn;

        if (type == 1) {
            icon = R.mipmap.ic_personal_message;
            title = getString(R.string.sts_15042);
            layoutRes = R.layout.layout_personal_btn_message;
        } else if (type == 3) {
            icon = R.mipmap.ic_personal_recharge;
            layoutRes = R.layout.layout_personal_btn_recharge;
        } else if (type == 4) {
            icon = R.mipmap.ic_personal_activate;
            title = getString(R.string.sts_16006);
        } else if (type == -1) {
            icon = R.mipmap.ic_personal_baby_info;
            title = getString(R.string.baby_info);
        } else if (type == -2) {
            icon = R.mipmap.ic_personal_baby_stage;
            title = getString(R.string.switch_baby_stage);
        } else if (type == -3) {
            icon = R.mipmap.ic_personal_purchase;
        } else if (type == 11 || type == 24) {
            icon = R.mipmap.ic_personal_classroom;
            title = getString(R.string.my_classroom);
        } else if (type == 9) {
            icon = R.mipmap.ic_personal_favorite;
            title = getString(R.string.sts_15047);
        } else if (type == 14) {
            title = getString(R.string.feedback);
        } else if (type == 5) {
            icon = R.mipmap.ic_personal_promo;
            title = getString(R.string.sts_15049);
        } else if (type == 2) {
            icon = R.mipmap.ic_personal_purchase;
            title = getString(R.string.sts_15044);
        } else if (type == 6) {
            icon = R.mipmap.ic_personal_service;
            title = getString(R.string.sts_15024);
        } else if (type == 13) {
            icon = R.mipmap.ic_personal_study_point;
            title = getString(R.string.sts_15051);
        } else if (type == 12) {
            icon = R.mipmap.ic_personal_study;
            title = getString(R.string.sts_15050);
        } else if (type == 16) {
            icon = R.mipmap.ic_personal_training;
            title = getString(R.string.my_training);
        } else if (type == 17) {
            icon = R.mipmap.ic_personal_org_info;
            title = getString(R.string.my_org);
        } else if (type == -4) {
            icon = R.mipmap.ic_personal_favorite;
            title = getString(R.string.dict_btn_fav);
        } else if (type == -5) {
            icon = R.mipmap.ic_personal_purchase;
            title = getString(R.string.buy_record);
        } else if (type == -6) {
            title = getString(R.string.dict_report_btn);
        } else if (type == -7) {
            icon = R.mipmap.ic_dict_user_manual;
            title = getString(R.string.dict_manual);
        } else if (type == -8) {
            icon = R.mipmap.ic_dict_about_us;
            title = getString(R.string.dict_about);
        } else if (type == 23) {
            icon = R.mipmap.ic_personal_bookcase;
            title = getString(R.string.my_book_case2);
        } else if (type == 19) {
            icon = R.mipmap.ic_personal_readrecord;
            title = getString(R.string.read_record);
        } else if (type == 22) {
            icon = R.mipmap.ic_personal_my_class;
            title = getString(R.string.my_class);
        } else if (type == 25) {
            icon = R.mipmap.ic_personal_my_class_new;
            title = getString(R.string.my_class_new);
        } else if (type == 7) {
            icon = R.mipmap.ic_personal_enroll;
            title = getString(R.string.enroll);
        } else {
            icon = -1;
        }

        // -1 means the padding is left unchanged. Only the dict manual and about icons get 4 dp.
        int iconPadding = -1;
        if (type == -7 || type == -8) {
            iconPadding = DimenUtil.dpToPx(4.0F);
        }

        // Each button gets a generated id and is appended to groupBtn, so the list order is the
        // order of addButton calls. The map entry and the tag both use the type, which
        // ButtonClickListener reads back.
        button = (PersonalButton) inflater.inflate(layoutRes, groupBtn, false);
        button.setId(View.generateViewId());
        groupBtn.addView(button);
        buttonMap.put(type, button);
        button.setTag(Integer.valueOf(type));
        button.setOnClickListener(buttonClickListener);
        button.setIcon(icon);
        button.setText(title);
        if (iconPadding != -1) {
            button.setImagePadding(iconPadding);
        }

        lastButton = button;
    }

    /**
     * Lists the server types this screen can show. Local negative types are absent, so a server
     * item with a negative type is never added.
     */
    @SuppressLint("UseSparseArrays")
    private void initButtonMap() {
        buttonMap = new HashMap<>();
        buttonMap.put(1, null);
        buttonMap.put(2, null);
        buttonMap.put(3, null);
        buttonMap.put(4, null);
        buttonMap.put(5, null);
        buttonMap.put(6, null);
        buttonMap.put(9, null);
        buttonMap.put(11, null);
        buttonMap.put(12, null);
        buttonMap.put(13, null);
        buttonMap.put(14, null);
        buttonMap.put(16, null);
        buttonMap.put(17, null);
        buttonMap.put(23, null);
        buttonMap.put(22, null);
        buttonMap.put(19, null);
        buttonMap.put(24, null);
        buttonMap.put(25, null);
        buttonMap.put(7, null);
    }

    // 逐条弹出返回栈,直到回到首层
    public void popBackStackAll() {
        if (state == Integer.MIN_VALUE) {
            return;
        }
        int count = fragmentManager.getBackStackEntryCount();
        fragmentManager.popBackStackImmediate();
        if (count <= 1) {
            state = Integer.MIN_VALUE;
        } else {
            handler.post(this::popBackStackAll);
        }
    }

    private void calculateLayout() {
        LayoutCalculator.calculate(activity);
    }

    /**
     * Each open helper places a page in the host's container under a fixed tag and shows the
     * loading view. hideLoading runs from onSettingViewReady, from back handling and from the
     * paths that pop all pages.
     */
    private void openEditInfoFragment() {
        FragmentNavigator.openEditInfo(fragmentManager, "FRAG_EDIT_INFO", this, this, callback.getContainerId());
        showLoading();
    }

    private void openAccountSafeFragment() {
        FragmentNavigator.openAccountSafe(fragmentManager, "FRAG_ACCOUNT_SAFE", callback.getContainerId());
        showLoading();
    }

    // 显示消息
    private void openMessageFragment(boolean isPaper) {
        FragmentNavigator.openMessage(fragmentManager, "FRAG_MESSAGE", isPaper, this, callback.getContainerId());
        showLoading();
    }

    private void onMessageClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (state != 1) {
            openMessageFragment(false);
            state = 1;
        }
    }

    /**
     * Web pages open in PureWebActivity from the config baseUrl and the user id, and leave state
     * unchanged.
     */
    private void openEnrollPage() {
        String url = BaseApplication.instance.config.baseUrl + "/app/dm/el/APP_ID?user_id=" + BaseApplication.instance.getUser().id + "&system=2";
        PureWebActivity.openWebPage(activity, url, "FRAG_ENROLL");
    }

    private void openClassroomFragment() {
        FragmentNavigator.openClassroom(fragmentManager, "FRAG_CLASSROOM", callback.getContainerId());
        showLoading();
    }

    public void showVipFragment(boolean animMoveIn) {
        VIPFragment.showVip(activity.getSupportFragmentManager(), animMoveIn);
    }

    /**
     * Returns true only when no child page is on the stack, which leaves back handling to the
     * caller. Otherwise it goes back one step and returns false. The loading view is hidden when
     * exactly one entry remains, the page about to close.
     */
    public boolean handleBackUserCancel() {
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount == 0) {
            return true;
        } else if (entryCount == 1) {
            hideLoading();
        }

        handleBack();

        return false;
    }

    /**
     * In state 19 the user-cancel page's status decides: 0 pops normally, 2 lets the page run its
     * own back step without a pop, and any other value calls refreshAll, which pops every page.
     * The page must exist while state is 19.
     */
    private void handleBack() {
        if (state == 19) {
            UserCancelFragment ucf = (UserCancelFragment) fragmentManager.findFragmentByTag("FRAG_USER_CANCEL");
            int status = ucf.getStatus();
            if (status != 0) {
                if (status == 2) {
                    ucf.onBackConfirmed();
                    return;
                }
                refreshAll();
                return;
            }
        }

        resetState();
    }

    /**
     * popBackStack is asynchronous. state 4 and 5 fall back to 2, the setting page's code, and
     * everything else falls back to MIN_VALUE.
     */
    private void resetState() {
        fragmentManager.popBackStack();
        state = state == 4 || state == 5 ? 2 : Integer.MIN_VALUE;
    }

    private void onRefreshTrigger(RefreshLayout refreshLayout) {
        loadUserInfo(true);
    }


    // 显示购买页
    @Override
    public void onPersonalPurchaseShow() {
        // Host entry: pops child pages and opens purchase with forceGetData true. The button path
        // passes false.
        if (state != 0) {
            popBackStackAll();
            hideLoading();
            openPurchaseFragment(true);
            state = 0;
        }
    }

    @Override
    public void onLogoutSuccess() {
        reloadAll();
    }

    private void reloadAll() {
        reloadData(true);
    }

    /**
     * Used after a login change, logout, kick and the user-cancel status path. It pops pages,
     * hides loading, redraws header and buttons, and refreshes the message count.
     */
    private void refreshAll() {
        popBackStackAll();

        hideLoading();

        refreshHeaderAndButtons();

        refreshUserData();
    }

    public void onSwitchToPurchase() {
        onPersonalPurchaseShow();
    }

    /**
     * true runs refreshAll first, and sync always starts. If sync is busy or has pending work
     * right after starting, the activity shows a sync error.
     */
    private void reloadData(boolean loggedOut) {
        if (loggedOut) {
            refreshAll();
        }

        SyncManager.start();

        if (SyncManager.isBusy() || SyncManager.hasPending()) {
            activity.showSyncError();
        }
    }

    /**
     * Reopens messages with isPaper true after clearing the stack, unless messages are already the
     * current page.
     */
    @Override
    public void onMessageReturn() {
        if (state != 1) {
            popBackStackAll();
            hideLoading();
            openMessageFragment(true);
            state = 1;
        }
    }

    /**
     * Only the edit-info page (state 3) is refreshed when this page starts.
     */
    private void resumeFragmentState() {
        if (state == 3) {
            EditInfoFragment eif = getEditInfoFragment();
            if (eif != null) {
                eif.refreshUserInfo();
            }
        }
    }

    private void onRechargeClick() {
        activity.openRecharge();
    }

    private void onBookcaseClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (state != 15) {
            openBookCaseFragment();
            state = 15;
        }
    }

    private void openBookCaseFragment() {
        FragmentNavigator.openBookCase(fragmentManager, "FRAG_BOOK_CASE", callback.getContainerId());
        showLoading();
    }

    // 显示购买页
    private void openPurchaseFragment(boolean forceGetData) {
        FragmentNavigator.openPurchase(fragmentManager, "FRAG_PURCHASE", forceGetData, this, callback.getContainerId());
        showLoading();
    }

    /**
     * Opens purchase without forcing data. It is used by button 2 and by the dict purchase-records
     * button.
     */
    private void openPurchasePage() {
        if (state == 0) {
            return;
        }
        openPurchaseFragment(false);
        state = 0;
    }

    private void onPurchaseClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // Bind states 2 and 1 send logged-in users to the unbind and bind pages, matching the
        // labels in updatePurchaseButton.
        if (isLoggedIn) {
            if (callback.getBindState() == 2) {
                callback.openUnbindPage();
                return;
            }
            if (callback.getBindState() == 1) {
                callback.openBindPage();
                return;
            }
        }
        openPurchasePage();
    }

    /**
     * Converts bytes to megabytes with two decimals, for example 5242880 gives "5.00M". Nothing
     * happens if the setting page is absent.
     */
    public void updateCacheSize(long cacheSize) {
        SettingFragment sf = (SettingFragment) fragmentManager.findFragmentByTag("FRAG_SETTING");
        if (sf != null) {
            sf.setCacheSize(new DecimalFormat("0.00").format(cacheSize / 1024.0 / 1024.0) + "M");
        }
    }

    /**
     * Used with types 1, 2 and 4. With no network the page does not open. Callers set state after
     * this returns, whether or not the page opened.
     */
    private void openAgreementFragment(int type) {
        if (ServerApi.isNetworkAvailable()) {
            FragmentNavigator.openAgreement(fragmentManager, "FRAG_AGREEMENT", callback.getContainerId(), type);
            showLoading();
        } else {
            activity.showNetworkError();
        }
    }

    private void openServiceFragment() {
        FragmentNavigator.openService(fragmentManager, "FRAG_SERVICE", this, callback.getContainerId());
        showLoading();
    }

    private void onServiceClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (state != 6) {
            openServiceFragment();
            state = 6;
        }
    }

    // 设置页面
    private void openSettingFragment() {
        FragmentNavigator.openSetting(fragmentManager, "FRAG_SETTING", this, this, callback.getContainerId());
        showLoading();
    }

    // 清除缓存二次确认
    private void showClearCacheDialog() {
        // The callback is set after show, and refreshChildFragments sets it again on a recreated
        // dialog found by the same tag.
        AlertDialogFragment adf = AlertDialogFragment.newInstance("FRAG_CLEAR_CACHE", getString(R.string.sts_15016), getString(R.string.sts_15017), getString(R.string.sts_14028), getString(R.string.sts_14027), true, true);
        adf.show(fragmentManager, "FRAG_CLEAR_CACHE");
        adf.setCallback(clearCacheListener);
    }

    // 显示优惠券列表
    private void openPromoFragment() {
        FragmentNavigator.openPromo(fragmentManager, "FRAG_PROMO", this, callback.getContainerId());
        showLoading();
    }

    // 优惠券列表点击
    private void onPromoClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (state != 9) {
            openPromoFragment();
            state = 9;
        }
    }

    private void onMyClassClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (state != 17) {
            openMyClassFragment();
            state = 17;
        }
    }

    /**
     * Type 25 opens a web page, and state stays as it was.
     */
    private void openMyClassNewPage() {
        String url = BaseApplication.instance.config.baseUrl + "/app/ed/edDetail/APP_ID?user_id=" + BaseApplication.instance.getUser().id + "&system=2";
        PureWebActivity.openWebPage(activity, url, "FRAG_MY_CLASS_NEW");
    }

    private void openActivateFragment() {
        FragmentNavigator.openActivate(fragmentManager, "FRAG_ACTIVATE", this, callback.getContainerId());
        showLoading();
    }

    private void openFavoriteFragment() {
        FragmentNavigator.openFavorite(fragmentManager, "FRAG_FAVORITE", this, callback.getContainerId());
        showLoading();
    }

    private void onPrivateSpaceClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (state != 8) {
            openFavoriteFragment();
            state = 8;
        }
    }

    private void openMyClassFragment() {
        FragmentNavigator.openMyClass(fragmentManager, "FRAG_MY_CLASS", callback.getContainerId());
        showLoading();
    }

    // 显示读书记录
    private void openReadRecordFragment() {
        FragmentNavigator.openReadRecord(fragmentManager, "FRAG_READ_RECORD", callback.getContainerId());
        showLoading();
    }

    private void openNewClassroomFragment() {
        FragmentNavigator.openNewClassroom(fragmentManager, "FRAG_CLASSROOM_NEW", callback.getContainerId());
        showLoading();
    }

    /**
     * Type 24 uses state 20, the same code as onShowMyClass, so either path blocks the other from
     * opening twice.
     */
    private void openNewClassroomPage() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (state != 20) {
            openNewClassroomFragment();
            state = 20;
        }
    }

    private void onBabyInfoClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (state != 10) {
            openBabyInfoFragment();
            state = 10;
        }
    }

    // 显示编辑宝宝信息
    private void openBabyInfoFragment() {
        FragmentNavigator.openBabyInfo(fragmentManager, "FRAG_BABY_INFO", callback.getContainerId());
        showLoading();
    }

    /**
     * Type -2 hands off to the activity's baby stage switch, and state stays as it was.
     */
    private void openBookFragment() {
        activity.switchBabyStage(false, true);
    }

    // 显示问卷调查
    private void openSurveyPage() {
        // Uses mobile and falls back to phone when it is empty. The value is URL-encoded, and the
        // time parameter is in seconds.
        String mobile = BaseApplication.instance.getUser().mobile;
        if (TextUtils.isEmpty(mobile)) {
            mobile = BaseApplication.instance.getUser().phone;
        }
        String url = "https://survey.example/survey.php?mobile=" + Uri.encode(mobile) + "&mtime=" + (System.currentTimeMillis() / 1000L) + "&other=11223344";
        activity.openUrl(url);
    }

    private void onClassroomClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (state != 11) {
            openClassroomFragment();
            state = 11;
        }
    }

    /**
     * Study report (12) and study point (13) open web pages with no fast-click guard and no state.
     */
    private void onStudyReportClick() {
        openStudyReportPage();
    }

    private void onStudyPointClick() {
        openStudyPointPage();
    }

    private void onTrainingClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (state != 12) {
            openTrainingFragment();
            state = 12;
        }
    }

    // 显示培训
    private void openTrainingFragment() {
        FragmentNavigator.openTraining(fragmentManager, "FRAG_TRAINING", callback.getContainerId());
        showLoading();
    }

    private void onOrgInfoClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (state != 13) {
            openOrgInfoFragment();
            state = 13;
        }
    }

    private void openOrgInfoFragment() {
        FragmentNavigator.openOrgInfo(fragmentManager, "FRAG_ORG_INFO", callback.getContainerId());
        showLoading();
    }

    private void onReadRecordClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (state != 16) {
            openReadRecordFragment();
            state = 16;
        }
    }

    private void openAboutUsFragment() {
        FragmentNavigator.openAboutUs(fragmentManager, "FRAG_ABOUT_US", this, callback.getContainerId());
        showLoading();
    }

    /**
     * Shows the loading view only when the activity reports that fragments are ready, and casts it
     * to LoadingHost.
     */
    private void showLoading() {
        if (activity.isFragmentReady()) {
            ((LoadingHost) activity).showLoadingView();
        }
    }

    private void hideLoading() {
        if (activity.isFragmentReady()) {
            ((LoadingHost) activity).hideLoadingView();
        }
    }

    private void openUserCancelFragment() {
        FragmentNavigator.openUserCancel(fragmentManager, "FRAG_USER_CANCEL", callback.getContainerId());
        showLoading();
    }

    /**
     * With no feedbackUrl configured, the tap does nothing.
     */
    private void openFeedbackPage() {
        String url = BaseApplication.instance.config.feedbackUrl;
        if (url != null) {
            openFeedbackUrl(url);
        }
    }

    private void openFeedbackUrl(String baseUrl) {
        String url = baseUrl + "/APP_ID?user_id=" + BaseApplication.instance.getUser().id;
        PureWebActivity.openWebPage(activity, url, "FRAG_FEEDBACK");
    }

    private void openDictAbout() {
        EventBus.getDefault().post(new DictAboutEvent());
    }

    private void openDictManual() {
        showDictManual();
    }

    /**
     * Agreement type 4 under state 14, so resetState returns it to MIN_VALUE and not to the
     * setting page.
     */
    private void showDictManual() {
        openAgreementFragment(4);
        state = 14;
    }

    private void openDictReport() {
        EventBus.getDefault().post(new DictReportEvent());
    }

    /**
     * Dict purchase records run the same bind-state checks as button 2.
     */
    private void openDictPurchaseRecords() {
        onPurchaseClick();
    }

    /**
     * Posts with argument 0. Subscribers to DictFavoriteEvent open the favorites.
     */
    private void openDictFavorite() {
        EventBus.getDefault().post(new DictFavoriteEvent(0));
    }

    /**
     * Runs on an executor thread. With force true it always fetches. Otherwise it fetches
     * only when ServerApi.needsUpdate(session, ServerApi.KIND_USER) says so. The connection is
     * closed in finally, even when the check throws.
     */
    private void loadUserInfoAsync(boolean force) {
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            if (force || ServerApi.needsUpdate(session, ServerApi.KIND_USER)) {
                // The fetch carries instanceTag. Success hands the body and headers to
                // MessageService with code 80. Error shows a network error and stops the spinner
                // on the UI thread.
                ServerApi.fetchUserInfo(instanceTag, new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> headers) {
                        MessageService.handleResponse(80, body, headers);
                    }

                    @Override
                    public void onError(Throwable t) {
                        activity.showNetworkError();
                        showUserInfoFailed();
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.logException(e);
            showUserInfoFailed();
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    private void openStudyReportPage() {
        String url = BaseApplication.instance.config.studyReportUrl + "/APP_ID?user_id=" + BaseApplication.instance.getUser().id;
        PureWebActivity.openWebPage(activity, url, "FRAG_STUDY_REPORT");
    }

    private void openStudyPointPage() {
        String url = BaseApplication.instance.config.studyPointUrl + "/APP_ID?user_id=" + BaseApplication.instance.getUser().id;
        PureWebActivity.openWebPage(activity, url, "FRAG_STUDY_POINT");
    }

    /**
     * Returns true for every event, so the root consumes any touch its children do not take.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}
