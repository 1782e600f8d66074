/*
 * Shows the user's books as a grid shelf or, when a non-guest user is ready and logged in, as a
 * list of trainings, and keeps whichever list is showing current from local broadcasts and
 * event-bus events. learnMode comes from checkLearnMode and decides which list is visible and
 * which adapter is built, and most shelf paths do nothing in learn mode. Shelf lists arrive as a
 * ReturnDataEvent in handleReturnData, which fills the adapter and, 300 ms later, loads the header
 * cover from the first book. Download and purchase broadcasts update single items in the adapter
 * by id. lastRecordId, needReload and cachedBitmap together hold the cover state, and they survive
 * recreation through the saved bundle and the activity's data fragment.
 */
package com.bravano.vvportal.fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.publish.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.recyclerview.viewholder.BookViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.ShelfHeaderHolder;
import com.bravano.vvportal.training.LearnAdapter;
import com.bravano.vvportal.training.LearnViewModel;
import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;

import image.CoverPaths;
import image.ImageLoader;

import callback.BookshelfCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import model.BookDetail;
import model.BookItem;
import model.BookState;
import model.BookUpdateEvent;
import model.ShelfItem;

import base.BaseFragment;

import event.CourseViewerQuitEvent;
import event.LearnStateChangeEvent;
import event.ViewerQuitEvent;

import manager.BookChecker;
import manager.ShelfManager;

import util.CacheKeys;
import util.ShelfTracker;

import network.ServerApi;

import device.DeviceUtils;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unzip.BookZipErrorEvent;
import util.LayoutCalculator;
import animator.BookItemAnimator;
import app.adapter.BookShelfAdapter;
import base.BaseBookAdapter;
import shelf.ReturnDataEvent;
import storage.ShelfPersistence;

/**
 * Besides the item and header listeners, the overridden onRefreshState and cancelRequests at the
 * end are the entry points the host activity calls.
 */
public class BookshelfFragment extends BaseFragment implements BookViewHolder.BookViewHolderListener, ShelfHeaderHolder.ShelfHeaderListener, View.OnTouchListener, BookshelfCallback {
    @BindView(R.id.rv_book_shelf)
    RecyclerView rv;

    @BindView(R.id.btn_learn_page_scan)
    View btnLearnScan;
    @BindView(R.id.btn_learn_page_classroom)
    View btnLearnClass;
    @BindView(R.id.rv_book_shelf_learn)
    RecyclerView rvLearn;
    @BindView(R.id.group_book_shelf_learn)
    SmartRefreshLayout groupLearn;


    /**
     * Set in onCreateView and released in onDestroyView, which nulls every bound view.
     */
    private Unbinder unbinder;
    /**
     * Tags this fragment's network requests, so that cancelRequests and onDestroy cancel only
     * those requests.
     */
    private String volleyTag;
    private BookStoreActivity activity;
    private BookShelfAdapter adapter;
    private BookshelfReceiver receiver;
    /**
     * Id of the book whose cover is showing, or -1 when there is none; restoreState reads it back
     * from the bundle.
     */
    private int lastRecordId;
    /**
     * Column count chosen in initRecyclerViews; the span lookup also reads it so that a view of
     * type 0 fills a whole row.
     */
    private int spanCount;
    /**
     * When true, the next showCoverFromList loads the cover even if the first book's id equals
     * lastRecordId.
     */
    private boolean needReload;
    /**
     * False until the first onRefreshState call, which uses it to force one cover reload.
     */
    private boolean pageLoaded;
    /**
     * handler and messageHandler are passed to the shelf adapter; messageHandler sends its
     * messages to handleDownloadMessage.
     */
    private Handler handler;
    /**
     * Runs the delayed cover work; cancelRequests clears it without touching the other two
     * handlers.
     */
    private Handler delayHandler;
    private Handler messageHandler;
    /**
     * Last loaded cover; onSaveInstanceState hands it to the activity's data fragment so
     * restoreCover can show it again after recreation.
     */
    private Bitmap cachedBitmap;

    private boolean learnMode;
    private LearnViewModel viewModel;
    private LearnAdapter learnAdapter;

