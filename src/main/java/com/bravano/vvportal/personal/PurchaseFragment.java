/*
 * Shows the signed-in user's purchased books in a pull-to-refresh grid, and turns a tap on an item
 * into opening, paying for, or adding that book. Loading has two stages. loadPurchases checks the
 * network and the user, then hands requestPurchaseList to the application executor, which asks the
 * server for the list unless the cache may be used and is still current. Results come back as
 * local broadcasts: PurchaseReceiver turns update actions into a "per_get_purchase" refresh
 * broadcast, and onReturnPurchase puts the list carried by "per_return_purchase" into the adapter.
 * hostActivity is set on attach and cleared on detach, and most handlers call into it.
 */
package com.bravano.vvportal.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import device.DeviceUtils;

import listing.BaseListFragment;

import com.publish.aUmMu82.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.ReaderActivity;
import com.bravano.vvportal.activity.ShopHost;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.PurchaseBookHolder;

import util.LayoutCalculator;
import common.FeatureFlags;

import callback.ReturnCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import animator.BookItemAnimator;

import app.adapter.PurchaseBookAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import payevent.PaySuccessEvent;

import purchase.PurchaseEvent;

import model.BookItem;
import model.BookState;
import model.PurchaseItem;

import reader.OpenBookEvent;
import event.ViewerQuitEvent;

import service.ActionLogger;
import manager.ShelfManager;

import util.ShelfTracker;

import network.ApiCallback;
import network.ServerApi;

import log.LogUtil;

import database.DbManager;
import database.DbSession;

