package callback;

/**
 * What the host asks of the bookshelf page.
 */
public interface BookshelfCallback {
    void cancelRequests();

    void onRefreshState(boolean requestLatest, int contentId, boolean needIconRefresh);
}
