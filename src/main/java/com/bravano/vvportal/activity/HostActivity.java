package com.bravano.vvportal.activity;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.fragment.TitlePageFragment;
import com.publish.app.R;

import model.BookDetail;
import model.BookPage;
import model.BookState;

/**
 * Base of the activities that host the app's pages (shelf, personal centre, exam, reader).
 * A plain host has no menu, home, baby or micro-library mode; BookStoreActivity overrides what it has.
 */
public abstract class HostActivity extends BaseActivity {
    protected long lastBackTime;

    /** Back on a host's top page: closes the activity. */
    public void onTopPageBackPressed() {
        finish();
    }

    /** A book was chosen in a host page; hosts that list books override it. */
    protected void onSelectBook() {
    }

    protected void openBook(BookDetail book, BookPage page, boolean flag) {
        ReaderActivity.open(this, book.id, book.type, book.name);
    }

    public void openBook(int id, int itemType) {
        ReaderActivity.open(this, id, itemType, null);
    }

    public void openBook(BookState book, String from) {
        ReaderActivity.open(this, book.id, book.type, book.name);
    }

    public void onFeedbackClick() {
        PureWebActivity.openWebPage(this, BaseApplication.instance.config.feedbackUrl, "FRAG_FEEDBACK");
    }

    public void openPage(String url) {
        PureWebActivity.openWebPage(this, url, "FRAG_PAGE");
    }

    public void openUrl(String url) {
        PureWebActivity.openWebPage(this, url, "FRAG_URL");
    }

    public boolean checkLoggedIn() {
        return BaseApplication.instance.loggedIn;
    }

    public boolean isMenuMode() {
        return false;
    }

    public boolean isHomeShowing() {
        return false;
    }

    public boolean isMicroLibMode() {
        return false;
    }

    public boolean isReader() {
        return false;
    }

    public boolean isFragmentReady() {
        return !getSupportFragmentManager().isStateSaved();
    }

    public boolean isDataLoaded() {
        return true;
    }

    /** Reloads the host's data; a plain host holds none. */
    public void reloadData(boolean all, boolean shelf, boolean personal, boolean silent) {
    }

    public void refreshNavigation() {
    }

    public void refreshPages() {
    }

    /** The baby-stage home page is not part of this app. */
    public void refreshBabyInfo() {
    }

    public void switchBabyStage(boolean babyStage, boolean animate) {
    }

    public void showSyncError() {
        showToast(R.string.host_sync_error);
    }

    /** Purchase list: the open button and the e-book price are shown. */
    public boolean hasOpenButton() {
        return true;
    }

    public boolean hasEbookPrice() {
        return true;
    }

    public void showUnsupportedTip() {
        showToast(R.string.host_unsupported);
    }

    public void showBindAccount() {
        showPage(TitlePageFragment.newInstance(getString(R.string.host_bind_account)), "FRAG_BIND_ACCOUNT");
    }

    public void openVipPage() {
        showPage(TitlePageFragment.newInstance(getString(R.string.host_vip)), "FRAG_VIP");
    }

    public void openRecharge() {
        showPage(TitlePageFragment.newInstance(getString(R.string.host_recharge)), "FRAG_RECHARGE");
    }

    /** Billing stand-in: buying is an outside service; it answers "not paid". */
    public void openPurchase(int bookId, String bookName, String price, String cover) {
        showToast(R.string.host_not_paid);
    }
}
