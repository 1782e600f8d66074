/*
 * Shows the current user's messages in a pull-to-refresh list and passes taps on them to the
 * hosting activity. onCreate registers the broadcast receiver and reads the two flags.
 * onCreateView then binds the views, sends a "per_get_msg" local broadcast and starts a
 * MessageService request, and subscribes to EventBus. A matching MessageResultEvent goes to
 * MessageService.handleResult or ends the refresh, and a "per_return_msg" broadcast carries the
 * list into the adapter. The fragmentTag survives state saves. It tags requests so onDestroy can
 * cancel them, and it marks this instance's own count broadcasts so this instance can skip them.
 */
package com.bravano.vvportal.personal;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.MessageListAdapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.ListItemAnimator;

import network.ServerApi;

import base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import callback.ReturnCallback;

import com.publish.aUmMu82.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.activity.GestureActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.MessageHolder;
import com.bravano.vvportal.vip.VIPFragment;

import updater.ShelfUpdater;

import java.util.ArrayList;

import log.LogUtil;

import model.BookEvent;
import model.BookItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.MessageService;
import service.MessageResultEvent;
import manager.ShelfManager;

import util.ShelfTracker;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Hosts the message list. It loads messages through MessageService with request code 81, listens
 * for app broadcasts that change the list, and keeps other instances in step when an unread
 * message is deleted.
 */
public class PersonalMessageFragment extends BaseFragment implements MessageHolder.Listener, NoPurchaseHolder.Listener {
    private BaseActivity activity;
    private View rootView;
    private RecyclerView messageList;
    private TouchHelperView touchLayer;
    private PopupFragmentTitle titleBar;
    private SmartRefreshLayout refreshLayout;
    private MessageListAdapter messageAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * When true, a payment or activation result closes this fragment and reloads the HostActivity;
     * when false it only asks ShelfTracker for a personal-page refresh.
     */
    private boolean independent;
    /**
     * When true, the first load bypasses the cache: onCreateView passes !forceGetData as useCache.
     */
    private boolean forceGetData;
    /**
     * Identifies this instance in request tags and in "decrease_msg_count" broadcasts; it must
     * stay stable across recreation, which onSaveInstanceState ensures.
     */
    private String fragmentTag;
    /**
     * Lives from onCreate to onDestroy, which is longer than the view, so broadcasts can arrive
     * before onCreateView or after onDestroyView.
     */
    private MessageReceiver messageReceiver;
    private ReturnCallback backListener;

    public static PersonalMessageFragment newInstance(boolean independent, boolean forceGetData) {
        PersonalMessageFragment fragment = new PersonalMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INDEPENDENT", independent);
        bundle.putBoolean("KEY_WHETHER_FORCE_GET_DATA", forceGetData);
        // These keys are read back in onCreate, so the names must stay in step.
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restored state reuses the saved tag; a fresh start builds one from the class name plus the
     * current time in milliseconds, so instances made at different moments get different tags.
     */
    private void initFragmentTag(Bundle bundle) {
        fragmentTag = bundle != null
                ? bundle.getString("KEY_FRAG_VOLLEY_TAG")
                : getClass().getSimpleName() + System.currentTimeMillis();
    }

    /**
     * Returning true marks every touch on the root as handled, so it does not fall through to
     * views behind this fragment.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Sent only when a success broadcast brings a non-empty list.
     */
    private void sendMessageCountChanged() {
        Intent intent = new Intent("get_msg_count");
        ShelfTracker.sendBroadcast(intent);
    }

    /**
     * Runs on the application executor; a server failure is only logged, and the row is already
     * gone locally.
     */
    private static void deleteMessage(BookEvent event) {
        try {
            ServerApi.deleteMessage(event.id);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    private void setupViews() {
        titleBar.setPTFReturnCallback(this::dismissListener);
        titleBar.applyStyle(activity instanceof MicroLibActivity, activity.getTitleStyle());
        messageList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new MessageListAdapter(getActivity(), this, this);
        messageList.setItemAnimator(new ListItemAnimator());
        messageList.setAdapter(messageAdapter);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    // Stores the last fully visible row so onPerReturnMsg can scroll back to it
                    // after the whole list is replaced.
                    int position = layoutManager.findLastCompletelyVisibleItemPosition();
                    setLastVisiblePosition(position);
                }
            }
        });
        touchLayer.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onTouchStart() {
                // The cast requires that any activity reporting touch as enabled is a
                // GestureActivity.
                if (activity.isTouchEnabled()) {
                    ((GestureActivity) activity).handleTouchStart();
                }
            }

