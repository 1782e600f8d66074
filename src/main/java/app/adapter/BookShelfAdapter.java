/*
 * Drives a shelf grid whose position 0 is a header row showing the books list, with position p ≥ 1
 * showing shelfItems.get(p - 1). Rows for single books record their positions in the base class
 * map, and rows for book sets record theirs in positionByBookId; findPosition picks the map by
 * item type. setShelfData and clearAll replace the lists, and takeBookOut removes rows, including
 * the books a set lists, while deleting their stored data on the shared executor. Each
 * download-state setter updates the book's own row at once and also queues refreshBookLayout on
 * the executor. That method recomputes the set cells that contain the book and posts each changed
 * position to uiHandler. The methods that touch the lists from either thread share the adapter's
 * lock through synchronized.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import storage.ShelfPersistence;

import com.publish.app.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.recyclerview.viewholder.BookViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.ShelfHeaderHolder;

import util.ItemTypeUtils;
import util.LayoutCalculator;
import record.ReadRecordManager;
import log.LogUtil;
import task.DownloadTask;
import task.TaskExecutor;
import base.BaseBookAdapter;
import updater.ShelfUpdater;
import model.BookDetail;
import model.BookItem;
import model.BookState;
import model.BookUpdateEvent;
import model.ShelfItem;
import manager.BookChecker;
import manager.ShelfManager;
import util.ShelfTracker;

import java.util.ArrayList;

/**
 * 书架适配器
 */
public class BookShelfAdapter extends BaseBookAdapter {
    /**
     * Row p (p ≥ 1) shows shelfItems.get(p - 1). This list is read under the adapter lock by both
     * the UI thread and refreshBookLayout.
     */
    private ArrayList<ShelfItem> shelfItems;
    /**
     * Handed to the header holder on each bind. It is replaced by setShelfData and pruned by id in
     * removeItem.
     */
    private ArrayList<BookItem> books;
    /**
     * Receives a message with what 0 and the adapter position as obj whenever a set cell's layout
     * pair changes. When it is null, no message is sent.
     */
    private final Handler uiHandler;
    /**
     * Holds the adapter positions of book-set rows, keyed by id, and is filled only in
     * onBindViewHolder. SparseIntArray.get returns 0 for a missing key, which is the header's
     * position, so every caller's "position > 0" test treats an unbound set as absent.
     */
    private SparseIntArray positionByBookId;
    private ShelfHeaderHolder.ShelfHeaderListener headerListener;
    /**
     * Points to the last header holder bound, or null until the header is first bound.
     */
    private ShelfHeaderHolder headerHolder;

    public BookShelfAdapter(Context context, Handler bottomHandler, Handler uiHandler, BookViewHolder.BookViewHolderListener bookLis, ShelfHeaderHolder.ShelfHeaderListener headerLis) {
        super(context, bottomHandler, bookLis);
        headerListener = headerLis;
        this.uiHandler = uiHandler;
        positionByBookId = new SparseIntArray();
        shelfItems = new ArrayList<>();
        books = new ArrayList<>();
    }

    private int findPosition(int id, int type) {
        if (ItemTypeUtils.isBook(type)) {
            // Returns NO_POSITION (-1) for a type that is neither a book nor a set, which every
            // caller rejects with its "> 0" check.
            return getPosition(id);
        } else if (ItemTypeUtils.isBookSet(type)) {
            return getPositionOf(id);
        }
        return RecyclerView.NO_POSITION;
    }

    // 获取指定ID的书籍的位置
    private int getPositionOf(int bookId) {
        return positionByBookId.get(bookId);
    }

    private void removeItem(ShelfItem item) {
        // Queues deletion of the stored data first, then drops the row, every books entry with the
        // same id, and the position entry. It does not notify; the caller does.
        deleteItemAsync(item);

        shelfItems.remove(item);
        // Walks backwards, so removing index i doesn't shift an unvisited entry into the slot just
        // checked.
        for (int i = books.size() - 1; i >= 0; i--) if (books.get(i).id == item.book.id) books.remove(i);

        if (ItemTypeUtils.isBook(item.type)) {
            removePosition(item.book.id);
            ShelfTracker.onBookRemoved(item.book.id);
        } else if (ItemTypeUtils.isBookSet(item.type)) {
            positionByBookId.delete(item.book.id);
            ShelfTracker.onSeriesRemoved(item.book.id);
        }
    }

