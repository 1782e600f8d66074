/*
 * Exercises BookShelfAdapter in Robolectric with real view holders created and bound the way a
 * RecyclerView would. Shelf items are built by item() and handed over by show(), which passes the
 * same books both as shelf items and as a BookItem list. The UI handler records every message as
 * {what, obj} in messages, and the series test reads that list. Effects that arrive later are
 * waited for with TestServer.await instead of being asserted at once.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.publish.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.BookDetail;
import model.BookItem;
import model.ShelfItem;
import network.TestServer;

/** The shelf adapter's rules: header offset, positions, series refresh, pending marks, removal. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfAdapterTest {
    private final List<int[]> messages = new ArrayList<>();
    private BookShelfAdapter adapter;
    private FrameLayout parent;

    @Before
    public void setUp() {
        Context c = RuntimeEnvironment.getApplication();
        parent = new FrameLayout(c);
        // Stores what and obj of each message; obj must be an Integer, or the unboxing cast throws
        // inside the handler.
        Handler ui = new Handler(Looper.getMainLooper(), m -> messages.add(new int[]{m.what, (Integer) m.obj}) );
        adapter = new BookShelfAdapter(c, new Handler(Looper.getMainLooper()), ui, null, null);
    }

    private static ShelfItem item(int id, int type, int shelfType, String... members) {
        ShelfItem s = new ShelfItem();
        s.type = type;
        BookDetail b = new BookDetail();
        b.id = id;
        b.name = "book " + id;
        b.series = type == 2;
        // Type 2 marks a series, as in item(20, 2, 3, "11"); any other type is a single book.
        b.shelfType = shelfType;
        // Member ids are strings naming other books' ids, so "11" puts book 11 inside the series.
        b.ids.addAll(Arrays.asList(members));
        s.book = b;
        return s;
    }

    private void show(ShelfItem... items) {
        ArrayList<BookItem> books = new ArrayList<>();
        // Each book is cast to BookItem, so a BookDetail must be a BookItem or show() throws
        // ClassCastException.
        for (ShelfItem s : items) books.add((BookItem) s.book);
        adapter.setShelfData(new ArrayList<>(Arrays.asList(items)), books);
    }

    private RecyclerView.ViewHolder bind(int position) {
        // Binding is what lets the adapter learn where an item sits, as the first test shows with
        // getPosition.
        RecyclerView.ViewHolder h = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(h, position);
        return h;
    }

    @Test
    public void headerTakesPositionZeroAndPositionsAreLearnedOnBind() {
        ShelfItem book = item(11, 1, 1);
        show(book, item(12, 1, 1));
        // Two books plus the header at position 0 give a count of 3.
        assertEquals(3, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));

        // Not yet bound, so the position is unknown and setBookDownloading has nothing to act on;
        // downloadStatus stays 0.
        assertEquals(RecyclerView.NO_POSITION, adapter.getPosition(11));
        adapter.setBookDownloading(11);
        assertEquals(0, book.book.downloadStatus);

        RecyclerView.ViewHolder h = bind(1);
        assertEquals("book 11", ((TextView) h.itemView.findViewById(R.id.tv_book_title)).getText().toString());
        // After binding position 1 the adapter knows book 11 is at 1, and the same call now sets
        // downloadStatus to 1.
        assertEquals(1, adapter.getPosition(11));
        adapter.setBookDownloading(11);
        assertEquals(1, book.book.downloadStatus);
    }

    @Test
    public void seriesLayoutChangeSendsRefreshMessageWithPosition() {
        ShelfItem series = item(20, 2, 3, "11");
        show(item(11, 1, 1), series);
        bind(1);
        bind(2);
        // Book 11 belongs to series 20, which was bound at position 2. Progress on the member
        // therefore posts a message with what 0 and obj 2 to the UI handler, and it also sets the
        // series' own downloadStatus to 1.
        adapter.updateProgress(11, 40);
        TestServer.await(() -> !messages.isEmpty());
        assertEquals(0, messages.get(0)[0]);
        assertEquals(2, messages.get(0)[1]);
        assertEquals(1, series.book.downloadStatus);
    }

    @Test
    public void shelfTypeChangeMarksPendingExceptDownloaded() {
        show(item(11, 1, 1), item(12, 1, 1));
        ShelfItem moved = item(11, 1, 3);
        moved.book.downloadStatus = 1;
        ShelfItem downloaded = item(12, 1, 3);
        downloaded.book.downloadStatus = 3;
        // Same ids as before but shelfType 1 becomes 3; moved starts at status 1, downloaded at 3.
        show(moved, downloaded);
        // The change lands later: moved goes from 1 to 2, while the book already at 3 keeps its
        // status.
        TestServer.await(() -> moved.book.downloadStatus == 2);
        assertEquals(3, downloaded.book.downloadStatus);
    }

    @Test
    public void takeBookOutReturnsTheRemainingBooks() {
        show(item(11, 1, 1), item(12, 1, 1), item(20, 2, 3, "11"));
        // All three positions are bound first so the adapter knows where the series and its member
        // sit.
        for (int p = 1; p <= 3; p++) bind(p);
        // Taking out series 20 also drops its member 11, so only book 12 is returned. The adapter
        // is left with the header plus one item, which is why the count is 2.
        ArrayList<BookItem> left = adapter.takeBookOut(20, 2);
        assertEquals(1, left.size());
        assertEquals(12, left.get(0).id);
        assertEquals(2, adapter.getItemCount());
        // getItems does not include the header, so index 0 is the first shelf item, book 12.
        assertTrue(adapter.getItems().get(0).book.id == 12);
    }
}