            @Override
            public void onTouchEnd() {
                if (activity.isTouchEnabled()) {
                    ((GestureActivity) activity).handleTouchEnd();
                }
            }
        });
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        getMessageData(false, true);
    }

    private void handlePayBack() {
        // An independent fragment hosted outside a HostActivity does nothing here.
        if (independent) {
            if (activity instanceof HostActivity) {
                dismissListener();
                HostActivity host = (HostActivity) activity;
                // The first argument is true only when the host has not loaded its data yet.
                host.reloadData(!host.isDataLoaded(), false, false, false);
            }
        } else {
            ShelfTracker.notifyPersonalRefresh(false);
        }
    }

    private void dismissListener() {
        if (backListener != null) {
            backListener.onReturn();
        }
    }

    @Override
    public int getRootHeight() {
        return rootView.getHeight();
    }

    public void setBackListener(ReturnCallback backListener) {
        this.backListener = backListener;
    }

    /**
     * Sent before the row is removed. Other instances drop the same position, and the sender skips
     * it because the tag matches its own.
     */
    private void broadcastDecreaseMsgCount(int position) {
        Intent intent = new Intent("decrease_msg_count");
        intent.putExtra("MESSAGE_FRAGMENT_TAG", fragmentTag);
        intent.putExtra("MESSAGE_FRAGMENT_POSITION", position);
        ShelfTracker.sendBroadcast(intent);
    }

    private void requestMessages() {
        Intent intent = new Intent("per_get_msg");
        // False means the reply scrolls only if restorePosition is set.
        intent.putExtra("WHETHER_SCROLL_RV", false);
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    /**
     * Always stops the refresh indicator; the network error shows only when asked for.
     */
    private void onLoadFailed(boolean showError) {
        finishRefresh();
        if (showError) {
            activity.showNetworkError();
        }
    }

    /**
     * With no user or no network this only stops the refresh. The error shows only when
     * showError is true: a pull-to-refresh offline shows it, the initial load offline does not.
     */
    private void getMessageData(boolean useCache, boolean showError) {
        if (BaseApplication.instance.getUser() != null) {
            int accessUserId = BaseApplication.instance.getUser().id;
            int schoolId = BaseApplication.instance.getUser().schoolId;

            if (ServerApi.isNetworkAvailable()) {
                // Code 81 must match the filter in onGetMessage, or the result is ignored.
                // fragmentTag is passed as the request tag, which lets onDestroy cancel it.
                MessageService.sendRequest(useCache, accessUserId, fragmentTag, showError,
                        81, true, schoolId);
                return;
            }
        }
        // Reached only when there is no user or no network.
        onLoadFailed(showError);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        // The tag must exist before getMessageData sends a request under it, and setupViews must
        // create the adapter before any reply can call setMessages.
        initFragmentTag(savedInstanceState);
        bindViews(rootView);
        setupViews();
        requestMessages();
        // The initial load reads the cache unless forceGetData is set, and it never shows a
        // network error.
        getMessageData(!forceGetData, false);
        rootView.setOnTouchListener((v, event) -> consumeTouch(v, event));
        // Paired with the unregister in onDestroyView, so each new view registers once.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.srl_message);
        messageList = view.findViewById(R.id.rv_message);
        titleBar = view.findViewById(R.id.pft_message);
        touchLayer = view.findViewById(R.id.touch_layer_message);
    }

    private void showActivateError(Intent intent) {
        // Code 1215 shows no toast. Any other unmatched code, including a missing extra read as 0,
        // shows the generic message.
        int apiResult = intent.getIntExtra("API_RESULT", 0);
        if (apiResult == 4005) {
            activity.showToast(R.string.sts_13027);
        } else if (apiResult == 5002) {
            activity.showToast(R.string.sts_16008);
        } else if (apiResult == 1215) {
            return;
        } else {
            activity.showToast(R.string.sts_16007);
        }
    }

    private void onDecreaseMsgCount(Intent intent) {
        String fromTag = intent.getStringExtra("MESSAGE_FRAGMENT_TAG");
        int position = intent.getIntExtra("MESSAGE_FRAGMENT_POSITION", -1);
        // The sender already removed its row, so an intent carrying this fragment's own tag is
        // skipped; a missing position (-1) is also ignored.
        if (!TextUtils.equals(fromTag, fragmentTag)) {
            if (position != -1) {
                messageAdapter.removeItem(position);
            }
        }
    }

    private void onPerReturnMsg(Intent intent) {
        // The adapter gets the whole list at once; a null extra leaves the current list in place,
        // though the refresh still ends.
        ArrayList messages = (ArrayList) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        boolean whetherScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        finishRefresh();
        if (messages != null) {
            messageAdapter.setMessages(messages);
            if (whetherScroll || restorePosition) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                // Puts the saved position at the top, offset 0.
                layoutManager.scrollToPositionWithOffset(getLastVisiblePosition(), 0);
            }
        }
    }

    private void onPersonalMessageSuccess(Intent intent) {
        ArrayList messages = (ArrayList) intent.getSerializableExtra("KEY_WORKER_DATA");
        // Only a non-empty result announces a count change, but a list request follows either way.
        if (!messages.isEmpty()) {
            sendMessageCountChanged();
        }
        requestMessages();
    }

    private void registerReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("personal_message_message_success");
        filter.addAction("personal_message_message_fail");
        filter.addAction("per_return_msg");
        filter.addAction("activate_fail");
        filter.addAction("activate_success");
        filter.addAction("update_item_success");
        filter.addAction("update_item_list_success");
        filter.addAction("book_pay_success");
        filter.addAction("series_pay_success");
        filter.addAction("has_got_purchase");
        filter.addAction("decrease_msg_count");
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        // Registered through ShelfTracker rather than tied to the view lifecycle; onDestroy
        // unregisters it.
        ShelfTracker.registerReceiver(messageReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so the detached fragment holds no reference to the activity.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onQuestionClick(BookEvent event) {
        // Content must be "<type>&qiuheti&<help>". For example, "3&qiuheti&abc" gives type 3 and
        // help "abc", with the id parsed from targetId. "3&qiuheti&" splits to one part because
        // trailing empty strings are dropped, so it returns. Non-numeric parts are logged and
        // ignored.
        String[] parts = event.content.split("&qiuheti&");
        if (parts.length != 2) return;
        try {
            if (TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) return;
            int quesType = Integer.parseInt(parts[0]);
            String quesHelp = parts[1];
            int quesId = Integer.parseInt(event.targetId);
            activity.openQuestion(quesHelp, quesId, quesType);
        } catch (NumberFormatException e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onLinkClick(BookEvent event) {
        activity.openLink(event.targetId);
    }

    @Override
    public void onVipClick() {
        VIPFragment.showVip(activity.getSupportFragmentManager());
    }

    @Override
    public void onDetailClick(BookEvent event) {
        activity.showDetailPage();
    }

    @Override
    public void onBookClick(BookEvent event) {
        // Only a HostActivity opens the book and adds it to the shelf; other hosts ignore the tap.
        if (activity instanceof HostActivity) {
            HostActivity host = (HostActivity) activity;
            host.openBook(event.item.id, event.item.getItemType());

            int accessUserId = BaseApplication.instance.getUser().id;
            ShelfUpdater.addToShelf(accessUserId, event.item.id, 2, event.item.groupId, event.item.groupKey,
                    event.item.itemKey, null);
        }
    }

    @Override
    public void onBookItemClick(BookEvent event) {
        BookItem book = (BookItem) event.item;
        ShelfManager.getInstance().openBookItem(activity, book);
    }

    @Override
    public void onItemClick(BookEvent event) {
        // With a network but no item, the tap does nothing.
        if (ServerApi.isNetworkAvailable()) {
            if (event.item != null) {
                activity.openItem(event.item, "");
            }
        } else {
            activity.showNetworkError();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by initFragmentTag, so the recreated fragment keeps recognising its own
        // broadcasts.
        outState.putString("KEY_FRAG_VOLLEY_TAG", fragmentTag);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Cancels requests sent under fragmentTag and stops receiving broadcasts registered in onCreate.
        BaseApplication.instance.cancelRequests(fragmentTag);
        ShelfTracker.unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        Bundle args = getArguments();
        if (args != null) {
            this.independent = args.getBoolean("KEY_INDEPENDENT");
            this.forceGetData = args.getBoolean("KEY_WHETHER_FORCE_GET_DATA");
        }
    }

    @Override
    public void onMessageDelete(final int position, final BookEvent event) {
        // Without a logged-in user the row stays and nothing is deleted.
        if (BaseApplication.instance.getUser() == null) return;

        // The local store is updated at once and the server call runs off the main thread.
        ShelfUpdater.deleteMessage(event.id, BaseApplication.instance.getUser().id);
        BaseApplication.instance.executor.execute(() -> deleteMessage(event));

        // Only unread messages change the count, so only they notify other instances.
        if (event.unreadState == 1) {
            broadcastDecreaseMsgCount(position);
        }

        messageAdapter.removeItem(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageResultEvent event) {
        // EventBus delivers every MessageResultEvent to all subscribers, so events for other
        // request codes are dropped here.
        if (event.requestCode != 81) return;
        if (event.success) {
            MessageService.handleResult(event.response, event.requestCode, event.requestTag, event.requestArg,
                    event.requestExtra);
        } else {
            onLoadFailed(event.showError);
        }
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "update_item_success":
                case "update_item_list_success":
                    // Without the flag, both update actions fall through to requestMessages below.
                    if (intent.getBooleanExtra("UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW", false)) {
                        return;
                    }
                case "has_got_purchase":
                case "global_login_notify":
                case "logout_success":
                    requestMessages();
                    break;
                case "book_pay_success":
                case "series_pay_success":
                    handlePayBack();
                    break;
                case "activate_success":
                    // Shows a toast, then takes the same path as a payment.
                    activity.showToast(R.string.sts_16005);
                    handlePayBack();
                    break;
                case "per_return_msg":
                    onPerReturnMsg(intent);
                    break;
                case "personal_message_message_success":
                    onPersonalMessageSuccess(intent);
                    break;
                case "personal_message_message_fail":
                    onLoadFailed(true);
                    break;
                case "activate_fail":
                    showActivateError(intent);
                    break;
                case "decrease_msg_count":
                    onDecreaseMsgCount(intent);
                    break;
            }
        }
    }
}