    /**
     * Sends each registered local broadcast to its handler; workerFlag is -1 when the intent has
     * no KEY_WORKER_FLAG extra.
     */
    class BookshelfReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int workerFlag = intent.getIntExtra("KEY_WORKER_FLAG", -1);

            if (action != null) {
                switch (action) {

                    case "bs_success":
                        onBookshelfSuccess(intent, workerFlag);
                        break;
                    case "bs_fail":
                        onBookshelfFail(workerFlag);
                        break;
                    case "download_wait":
                        onDownloadWait(intent);
                        break;
                    case "download_start":
                        onDownloadStart(intent);
                        break;
                    case "download_stop":
                    case "download_error":
                        onDownloadStopOrError(intent);
                        break;
                    case "download_update_progress":
                        onDownloadProgress(intent);
                        break;
                    case "download_ok":
                        onDownloadOk(intent);
                        break;
                    case "global_login_notify":
                        onLoginStateChanged();
                        break;
                    case "logout_success":
                        onLogout();
                        break;
                    case "book_pay_success":
                    case "series_pay_success":
                        // Both the id and the type must be present before the adapter is told;
                        // goods is null when the intent carries no such extra.
                        int detailItemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                        int detailItemType = intent.getIntExtra("KEY_DETAIL_ITEM_TYPE", -1);
                        BookUpdateEvent goods = (BookUpdateEvent) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
                        if (detailItemId != -1 && detailItemType != -1) {
                            onGoodsPaid(detailItemId, detailItemType, goods);
                        }
                        break;
                    // These actions only ask for fresh shelf data without forcing it, while
                    // clear_cache_success forces the request.
                    case "has_got_purchase":
                    case "update_item_success":
                    case "add_coll_to_bs":
                    case "rec_refresh_data_to_bs":
                    case "update_not_exist_item_success":
                        sendGetDataBroadcast(false);
                        break;
                    case "clear_cache_success":
                        sendGetDataBroadcast(true);
                        break;
                }
            }
        }
    }

    private void loadCover(BookItem bookItem) {
        if (bookItem == null) {
            adapter.setHeaderCover(null, false);
        }
        String path = CoverPaths.pathOf(bookItem);
        // The cache key is derived from the cover path. A successful load shows the bitmap and
        // keeps it, and an error or cancel clears the header image; each callback checks adapter
        // first.
        ImageLoader.load(path, CacheKeys.keyOf(path), true, null, 30, 4, null, new ImageLoader.LoadCallback() {
            @Override
            public void onPreload(Bitmap bitmap) {

            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // Kept so that onSaveInstanceState can pass the cover on to the next instance.
                cachedBitmap = bitmap;
                if (adapter != null) {
                    adapter.setHeaderCover(bitmap, false);
                }
            }

            @Override
            public void onError() {
                if (adapter != null) {
                    adapter.setHeaderCover(null, false);
                }
            }

            @Override
            public void onCancel() {
                if (adapter != null) {
                    adapter.setHeaderCover(null, false);
                }
            }
        });
    }

    /**
     * Refreshes the learn data without asking for the first page; outside learn mode it does
     * nothing.
     */
    private void reloadData() {
        loadLearnData(false);
    }

    private void loadLearnData(boolean firstPage) {
        if (!learnMode) return;
        // The refresh is started before observing, and the observer is tied to the view lifecycle,
        // so showLearnList runs for each training list published while the view exists.
        viewModel.refresh(firstPage);
        viewModel.getTrainings().observe(getViewLifecycleOwner(), this::showLearnList);
    }


    /**
     * When ServerApi.shouldSync is true, it first asks for the guest bookshelf and calls
     * reloadFromNetwork when that completes; otherwise it forces a data request straight away.
     */
    private void requestUpdate() {
        if (ServerApi.shouldSync()) {
            BookChecker.requestGuestBookshelf(volleyTag, this::reloadFromNetwork);
        } else {
            sendGetDataBroadcast(true);
        }
    }

    private void loadInBackground() {
        if (!learnMode) {
            // Runs on the application executor, off the calling thread, and is skipped in learn
            // mode.
            BaseApplication.instance.executor.execute(this::loadFromNetworkOrLocal);
        }
    }

    private void sendGetDataBroadcast(boolean forceRequest) {
        if (!learnMode) {
            // forceRequest travels as KEY_BS_UPDATE_FLAG; in learn mode no request is sent at all.
            Intent it = new Intent("BS_GET_DATA");
            it.putExtra("KEY_BS_UPDATE_FLAG", forceRequest);
            LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(it);
        }
    }

    /**
     * The download handlers map broadcasts to item states by download id: wait becomes pending,
     * start becomes downloading, stop or error becomes paused, ok becomes downloaded, and progress
     * updates the value. An id of -1 means the extra was missing, and the broadcast is ignored.
     */
    private void onDownloadOk(Intent intent) {
        if (adapter != null) {
            int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
            if (downloadId != -1) {
                adapter.setBookDownloaded(downloadId);
            }
        }
    }

    private void onDownloadWait(Intent intent) {
        if (adapter != null) {
            int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
            if (downloadId != -1) {
                adapter.setBookPending(downloadId);
            }
        }
    }

    private void onDownloadStart(Intent intent) {
        if (adapter != null) {
            int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
            if (downloadId != -1) {
                adapter.setBookDownloading(downloadId);
            }
        }
    }

    private void onDownloadStopOrError(Intent intent) {
        if (adapter != null) {
            int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
            if (downloadId != -1) {
                adapter.setBookPaused(downloadId);
            }
        }
    }

    /**
     * Works out the mode again and switches the layout before acting on it. Learn mode
     * reinitialises and loads the first page. Shelf mode clears the header and items and then asks
     * for data again. LearnStateChangeEvent also leads here.
     */
    private void onLoginStateChanged() {
        learnMode = checkLearnMode();
        updateLayoutMode();
        if (learnMode) {
            refreshLearn();
            loadLearnData(true);
        } else {
            showEmpty(true);
            adapter.clearAll();
            sendGetDataBroadcast(false);
        }
    }

    /**
     * Same as onLoginStateChanged, except that learn mode reloads without asking for the first
     * page.
     */
    private void onLogout() {
        learnMode = checkLearnMode();
        updateLayoutMode();
        if (learnMode) {
            refreshLearn();
            reloadData();
        } else {
            showEmpty(true);
            adapter.clearAll();
            sendGetDataBroadcast(false);
        }
    }

    /**
     * A message with what == 0 carries an adapter position in obj, and only that row is redrawn.
     * It returns false in every case, so the Handler's own handleMessage also runs.
     */
    private boolean handleDownloadMessage(Message msg) {
        if (learnMode) return false;
        if (adapter == null) return false;

        if (msg.what == 0) {
            int position = (int) msg.obj;
            adapter.notifyItemChanged(position);
        }
        return false;
    }

    private void onDownloadProgress(Intent intent) {
        if (adapter != null) {
            int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
            // Progress defaults to 0 when the extra is absent.
            int progress = intent.getIntExtra("KEY_DOWNLOAD_PROGRESS", 0);
            if (downloadId != -1) {
                adapter.updateProgress(downloadId, progress);
            }
        }
    }

    /**
     * Flag 73 retries through requestUpdate, 71 forces a data request, and 72, the delete flag,
     * shows the failure toast; any other flag is ignored.
     */
    private void onBookshelfFail(int workerFlag) {
        if (workerFlag == 73) {
            requestUpdate();
        } else if (workerFlag == 71) {
            sendGetDataBroadcast(true);
        } else if (workerFlag == 72) {
            activity.showToast(R.string.sts_19028);
        }
    }

    /**
     * 72 is the flag onItemDelete passes to deleteBookshelfItem. On success the item is removed
     * locally, and the cover is refreshed from the remaining list when takeBookOut returns one.
     */
    private void onBookshelfSuccess(Intent intent, int workerFlag) {
        if (workerFlag == 73) {
            // Flag 73 is handled here the same way as in onBookshelfFail.
            requestUpdate();
        } else if (workerFlag == 72) {
            activity.showToast(R.string.sts_19027);
            int itemID = intent.getIntExtra("KEY_BOOKSHELF_ITEM_ID", -1);
            int itemType = intent.getIntExtra("KEY_BOOKSHELF_TYPE", -1);
            if (itemID == -1 || itemType == -1) return;

            ArrayList<BookItem> items = adapter.takeBookOut(itemID, itemType);
            if (items != null) {
                showDelayed(items);
            }
        }
    }

    /**
     * Every action the receiver's switch handles is registered here. The receiver is registered in
     * onCreate and unregistered in onDestroy, so it also spans the times when there is no view.
     */
    private void registerReceiver() {
        receiver = new BookshelfReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("bs_success");
        filter.addAction("bs_fail");
        filter.addAction("download_wait");
        filter.addAction("download_start");
        filter.addAction("download_stop");
        filter.addAction("download_update_progress");
        filter.addAction("download_ok");
        filter.addAction("download_error");
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("has_got_purchase");
        filter.addAction("add_coll_to_bs");
        filter.addAction("rec_refresh_data_to_bs");
        filter.addAction("update_not_exist_item_success");
        filter.addAction("update_item_success");
        filter.addAction("clear_cache_success");
        filter.addAction("book_pay_success");
        filter.addAction("series_pay_success");

        ShelfTracker.registerReceiver(receiver, filter);
    }

    /**
     * Reinitialises the view model, but only in learn mode.
     */
    private void refreshLearn() {
        if (!learnMode) return;
        viewModel.initData();
    }

    /**
     * All three must hold: the user is not a guest, the user is ready, and the app is logged in.
     */
    private boolean checkLearnMode() {
        BaseApplication app = BaseApplication.instance;

        boolean loggedIn = app.loggedIn;
        return !app.getUser().isGuest() && BaseApplication.instance.getUser().isReady() && loggedIn;
    }

    /**
     * The cover always follows the first book. For example, if the first id is 12 and lastRecordId
     * is 12 while needReload is false, nothing happens; after showEmpty has set needReload, the
     * cover for 12 loads again. An empty list shows the empty header with a hint, and a first book
     * without a coverUrl shows it without one.
     */
    private void showCoverFromList(ArrayList<BookItem> bookItems) {
        if (bookItems == null || bookItems.isEmpty()) {
            showEmpty(true);
            return;
        }

        BookItem bookItem = bookItems.get(0);
        if (!needReload && lastRecordId == bookItem.id) {
            return;
        }

        if (TextUtils.isEmpty(bookItem.coverUrl)) {
            showEmpty(false);
            return;
        }

        needReload = false;
        lastRecordId = bookItem.id;
        loadCover(bookItem);
    }

    private void showBitmap(Bitmap bitmap) {
        adapter.setHeaderCover(bitmap, false);
    }

    /**
     * Notifies the activity that the shelf was synced, then forces a data request.
     */
    private void reloadFromNetwork() {
        activity.onShelfSynced();
        sendGetDataBroadcast(true);
    }

    /**
     * Runs on the executor. The sync path passes the adapter's current items, with requestUpdate
     * as its completion callback.
     */
    private void loadFromNetworkOrLocal() {
        if (ServerApi.shouldSync()) {
            BookChecker.requestBookshelf(volleyTag, this::requestUpdate, adapter.getItems());
        } else {
            requestUpdate();
        }
    }

    // Swallows touches on the root view.
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    public static BookshelfFragment newInstance() {
        return new BookshelfFragment();
    }

    /**
     * Grades are read from their current value. Trainings are set before grades.
     */
    private void showLearnList(List<UserGradeTrainingWithLessons> trainings) {
        groupLearn.finishRefresh();
        List<UserGradeWithTrainingsAndLessons> grades = viewModel.getGrades().getValue();
        learnAdapter.setNewData(trainings);
        learnAdapter.setGrades(grades);
    }

    /**
     * Resets the cover state so that the next list always reloads its cover; learn mode has no
     * shelf header, so it stops there.
     */
    private void showEmpty(boolean showHint) {
        lastRecordId = -1;
        needReload = true;
        cachedBitmap = null;
        if (learnMode) {
            return;
        }
        adapter.setHeaderCover(null, showHint);
    }

    /**
     * The adapter for the chosen mode must exist before callers use it. onLoginStateChanged and
     * onLogout call adapter.clearAll right after this, and that relies on initRecyclerViews
     * having created the shelf adapter.
     */
    private void updateLayoutMode() {
        if (learnMode) {
            groupLearn.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
            groupLearn.setEnableRefresh(true);
        } else {
            groupLearn.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            groupLearn.setEnableRefresh(false);
        }
        initRecyclerViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerViews() {
        // Load more is turned off in both modes. Each adapter is built at most once, so calling
        // this again on a mode switch only shows the existing one.
        groupLearn.setEnableLoadMore(false);
        if (learnMode) {
            if (learnAdapter != null) return;
            rvLearn.setHasFixedSize(true);
            rvLearn.setLayoutManager(new LinearLayoutManager(getContext()));
            learnAdapter = new LearnAdapter(null, getActivity(), true);
            rvLearn.setAdapter(learnAdapter);
            groupLearn.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // Pull-to-refresh reloads the first page of trainings.
                    viewModel.refresh(true);
                }
            });
            return;
        }
        if (adapter != null) return;
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new BookItemAnimator());
        adapter = new BookShelfAdapter(activity, handler, messageHandler, this, this);
        // For example, a phone gets 3 columns, a tablet 4 and a large tablet 6.
        spanCount = DeviceUtils.isTablet() ? (DeviceUtils.isLargeTablet() ? 6 : 4) : 3;
        GridLayoutManager glm = new GridLayoutManager(activity, spanCount);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes the whole row.
                return adapter.getItemViewType(position) == 0 ? spanCount : 1;
            }
        });
        rv.setLayoutManager(glm);

        rv.setAdapter(adapter);
        // Touches on the grid go to onTouch, which closes any open item menu.
        rv.setOnTouchListener(this);
    }

    @OnClick(R.id.btn_learn_page_classroom)
    public void onLearnClassClick() {
        activity.openClassroom();
    }

    @OnClick(R.id.btn_learn_page_scan)
    public void onLearnScanClick() {
        activity.openScan();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        BaseBookAdapter localAdapter = adapter;
        if (localAdapter == null) {
            return false;
        }
        return localAdapter.closeOpenedMenu();
    }

    @Override
    public void onItemDelete(View itemView, int position, ShelfItem item) {
        if (BaseApplication.instance.getUser() != null) {
            BookChecker.deleteBookshelfItem(72, item.book.id, item.type, BaseApplication.instance.getUser().id);
        }
    }

    @Override
    public void onItemOpen(View itemView, int position, ShelfItem item) {
        BookItem bookItem = (BookItem) item.book;
        int openType = LayoutCalculator.getType(bookItem);
        if (openType == 2) {
            ShelfManager.getInstance().openBookItem(activity, bookItem);
        } else if (openType == 1) {
            activity.showStore();
        } else {
            activity.openBookDetail(item.book, "");
        }
    }

    @Override
    public void onItemMenuClick(View menuView, int position, ShelfItem bookWrapper, int btnId) {
        switch (btnId) {
            case 3:
                activity.openBookDetail(bookWrapper.book, "");
                break;
            case 2:
                activity.showStore();
                break;
            case 4:
                ShelfPersistence.removeFromShelf(bookWrapper);
                break;
            default:
                ShelfPersistence.toggleTop(bookWrapper);
                break;
        }
    }

    @Override
    public void onItemAction(View actionView, int position, ShelfItem bookWrapper) {
        BookState book = bookWrapper.book;
        int bookId = book.id;
        activity.handleBookAction(bookId, book.isPaid());
        if (((BookDetail) bookWrapper.book).status != 0) {
            adapter.resetBookState(bookId);
        }
    }

    @Override
    public void onBookClick(BookItem bookItem) {
        int openType = LayoutCalculator.getType(bookItem);
        if (openType == 2) {
            ShelfManager.getInstance().openBookItem(activity, bookItem);
        } else if (openType == 1) {
            activity.showStore();
        } else {
            activity.openBookDetail(bookItem, "");
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setBookshelfFragment(this);
        onRefreshState(false, -1, false);
        FragmentActivity fragmentActivity = getActivity();
        Objects.requireNonNull(fragmentActivity);
        viewModel = new ViewModelProvider(fragmentActivity).get(LearnViewModel.class);
        reloadData();
    }

    /**
     * The volley tag is kept across recreation so cancelRequests still matches requests tagged by
     * the earlier instance. learnMode must be known here, because onCreateView relies on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance builds its tag from the class name and the current time.
        volleyTag = savedInstanceState == null ? getClass().getSimpleName() + System.currentTimeMillis() : savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        lastRecordId = -1;
        registerReceiver();
        restoreState(savedInstanceState);
        handler = new Handler();
        delayHandler = new Handler();
        messageHandler = new Handler(this::handleDownloadMessage);
        learnMode = checkLearnMode();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        unbinder = ButterKnife.bind(this, root);
        if (savedInstanceState != null) {
            restoreCover();
        }

        needReload = true;
        if (savedInstanceState == null) {
            sendGetDataBroadcast(false);
        }
        updateLayoutMode();
        root.setOnTouchListener((v, event) -> consumeTouch(v, event));
        return root;
    }

    private void restoreCover() {
        if (!learnMode) {
            Bitmap bitmap = activity.getDataFragment().getCoverBitmap();
            if (bitmap != null) {
                cachedBitmap = bitmap;
                delayHandler.post(() -> showBitmap(bitmap));
                activity.getDataFragment().clearCoverBitmap();
            }
        }
    }

    /**
     * getInt gives 0 when the key is absent.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        lastRecordId = savedInstanceState.getInt("KEY_LAST_RECORD");
    }

    /**
     * The bitmap is not written to the bundle; it goes to the activity's data fragment instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_LAST_RECORD", lastRecordId);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        if (cachedBitmap != null) {
            activity.getDataFragment().saveCoverBitmap(cachedBitmap);
        }
    }

    /**
     * Cancels this fragment's requests and any pending delayed cover load, but leaves the
     * adapter's handlers alone.
     */
    @Override
    public void cancelRequests() {
        BaseApplication.instance.cancelRequests(volleyTag);
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        BaseApplication.instance.cancelRequests(volleyTag);
        ShelfTracker.unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReturnData(ReturnDataEvent event) {
        if (adapter == null) return;
        ArrayList<ShelfItem> shelfItems = event.shelfItems;
        ArrayList<BookItem> bookItems = event.bookItems;
        adapter.setShelfData(shelfItems, bookItems);
        showDelayed(bookItems);
        adapter.closeOpenedMenu();
    }

    /**
     * Posting with a 300 ms delay lets cancelRequests and onDestroy drop the cover load while it
     * is still pending.
     */
    private void showDelayed(ArrayList<BookItem> items) {
        if (adapter != null) {
            delayHandler.postDelayed(() -> showCoverFromList(items), 300L);
        }
    }

    private void onGoodsPaid(int detailItemId, int detailItemType, BookUpdateEvent goods) {
        if (adapter != null) {
            adapter.notifyBookChanged(detailItemId, detailItemType, goods);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookZipError(BookZipErrorEvent event) {
        sendGetDataBroadcast(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitViewer(ViewerQuitEvent event) {
        onViewerQuit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseViewerQuit(CourseViewerQuitEvent event) {
        onViewerQuit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLearnStateChange(LearnStateChangeEvent event) {
        onLoginStateChanged();
    }

    /**
     * needReload makes the cover load again even when the first book is unchanged.
     */
    private void onViewerQuit() {
        needReload = true;
        sendGetDataBroadcast(false);
    }

    @Override
    public void onRefreshState(boolean requestLatest, int contentId, boolean needIconRefresh) {
        if (!pageLoaded) {
            needReload = true;
            pageLoaded = true;
        }
        if (!learnMode) {
            if (requestLatest && contentId != -1) {
                activity.handleBookAction(contentId, needIconRefresh);
            }

            loadInBackground();
        }
    }
}