    // 删除书籍相关数据
    private static void deleteBookData(ShelfItem shelfItem) {
        // Runs on the executor. The task taken here is handed to removeDownload and released in
        // the finally block, so the release happens even if a step throws.
        DownloadTask dlTask = TaskExecutor.getInstance().acquire();

        try {
            // The result of removeRecord is passed on to clearReadRecord, so that step knows
            // whether a record existed.
            boolean hadRecord = ReadRecordManager.getInstance().removeRecord(shelfItem);
            ShelfPersistence.save(shelfItem);
            ShelfManager.getInstance().removeShelfItem(shelfItem);
            ShelfManager.getInstance().removeDownload(dlTask, shelfItem);
            ShelfManager.getInstance().clearReadRecord(shelfItem, hadRecord);
            HLSDatabase.close();

            ShelfTracker.onItemDeleted();
        } finally {
            TaskExecutor.getInstance().release();
        }

    }

    private void syncItems(ArrayList<ShelfItem> newItems, ArrayList<ShelfItem> items) {
        try {
            // Any exception from reconciliation is printed and stops there, so it never leaves the
            // executor task.
            reconcileItems(newItems, items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor, holding the adapter's lock as the UI thread's list changes do. The
     * series cells that contain bookId keep their computed layout pair in downloadStatus and
     * downloadProgress.
     */
    private synchronized void refreshBookLayout(int bookId, int stripStatus) {
        try {
            for (int i = 0; i < shelfItems.size(); i++) {
                ShelfItem shelfItem = shelfItems.get(i);

                // Only set cells backed by a series are checked, and a cell is skipped unless its
                // ids list holds the book id as a string.
                if (ItemTypeUtils.isBookSet(shelfItem.type) && shelfItem.book.isSeries()) {
                    BookDetail bookDetail = (BookDetail) shelfItem.book;

                    if (!bookDetail.ids.contains(String.valueOf(bookId))) continue;

                    // A null result means no change for this cell. Otherwise index 0 becomes the
                    // cell's downloadStatus and index 1 its downloadProgress.
                    int[] newLayout = LayoutCalculator.calculateLayout(bookDetail, bookId, stripStatus, shelfItem.book.downloadStatus);
                    if (newLayout == null) continue;

                    int oldStatus = shelfItem.book.downloadStatus;
                    int oldProgress = shelfItem.book.downloadProgress;

                    shelfItem.book.downloadStatus = newLayout[0];
                    shelfItem.book.downloadProgress = newLayout[1];

                    int position = getPositionOf(shelfItem.book.id);
                    // The "> 0" check skips a set whose row was never bound, since the lookup
                    // returned 0. A message is posted only when the status or progress actually
                    // changed.
                    if (position > 0 && (oldStatus != newLayout[0] || oldProgress != newLayout[1])) {
                        if (uiHandler != null) {
                            Message msg = uiHandler.obtainMessage(0, position);
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private ArrayList<BookItem> removeAndListBooks(ShelfItem shelfItem) {
        // Any item whose type is not 1 is treated as a set: its book is cast to BookDetail, and
        // every single-book row named in its ids is removed too.
        if (shelfItem.type != 1) {
            ArrayList<String> bookIds = ((BookDetail) shelfItem.book).ids;
            if (!bookIds.isEmpty()) {
                removeItemsByIds(bookIds);
            }
        }
        ShelfTracker.onBooksChanged();
        // Returns the adapter's own live books list, not a copy.
        return books;
    }

    private void refreshLayoutAsync(int bookId, int stripStatus) {
        // stripStatus is chosen by the caller: updateProgress passes 0, setBookDownloading 1,
        // setBookPaused 2, setBookDownloaded 3 and setBookPending 4.
        BaseApplication.instance.executor.execute(() -> refreshBookLayout(bookId, stripStatus));
    }

    /**
     * 返回书架上的所有 item
     */
    public ArrayList<ShelfItem> getItems() {
        // Returns the live list, so changes made by the caller affect the rows without any
        // notification.
        return shelfItems;
    }

    private void updateItemState(ShelfItem oldItem, ShelfItem newItem) {
        // Uses shelfType for book items, and 3 for anything else. For example, a book moving from
        // shelfType 2 to 3 that is not a series gets marked; two sets both count as 3, so nothing
        // happens.
        int newShelfType = ItemTypeUtils.isBook(newItem.type) ? ((BookItem) newItem.book).shelfType : 3;
        int oldShelfType = ItemTypeUtils.isBook(oldItem.type) ? ((BookItem) oldItem.book).shelfType : 3;

        if (newShelfType != oldShelfType) {
            if (shouldMarkPending(newShelfType, newItem)) {
                markPending(newItem);
            }
        }
    }

    private void markPending(ShelfItem item) {
        BookState bookState = item.book;
        // Status 3 is left alone; any other status becomes 2 and is saved. No row is notified
        // here.
        if (bookState.downloadStatus != 3) {
            bookState.downloadStatus = 2;
            ShelfPersistence.save(item);
        }
    }

    private boolean shouldMarkPending(int newShelfType, ShelfItem newItem) {
        // Returns true for shelfType 3 on a non-series book, or for shelfType 2 while a reader
        // exists in mode 2.
        return (newShelfType == 3 && !newItem.book.isSeries())
                || (newShelfType == 2 && BaseApplication.instance.getReader() != null && BaseApplication.instance.getReader().mode == 2);
    }

    private void reconcileItems(ArrayList<ShelfItem> newItems, ArrayList<ShelfItem> existingItems) {
        // An empty or null new list returns early, so no existing item is compared or saved.
        if (newItems == null || newItems.isEmpty()) return;

        // Existing items that match nothing in the new list stay in this list and are saved below.
        // For example, existing [book 5, set 7] and new [book 5] leaves set 7 to be saved.
        ArrayList<ShelfItem> staleItems = new ArrayList<>(existingItems);

        for (int i = 0; i < existingItems.size(); i++) {
            ShelfItem existingItem = existingItems.get(i);

            for (ShelfItem shelfItem : newItems) {
                // 类型 + 书籍匹配，则更新属性
                if (shelfItem.type == existingItem.type && shelfItem.book.id == existingItem.book.id) {
                    updateItemState(existingItem, shelfItem);
                    staleItems.remove(existingItem);
                    break;
                }
            }
        }

        for (ShelfItem staleItem : staleItems) {
            ShelfPersistence.save(staleItem);
        }
    }

    // 从书架上移除指定的书籍
    private void removeItemsByIds(ArrayList<String> bookIds) {
        // Collects the matches first and removes them afterwards, because removeItem edits
        // shelfItems, and removing during this for-each loop would throw
        // ConcurrentModificationException.
        ArrayList<ShelfItem> itemsToDelete = new ArrayList<>();
        for (ShelfItem shelfItem : shelfItems) {
            if (ItemTypeUtils.isBook(shelfItem.type) && bookIds.contains(String.valueOf(shelfItem.book.id))) {
                itemsToDelete.add(shelfItem);
            }
        }
        // ShelfUpdater gets the whole batch before the rows are removed one by one.
        ShelfUpdater.removeBooks(itemsToDelete);

        for (ShelfItem item : itemsToDelete) {
            removeItem(item);
        }
    }

    private void deleteItemAsync(ShelfItem dataToDelete) {
        BaseApplication.instance.executor.execute(() -> deleteBookData(dataToDelete));
    }

    // 获取指定位置的 item
    private ShelfItem getItemAt(int position) {
        // Maps an adapter position past the header to a list index, so position 1 gives index 0
        // and position size()+1 gives null. Callers only pass positions above 0.
        int pos = position - 1;
        return pos < shelfItems.size() ? shelfItems.get(pos) : null;
    }

    // 同步书架数据
    public synchronized void setShelfData(ArrayList<ShelfItem> shelfItems, ArrayList<BookItem> books) {
        // A null books list keeps the current books, and a null shelfItems list keeps the current
        // rows.
        if (books != null) {
            this.books.clear();
            this.books.addAll(books);
        }

        if (shelfItems != null) {
            if (!shelfItems.isEmpty()) {
                // Reconciliation works on a snapshot of the old rows and on the incoming list,
                // whose items become the new rows below. Changes it makes therefore land on
                // displayed items without a notification.
                ArrayList<ShelfItem> oldItems = new ArrayList<>(this.shelfItems);
                BaseApplication.instance.executor.execute(() -> syncItems(shelfItems, oldItems));
            }

            // Both position maps are emptied, because indexes may shift; rows record their
            // positions again when they are next bound.
            clearPositions();

            this.shelfItems.clear();
            positionByBookId.clear();

            this.shelfItems.addAll(shelfItems);
        }

        // Always notifies a full change, even when both arguments are null.
        notifyDataSetChanged();
    }


    // 从书架上移除指定的元素并返回书籍列表
    public synchronized ArrayList<BookItem> takeBookOut(int id, int type) {
        ArrayList<BookItem> list = null;
        int position = findPosition(id, type);

        // Returns null when the id isn't on the shelf. The data set is redrawn in either case.
        if (position > 0) {
            ShelfItem item = getItemAt(position);
            if (item != null) {
                removeItem(item);
                // For a set, this also removes the single-book rows it lists and returns the live
                // books list.
                list = removeAndListBooks(item);
            }
        }

        notifyDataSetChanged();
        return list;
    }

    // 重置指定书籍的状态
    public void resetBookState(int id) {
        // Looks the id up as type 2 and casts the row's book to BookDetail.
        // ShelfUpdater.resetState runs even if no row is found.
        int position = findPosition(id, 2);
        if (position > 0) {
            ShelfItem shelfItem = getItemAt(position);
            if (shelfItem != null) {
                ((BookDetail) shelfItem.book).newCount = 0;
                notifyItemChanged(position);
            }
        }

        ShelfUpdater.resetState(id);
    }

    @Override
    public void resetItemFlag(int position) {
        // Takes an adapter position; getItemAt subtracts the header.
        ShelfItem item = getItemAt(position);
        if (item != null) {
            item.pending = false;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty shelf still has one row.
        return shelfItems.size() + 1;
    }

    /**
     * The update event is not read; the row, if present, is only redrawn.
     */
    public void notifyBookChanged(int id, int type, BookUpdateEvent updateEvent) {
        int position = findPosition(id, type);

        // update UI if book is present in shelf
        if (position > 0) {
            ShelfItem shelfItem = getItemAt(position);
            if (shelfItem == null) return;
            notifyItemChanged(position);
        }
    }

    public void updateProgress(int bookId, int progress) {
        // The set refresh is queued before the row lookup, so set cells are recomputed even if the
        // book has no row of its own.
        refreshLayoutAsync(bookId, 0);

        int position = getPosition(bookId);
        if (position > 0) {
            ShelfItem item = getItemAt(position);
            // Progress is applied only when BookChecker.canUpdateItem accepts the row, and the
            // status is then forced to 1.
            if (item != null && item.book.id == bookId && BookChecker.canUpdateItem(item)) {
                BookState bookState = item.book;
                bookState.downloadProgress = progress;

                if (bookState.downloadStatus != 1) {
                    bookState.downloadStatus = 1;
                }

                notifyItemChanged(position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 only for the header; onCreateViewHolder builds a ShelfHeaderHolder for 0 and a
        // BookViewHolder for anything else.
        return position == 0 ? 0 : 1;
    }

    @Override
    public synchronized void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShelfHeaderHolder) {
            ShelfHeaderHolder shelfHeaderHolder = (ShelfHeaderHolder) holder;
            shelfHeaderHolder.setBooks(books);
            // Kept so setHeaderCover can reach the header after it has been bound.
            headerHolder = shelfHeaderHolder;
        } else if (holder instanceof BookViewHolder) {
            // convert position to ordinal -1
            int ordinal = position - 1;

            ShelfItem shelfItem = shelfItems.get(ordinal);

            if (ItemTypeUtils.isBook(shelfItem.type)) {
                BookState bookState = shelfItem.book;
                // Books record their positions in the base class map and sets record theirs in
                // positionByBookId; the setters and findPosition read them back. The holder is
                // bound in mode 2.
                putPosition(bookState.id, position);
            } else if (ItemTypeUtils.isBookSet(shelfItem.type)) {
                positionByBookId.put(shelfItem.book.id, position);
            }

            BookViewHolder bookViewHolder = (BookViewHolder) holder;
            bookViewHolder.bind(shelfItem, position, 2);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.holder_book_shelf_header, parent, false);
            holder = new ShelfHeaderHolder(view, this);
            ((ShelfHeaderHolder) holder).setListener(headerListener);
        } else {
            View view = inflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
            holder = new BookViewHolder(view, this, handler, coverWidth, coverHeight, itemWidth, itemHeight);
            ((BookViewHolder) holder).setListener(bookListener);
        }
        return holder;
    }

    public void setHeaderCover(Bitmap cachedCover, boolean showHint) {
        // Does nothing until the header has been bound once.
        if (headerHolder != null) headerHolder.setCover(cachedCover, showHint);
    }

    public synchronized void clearAll() {
        // Clears both position maps along with the lists, so no stale position survives into the
        // next bind.
        clearPositions();
        shelfItems.clear();
        books.clear();
        positionByBookId.clear();

        notifyDataSetChanged();
    }

    public void setBookDownloaded(int bookId) {
        // Queues the set refresh with 3 and sets the book's own row to status 3, if it is bound
        // and still holds this id.
        refreshLayoutAsync(bookId, 3);

        int pos = getPosition(bookId);

        if (pos > 0) {
            ShelfItem shelfItem = getItemAt(pos);

            if (shelfItem != null && shelfItem.book.id == bookId) {
                shelfItem.book.downloadStatus = 3;
                notifyItemChanged(pos);
            }
        }
    }

    public void setBookDownloading(int bookId) {
        refreshLayoutAsync(bookId, 1);

        int pos = getPosition(bookId);

        if (pos > 0) {
            ShelfItem shelfItem = getItemAt(pos);

            if (shelfItem != null) {
                BookState bookState = shelfItem.book;
                if (bookState.id == bookId) {
                    if (bookState.downloadProgress == 0) {
                        bookState.downloadProgress = 3;
                    }
                    bookState.downloadStatus = 1;
                }
            }

            notifyItemChanged(pos);
        }
    }

    public void setBookPaused(int bookId) {
        refreshLayoutAsync(bookId, 2);

        int pos = getPosition(bookId);

        if (pos > 0) {
            ShelfItem shelfItem = getItemAt(pos);
            if (shelfItem != null && shelfItem.book.id == bookId) {
                shelfItem.book.downloadStatus = 2;
                notifyItemChanged(pos);
            }
        }
    }

    public void setBookPending(int bookId) {
        // Queues the set refresh with 4. Like setBookDownloading, a zero progress becomes 3, and
        // the status becomes 4.
        refreshLayoutAsync(bookId, 4);

        int pos = getPosition(bookId);
        if (pos > 0) {
            ShelfItem shelfItem = getItemAt(pos);

            if (shelfItem != null) {
                BookState bookState = shelfItem.book;
                if (bookState.id == bookId) {
                    if (bookState.downloadProgress == 0) {
                        bookState.downloadProgress = 3;
                    }
                    bookState.downloadStatus = 4;
                    notifyItemChanged(pos);
                }
            }
        }
    }
}