public class PurchaseFragment extends BaseListFragment implements
        PurchaseBookHolder.Listener, NoPurchaseHolder.Listener {

    /**
     * Number of grid columns, also used as the width of a full-row item: 1 on phones, 2 on tablets
     * in portrait, 3 on tablets in landscape.
     */
    private int spanCount;
    private GridLayoutManager layoutManager;

    private PopupFragmentTitle titleBar;
    private TouchHelperView touchHelperView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PurchaseBookAdapter adapter;

    private ReturnCallback returnCallback;

    private HostActivity hostActivity;
    /**
     * Set once in onCreate. It goes to getPurchaseList, and onDestroy passes it to cancelRequests.
     */
    private String requestTag;

    /**
     * 进入我的购买时是否强制刷新数据
     */
    private boolean forceGetData;
    /**
     * Lives from onCreate to onDestroy, so it outlasts any one view created by onCreateView.
     */
    private PurchaseReceiver purchaseReceiver;

    private View rootView;

    /**
     * titleBar右上 == 是否返回
     */
    private void onPtfReturn() {
        if (returnCallback != null) {
            returnCallback.onReturn();
        }
    }

    /**
     * RefreshListener
     */
    private void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // A pull refresh passes useCache false, so the server is always asked. fromPullUpdate true
        // makes any failure show the network error.
        loadPurchases(false, true);
    }


    /**
     * The flag is stored under "WHETHER_FORCE_GET_DATA" and read back from the same key in onCreate. It
     * defaults to false.
     */
    public static PurchaseFragment newInstance(boolean forceGetData) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle args = new Bundle();
        args.putBoolean("WHETHER_FORCE_GET_DATA", forceGetData);
        fragment.setArguments(args);
        return fragment;
    }

    public PurchaseFragment() {
    }

    private void readArguments(Bundle savedInstanceState) {
    }

    /**
     * 下拉刷新结束
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * 初始化界面的一些判断逻辑
     */
    private void initView() {
        // The title style depends on whether the host is a MicroLibActivity, plus the host's own
        // title style.
        titleBar.applyStyle(hostActivity instanceof MicroLibActivity, hostActivity.getTitleStyle());

        touchHelperView.setCallback(new TouchHelperView.Callback() {

            @Override
            public void onTouchStart() {
                // The casts depend on isReader() being true only when the host really is a
                // ReaderActivity. Otherwise they throw ClassCastException.
                if (hostActivity.isReader()) {
                    ((ReaderActivity) hostActivity).handlePrimaryTouch();
                }
            }

            @Override
            public void onTouchEnd() {
                if (hostActivity.isReader()) {
                    ((ReaderActivity) hostActivity).handleSecondaryTouch();
                }
            }
        });
        titleBar.setPTFReturnCallback(this::onPtfReturn);

        // Example: a tablet in landscape gives isTablet true and isLandscape true, so 3 columns. A
        // phone gets 1 column whatever its orientation.
        spanCount = (!DeviceUtils.isTablet()) ? 1 : DeviceUtils.isLandscape() ? 3 : 2;

        adapter = new PurchaseBookAdapter(hostActivity, this, this, hostActivity.hasOpenButton(), hostActivity.hasEbookPrice());
        recyclerView.setItemAnimator(new BookItemAnimator());

        layoutManager = new GridLayoutManager(hostActivity, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 0 fill a whole row and every other type fills one cell. With
                // spanCount 3, a type-0 item takes 3 columns.
                if (adapter.getItemViewType(position) == 0)
                    return spanCount;
                else
                    return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Only pull-down refresh is offered. There is no load-more at the bottom.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager != null) {
                    // Returns RecyclerView.NO_POSITION (-1) when no item is fully visible. The
                    // stored value is what onReturnPurchase later scrolls back to.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    setLastVisiblePosition(lastVisibleItem);
                }
            }
        });
    }

    /**
     * 加载购买列表
     *
     * @param useCache       是否使用缓存
     * @param fromPullUpdate 是否是下拉刷新
     */
    private void loadPurchases(boolean useCache, boolean fromPullUpdate) {
        // With no network or no user, the spinner stops at once and no request is made. Only a
        // pull refresh also shows the network error.
        if (!ServerApi.isNetworkAvailable() || BaseApplication.instance.getUser() == null) {
            onLoadFinished(fromPullUpdate);
            return;
        }

        // Read on the calling thread before the hand-off. It is used only for the request log.
        int userId = BaseApplication.instance.getUser().id;
        // The forced flag from the arguments overrides the cache only once and is then cleared.
        // Example: with newInstance(true), the first load(true, false) gets allowCache false, and
        // any later load(true, …) gets true.
        boolean allowCache = (useCache && !forceGetData);
        forceGetData = false;
        // The request runs off the main thread. The lambda captures copies of allowCache, userId
        // and fromPullUpdate, so later field changes don't affect it.
        BaseApplication.instance.executor.execute(() -> requestPurchaseList(allowCache, userId, fromPullUpdate));
    }

    /**
     * 加载完成
     */
    private void onLoadFinished(boolean fromPullUpdate) {
        //停止动画,回收显示历史数据
        finishRefresh();

        if (fromPullUpdate) {
            hostActivity.showNetworkError();
        }
    }

    /**
     * 请求购买列表
     *
     * @param useCache       是否使用缓存
     * @param userId         用户id
     * @param fromPullUpdate 是否下拉刷新
     */
    private void requestPurchaseList(boolean useCache, final int userId, final boolean fromPullUpdate) {
        // The session is opened only so needsUpdate can check cache freshness. The finally block
        // closes it on every path, including when an exception is thrown.
        DbSession session = DbManager.getInstance().openDatabase();

        try {
            // If caching is allowed and the purchase cache does not need updating, nothing is
            // requested here.
            if (!useCache || ServerApi.needsUpdate(session, ServerApi.KIND_PURCHASE)) {
                ServerApi.getPurchaseList(requestTag, new ApiCallback() {
                    @Override
                    public void onRequest(String baseUrl, Map<String, String> map) {
                        // Each outgoing request is logged with the user id and URL under action
                        // code 82.
                        ActionLogger.log(82, userId, baseUrl);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed request stops the spinner. For a pull refresh it also shows the
                        // network error.
                        onLoadFinished(fromPullUpdate);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.logException(e);

            if (null != hostActivity) {
                // An exception while setting up the request is always handled as a pull-refresh
                // failure, so even the first load shows the network error. It is posted to the UI
                // thread, and only while a host is still attached.
                hostActivity.runOnUiThread(() -> onLoadError());
            }
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 刷新购买列表
     */
    private void sendPurchaseRefresh(boolean needScrollToTop) {
        // Asks for the list to be sent back. The same "WHETHER_SCROLL_RV" flag is read again in
        // onReturnPurchase.
        Intent i = new Intent("per_get_purchase");
        i.putExtra("WHETHER_SCROLL_RV", needScrollToTop);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(i);
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.srl_purchase);
        recyclerView = view.findViewById(R.id.rv_purchase);
        titleBar = view.findViewById(R.id.pft_purchase);
        touchHelperView = view.findViewById(R.id.touch_layer_purchase);
    }

    /**
     * 代理method
     */
    private void onReturnPurchase(Intent intent) {
        //停止动画,回收显示历史数据
        finishRefresh();
        //adapter刷新
        Serializable dataExtra = intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        // Unchecked cast. The sender must put an ArrayList of PurchaseItem under
        // "KEY_DATA_FRAG_DATA".
        ArrayList<PurchaseItem> pis = (ArrayList<PurchaseItem>) dataExtra;
        boolean needScrollToTop = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        adapter.setBooks(pis);
        // Scrolls to the position saved by the scroll listener when the broadcast asks for it or
        // restorePosition is set.
        if (needScrollToTop || restorePosition) {
            recyclerView.scrollToPosition(getLastVisiblePosition());
        }
    }

    @Override
    public int getRootHeight() {
        // rootView exists only after onCreateView. Before layout, getHeight returns 0.
        return rootView.getHeight();
    }

    /**
     * Item点击
     *
     * @param v              view
     * @param purchaseItem 实体
     * @param i              index
     */
    @Override
    public void onItemClick(View v, PurchaseItem purchaseItem, int i) {
        // Expired items ignore taps. Otherwise the first state that matches wins, in this order:
        // added, needs payment, detail.
        if (!purchaseItem.isExpired()) {
            if (purchaseItem.isAdded()) {
                onItemClickAction(purchaseItem);
            }
            else if (purchaseItem.needsPayment()) {
                onItemPayAction(purchaseItem);
            }
            else if (purchaseItem.isDetail()) {
                onItemDetailAction();
            }
        }
    }

    /**
     * The bus is registered in onCreateView and unregistered in onDestroyView, so these handlers
     * fire only while a view exists. They are delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        sendPurchaseRefresh(false);
    }

    /**
     * 阅读结束
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitViewer(ViewerQuitEvent event) {
        sendPurchaseRefresh(false);
    }

    /**
     * 立即购买按钮点击
     *
     * @param v              view
     * @param purchaseItem 实体
     * @param i              index
     */
    @Override
    public void onItemBuyClick(View v, PurchaseItem purchaseItem, int i) {
        // Hands the item's id, name, price and cover to the host's purchase screen.
        hostActivity.openPurchase(purchaseItem.bookId, purchaseItem.bookName, purchaseItem.price, purchaseItem.cover);
    }

    /**
     * 点击item的action
     */
    private void onItemClickAction(PurchaseItem pi) {
        //未添加到书架
        BookState bs = pi.book;

        // The item has no book state yet, so ShelfManager adds the book and then opens it in one
        // step.
        if (bs == null) {
            ShelfManager.getInstance().addAndOpen(hostActivity, pi.bookId, pi.bookType, pi.companyId, pi.companyIdentifier, pi.bookIdentifier);
        } else {
            // Precondition: a non-null pi.book must be a BookItem, or this cast throws
            // ClassCastException.
            BookItem bookItem = (BookItem) bs;

            onItemClickAction(pi, bookItem);
        }
    }

    private void onItemClickAction(PurchaseItem pi, BookItem bookItem) {
        // The branches are checked in this order: a book already on the shelf posts PurchaseEvent;
        // a course that is enabled and ready posts OpenBookEvent; any other book is opened by its
        // layout type.
        if (bookItem.isAddedToShelf()) {
            //已添加的书
            org.greenrobot.eventbus.EventBus.getDefault().post(new PurchaseEvent());
        }
        else if (FeatureFlags.isCourseEnabled() && bookItem.isCourse() && bookItem.isCourseReady()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new OpenBookEvent(bookItem));
        }
        //进入阅读器阅读
        else {
            // Type 2 opens through ShelfManager, type 1 shows the unsupported tip, and any other
            // value goes to hostActivity.openBook with an empty second argument.
            int bookType = LayoutCalculator.getType(bookItem);
            if (bookType == 2) {
                ShelfManager.getInstance().openBookItem(hostActivity, bookItem);
            } else if (bookType == 1) {
                hostActivity.showUnsupportedTip();
            } else {
                hostActivity.openBook(pi.book, "");
            }
        }
    }

    /**
     * 点击去购买的action
     */
    private void onItemPayAction(PurchaseItem pi) {
        // If the host does not implement ShopHost, the tap does nothing.
        if (hostActivity instanceof ShopHost) {
            ((ShopHost) hostActivity).openPayPage(pi.bookId, pi.payType);
        }
    }

    /**
     * 点击详情的action
     */
    private void onItemDetailAction() {
    }

    /**
     * An inner class, so it keeps a reference to the fragment and calls its methods directly.
     */
    class PurchaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Actions not listed here are ignored. The three update actions all lead to the
                // same refresh request, without scrolling.
                switch (action) {
                    case "update_item_success":
                    case "update_item_list_success":
                    case "has_got_purchase":
                        sendPurchaseRefresh(false);
                        break;
                    case "personal_buy_list_fail":
                        // A failed list load counts as a pull refresh, so the network error is
                        // shown.
                        onLoadFinished(true);
                        break;
                    case "per_return_purchase":
                        onReturnPurchase(intent);
                        break;
                }
            }

        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Registered in onCreate and unregistered in onDestroy. The actions here must match the switch in
        // PurchaseReceiver.
        purchaseReceiver = new PurchaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("personal_buy_list_fail");
        filter.addAction("per_return_purchase");
        filter.addAction("has_got_purchase");
        filter.addAction("update_item_success");
        filter.addAction("update_item_list_success");
        ShelfTracker.registerReceiver(purchaseReceiver, filter);
    }

    /**
     * 加载出错
     */
    private void onLoadError() {
        onLoadFinished(true);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host activity must be a HostActivity, or this cast throws ClassCastException.
        hostActivity = (HostActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared so nothing runs against a detached host. requestPurchaseList checks for null
        // before posting its error.
        hostActivity = null;
        super.onDetach();
    }

    /**
     * 设置返回事件
     */
    public void setReturnCallback(ReturnCallback returnCallback) {
        // Optional. onPtfReturn does nothing while it is null.
        this.returnCallback = returnCallback;
    }

    /**
     * ============================ 生命周期方法 START ============================
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The class name plus the current millis makes the tag unique per instance. onDestroy then
        // cancels only this fragment's requests.
        requestTag = getClass().getSimpleName() + System.currentTimeMillis();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // If the key is missing, no forced refresh is done.
            forceGetData = bundle.getBoolean("WHETHER_FORCE_GET_DATA", false);
        }

        // Registered before any view exists. onReturnPurchase can only work once initView has
        // created the adapter.
        registerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);


        // The order matters here: views must be bound before initView uses them, and initView must
        // create the adapter before either load can return data into it.
        readArguments(savedInstanceState);

        bindViews(rootView);

        initView();

        // Asks for the current list at once without scrolling. The load after it then checks the
        // server, using the cache unless forceGetData is set.
        sendPurchaseRefresh(false);

        loadPurchases(true, false);

        // Swallows every touch on the root, so touches don't pass through to views underneath the
        // fragment.
        rootView.setOnTouchListener((v, event) -> true);

        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels every request still pending with this fragment's tag, then stops listening for
        // broadcasts.
        BaseApplication.instance.cancelRequests(requestTag);
        ShelfTracker.unregisterReceiver(purchaseReceiver);

        super.onDestroy();
    }
    /**
     * ============================ 生命周期方法 END ============================
     */
}
