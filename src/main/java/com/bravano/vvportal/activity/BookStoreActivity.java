package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.exam.invigilate.util.ExamInvigilateQRCodeActivity;
import com.bravano.vvportal.fragment.BookshelfFragment;
import com.bravano.vvportal.fragment.TitlePageFragment;
import com.bravano.vvportal.personal.PersonalFragment;
import com.publish.app.R;

import callback.PersonalActions;
import model.BookState;
import model.UserInfo;
import network.MessageService;
import util.ShelfTracker;

/**
 * The app's main screen: the bookshelf page and the personal centre page, switched by the two
 * buttons at the bottom. Pages the two open go into book_store_pages above them.
 */
public class BookStoreActivity extends HostActivity implements PersonalFragment.PersonalFragmentCallback, LoadingHost, ShopHost {
    private static final String TAG_SHELF = "frag_bookshelf";
    private static final String TAG_PERSONAL = "frag_personal";
    private static final String TAG_DATA = "data_fragment";
    private static final int REQUEST_SCAN = 1;

    private BookshelfFragment bookshelfFragment;
    private PersonalActions personalActions;
    private DataFragment dataFragment;
    private View loadingView;
    private boolean personalShowing;
    private int messageCount;
    private int serverCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        loadingView = findViewById(R.id.book_store_loading);
        findViewById(R.id.btn_book_store_shelf).setOnClickListener(v -> showShelf());
        findViewById(R.id.btn_book_store_personal).setOnClickListener(v -> showPersonal());

        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (DataFragment) fm.findFragmentByTag(TAG_DATA);
        if (dataFragment == null) {
            dataFragment = new DataFragment();
            fm.beginTransaction().add(dataFragment, TAG_DATA).commitNow();
        }
        // the loading view shown while a page opens goes once that page is up
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager m, Fragment f) {
                hideLoadingView();
            }
        }, false);
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.book_store_content, BookshelfFragment.newInstance(), TAG_SHELF).commit();
        } else {
            personalShowing = savedInstanceState.getBoolean("personal_showing");
            messageCount = savedInstanceState.getInt("message_count");
            serverCount = savedInstanceState.getInt("server_count");
        }
        refreshNavigation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("personal_showing", personalShowing);
        outState.putInt("message_count", messageCount);
        outState.putInt("server_count", serverCount);
    }

    @Override
    protected int getPageContainerId() {
        return R.id.book_store_pages;
    }

    private void showShelf() {
        switchTo(TAG_SHELF, TAG_PERSONAL);
    }

    private void showPersonal() {
        switchTo(TAG_PERSONAL, TAG_SHELF);
    }

    /** Shows the page with tag show (adding it the first time) and hides the other one. */
    private void switchTo(String show, String hide) {
        FragmentManager fm = getSupportFragmentManager();
        personalShowing = TAG_PERSONAL.equals(show);
        Fragment shown = fm.findFragmentByTag(show);
        Fragment hidden = fm.findFragmentByTag(hide);
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        if (hidden != null) ft.hide(hidden);
        if (shown == null) {
            ft.add(R.id.book_store_content, personalShowing ? PersonalFragment.newInstance() : BookshelfFragment.newInstance(), show);
        } else {
            ft.show(shown);
        }
        ft.commitNow();
        if (shown != null && personalShowing && personalActions != null) personalActions.onStartFragment();
        refreshNavigation();
    }

    @Override
    public boolean isHomeShowing() {
        return personalShowing;
    }

    @Override
    public void refreshNavigation() {
        findViewById(R.id.btn_book_store_shelf).setSelected(!personalShowing);
        findViewById(R.id.btn_book_store_personal).setSelected(personalShowing);
    }

    @Override
    public void refreshPages() {
        if (bookshelfFragment != null) bookshelfFragment.onRefreshState(false, -1, false);
    }

    @Override
    public void reloadData(boolean all, boolean shelf, boolean personal, boolean silent) {
        refreshPages();
        ShelfTracker.notifyPersonalRefresh(false);
    }

    @Override
    public void switchBabyStage(boolean babyStage, boolean animate) {
        showShelf();
    }

    // ---- BookshelfFragment's host ----

    public void setBookshelfFragment(BookshelfFragment fragment) {
        bookshelfFragment = fragment;
    }

    public DataFragment getDataFragment() {
        return dataFragment;
    }

    /** The shelf was fetched from the server: the unread count may have changed too. */
    public void onShelfSynced() {
        refreshMessageCount();
    }

    public void openClassroom() {
        showPage(TitlePageFragment.newInstance(getString(R.string.host_classroom)), "FRAG_CLASSROOM");
    }

    public void openScan() {
        startActivityForResult(new Intent(this, ExamInvigilateQRCodeActivity.class), REQUEST_SCAN);
    }

    public void showStore() {
        showPage(TitlePageFragment.newInstance(getString(R.string.host_store)), "FRAG_STORE");
    }

    public void openBookDetail(BookState book, String from) {
        showPage(TitlePageFragment.newInstance(getString(R.string.host_book_detail)), "FRAG_BOOK_DETAIL");
    }

    /** The row's action button: a paid book opens in the reader, an unpaid one goes to the pay page. */
    public void handleBookAction(int bookId, boolean paid) {
        if (paid) {
            openBook(bookId, 0);
        } else {
            openPayPage(bookId, 0);
        }
    }

    /** A scanned code (result code 2, text in "data") opens as a web page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == 2 && data != null && data.getStringExtra("data") != null) {
            openUrl(data.getStringExtra("data"));
        }
    }

    // ---- ShopHost: billing stand-in, answers "not paid" ----

    @Override
    public void openPayPage(int bookId, int payType) {
        showToast(R.string.host_not_paid);
    }

    // ---- LoadingHost ----

    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /** Back while the personal centre shows: it pops its own pages and counts them. */
    @Override
    public void onBackPressed() {
        PersonalFragment pf = (PersonalFragment) getSupportFragmentManager().findFragmentByTag(TAG_PERSONAL);
        if (personalShowing && pf != null && !pf.handleBackUserCancel()) return;
        super.onBackPressed();
    }

    // ---- PersonalFragment's host ----

    /** 0: nothing to bind, 1: the account can be bound, 2: an account is bound. */
    @Override
    public int getBindState() {
        UserInfo user = BaseApplication.instance.getUser();
        if (user.isGuest()) return 0;
        if (user.boundAccount != null && user.boundAccount.length() > 0) return 2;
        return user.canBindAccount() ? 1 : 0;
    }

    @Override
    public void openScanner() {
        openScan();
    }

    /** A new count from the server (MessageService request 83) replaces the saved one. */
    @Override
    public void refreshMessageCount() {
        if (MessageService.getUnreadCount() != serverCount) {
            serverCount = MessageService.getUnreadCount();
            messageCount = serverCount;
        }
        PersonalFragment pf = (PersonalFragment) getSupportFragmentManager().findFragmentByTag(TAG_PERSONAL);
        if (pf != null) pf.onMessageCountChanged(messageCount);
    }

    @Override
    public void saveMessageCount(int count) {
        messageCount = count;
    }

    @Override
    public void onSettingClosed() {
        hideLoadingView();
    }

    /** The micro library is not part of this app. */
    @Override
    public void startMicroLib() {
        showUnsupportedTip();
    }

    @Override
    public void onMicroLibReturn() {
        showShelf();
    }

    @Override
    public void setListener(PersonalActions listener) {
        personalActions = listener;
    }

    @Override
    public int getContainerId() {
        return R.id.book_store_pages;
    }

    @Override
    public void openBindPage() {
        showBindAccount();
    }

    @Override
    public void openUnbindPage() {
        showPage(TitlePageFragment.newInstance(getString(R.string.host_unbind_account)), "FRAG_UNBIND_ACCOUNT");
    }

    /** The stored shelf data is gone: the shelf reloads on this broadcast. */
    @Override
    public void onCacheCleared() {
        ShelfTracker.sendBroadcast(new Intent("clear_cache_success"));
    }
}
