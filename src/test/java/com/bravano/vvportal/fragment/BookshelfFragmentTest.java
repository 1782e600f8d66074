/*
 * Robolectric tests drive the bookshelf inside BookStoreActivity against TestServer, which is
 * reset and signed out before each test so every run starts as a guest with the same two books. A
 * test calls start() or startWithShelf() to build the activity and look the shelf fragment up by
 * tag, then reaches rows through row(), which waits until the RecyclerView has bound a holder at
 * that position. Position 0 of the shelf list is a header, and rows() leaves it out of the count.
 * Download state reaches the rows as ShelfTracker broadcasts built by send(), and each step waits
 * for the row to follow. A signed-in user gets the learning group and its rvLearn list in place of
 * the shelf list.
 */
package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.ReaderActivity;
import com.bravano.vvportal.training.LearnAdapter;
import com.publish.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import network.ApiCallback;
import network.ServerApi;
import network.TestServer;
import util.ShelfTracker;

/** The bookshelf in BookStoreActivity against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {
    /**
     * Both are set only by start(), so a test must call start() or startWithShelf() before
     * touching them.
     */
    private BookStoreActivity activity;
    private BookshelfFragment shelf;

    @Before
    public void setUp() {
        // Reset first, then sign out, so the shelf starts as the guest's; tests that need a user
        // sign in afterwards.
        TestServer.reset();
        TestServer.signOut();
    }

    private void start() {
        // setup() runs create, start and resume, so the fragment is attached and has a view by the
        // time it is looked up by tag.
        activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        shelf = (BookshelfFragment) activity.getSupportFragmentManager().findFragmentByTag("frag_bookshelf");
    }

    private int rows() {
        // The adapter count includes the header at position 0, so the guest's two books give 3
        // items and rows() returns 2.
        return shelf.rv.getAdapter().getItemCount() - 1;
    }

    private View row(int position) {
        // Holders exist only after the list has laid out, so the lookup can be null for a while;
        // waiting first keeps the second lookup from returning null.
        TestServer.await(() -> shelf.rv.findViewHolderForAdapterPosition(position) != null);
        return shelf.rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The guest's shelf (101 First Words, 102 Shop Sample) comes from the server. */
    private void startWithShelf() {
        start();
        // Waits for both guest books to arrive from the server before any test touches a row.
        TestServer.await(() -> rows() == 2);
    }

    /**
     * The id extra is the book id (101 or 102 here), and progress is read only by the progress
     * action.
     */
    private static void send(String action, int id, int progress) {
        Intent it = new Intent(action);
        it.putExtra("KEY_DOWNLOAD_ID", id);
        it.putExtra("KEY_DOWNLOAD_PROGRESS", progress);
        ShelfTracker.sendBroadcast(it);
    }

    @Test
    public void showsServerShelfWithFirstCoverInHeader() {
        startWithShelf();
        // Books follow the header in server order: 101 at position 1, 102 at position 2.
        assertEquals("First Words", text(row(1), R.id.tv_book_title));
        assertEquals("Shop Sample", text(row(2), R.id.tv_book_title));
        View header = row(0);
        ImageView cover = header.findViewById(R.id.iv_shelf_header_cover);
        // the cover follows the list after a 300 ms delay
        TestServer.await(() -> {
            // Each poll moves the main looper clock 100 ms ahead, so the 300 ms delay runs out
            // after about three polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cover.getVisibility() == View.VISIBLE && cover.getDrawable() != null;
        });
        assertEquals("First Words", text(header, R.id.tv_shelf_header_title));
    }

    @Test
    public void downloadBroadcastsUpdateTheRow() {
        startWithShelf();
        // Waits for the second row to be bound as well, since the last assert reads its state
        // label.
        row(2);
        // Walks book 101 through wait, start, progress 40, stop, restart, error and ok; stop and
        // error both show Paused, and ok shows Downloaded.
        send("download_wait", 101, 0);
        TestServer.await(() -> "Waiting".equals(text(row(1), R.id.tv_book_state)));
        send("download_start", 101, 0);
        TestServer.await(() -> "Downloading".equals(text(row(1), R.id.tv_book_state)));
        send("download_update_progress", 101, 40);
        TestServer.await(() -> ((android.widget.ProgressBar) row(1).findViewById(R.id.pb_book_progress)).getProgress() == 40);
        send("download_stop", 101, 0);
        TestServer.await(() -> "Paused".equals(text(row(1), R.id.tv_book_state)));
        send("download_start", 101, 0);
        TestServer.await(() -> "Downloading".equals(text(row(1), R.id.tv_book_state)));
        send("download_error", 101, 0);
        TestServer.await(() -> "Paused".equals(text(row(1), R.id.tv_book_state)));
        send("download_ok", 101, 0);
        TestServer.await(() -> "Downloaded".equals(text(row(1), R.id.tv_book_state)));
        // Book 102 got no broadcast, so its state label stays hidden.
        assertEquals(View.GONE, row(2).findViewById(R.id.tv_book_state).getVisibility());
    }

    @Test
    public void deleteRemovesTheItemOnServerAndScreen() {
        startWithShelf();
        // Deleting book 101 leaves one row; Shop Sample moves up to position 1 and the header
        // title follows it.
        row(1).findViewById(R.id.btn_book_delete).performClick();
        TestServer.await(() -> rows() == 1);
        assertEquals("Shop Sample", text(row(1), R.id.tv_book_title));
        TestServer.await(() -> "Shop Sample".equals(text(row(0), R.id.tv_shelf_header_title)));
        // The callback writes into an AtomicReference because the lambda below can read only an
        // effectively final holder.
        AtomicReference<String> body = new AtomicReference<>();
        // Asks the server directly, so the assertions show the delete reached the server and not
        // just the screen.
        ServerApi.getShelf(0, null, new ApiCallback() {
            @Override
            public void onSuccess(String b, java.util.Map<String, String> headers) {
                body.set(b);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        TestServer.await(() -> body.get() != null);
        assertFalse(body.get().contains("First Words"));
        assertTrue(body.get().contains("Shop Sample"));
    }

    @Test
    public void openByOpenTypeAndItemMenu() {
        startWithShelf();
        // A cover click on book 101 opens ReaderActivity with its id, while the click on book 102
        // below opens the store fragment instead.
        row(1).findViewById(R.id.iv_book_cover).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("book_id", 0));

        row(2).findViewById(R.id.iv_book_cover).performClick();
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_STORE") != null);

        View second = row(2);
        // A long click shows the row's menu; its top entry moves Shop Sample to position 1.
        second.findViewById(R.id.iv_book_cover).performLongClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.group_book_menu).getVisibility());
        second.findViewById(R.id.btn_book_menu_top).performClick();
        TestServer.await(() -> "Shop Sample".equals(text(row(1), R.id.tv_book_title)));

        // After the move, position 1 is Shop Sample, and its detail entry opens FRAG_BOOK_DETAIL.
        row(1).findViewById(R.id.iv_book_cover).performLongClick();
        row(1).findViewById(R.id.btn_book_menu_detail).performClick();
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_BOOK_DETAIL") != null);
        // Detail is on top, so it closes first; idling after each click lets the pop finish before
        // the next tag lookup.
        for (String tag : new String[]{"FRAG_BOOK_DETAIL", "FRAG_STORE"}) {
            activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.btn_title_page_return).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("FRAG_STORE"));
        // Position 2 now holds First Words; its store entry opens FRAG_STORE again.
        row(2).findViewById(R.id.iv_book_cover).performLongClick();
        row(2).findViewById(R.id.btn_book_menu_store).performClick();
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_STORE") != null);

        row(2).findViewById(R.id.iv_book_cover).performLongClick();
        // The remove entry leaves one row, as the delete button does.
        row(2).findViewById(R.id.btn_book_menu_remove).performClick();
        TestServer.await(() -> rows() == 1);
    }

    private int learnRows() {
        RecyclerView.Adapter<?> a = shelf.rvLearn.getAdapter();
        // Returns -1 while no adapter is set, so waits for 5 cannot pass before the list is
        // attached.
        return a == null ? -1 : a.getItemCount();
    }

    @Test
    public void signedInUserSeesTrainingsAndPullRefreshes() throws Exception {
        // Signing in before start() makes the fragment open in learning mode, with the shelf list
        // hidden.
        TestServer.signIn(1);
        start();
        assertEquals(View.VISIBLE, shelf.groupLearn.getVisibility());
        assertEquals(View.GONE, shelf.rv.getVisibility());
        TestServer.await(() -> learnRows() == 5);
        // The first child of a learning row holds its title text.
        TextView title = (TextView) ((ViewGroup) shelf.rvLearn.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        assertEquals("Grade 1 · Reading aloud", title.getText().toString());

        ((LearnAdapter) shelf.rvLearn.getAdapter()).setNewData(null);
        // a finger pulls the list down past the refresh header and lets go
        long t = android.os.SystemClock.uptimeMillis();
        // The list was emptied just above, so the final wait for five rows passes only after the
        // pull's refresh has reloaded the list from the server.
        float x = shelf.groupLearn.getWidth() / 2f;
        shelf.groupLearn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Twenty moves 16 ms apart, each 15 px lower, take the finger from y 100 to 400, where the
        // UP event lets go.
        for (int i = 1; i <= 20; i++) shelf.groupLearn.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 100 + i * 15, 0));
        shelf.groupLearn.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 400, 0));
        // Two seconds of looper time let the release and the refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.await(() -> learnRows() == 5);
    }

    @Test
    public void signInAndOutBroadcastsSwitchModes() {
        startWithShelf();
        // Signing in on the server alone changes nothing on screen; the global_login_notify
        // broadcast makes the running fragment switch to learning mode.
        TestServer.signIn(1);
        ShelfTracker.sendBroadcast(new Intent("global_login_notify"));
        TestServer.await(() -> shelf.groupLearn.getVisibility() == View.VISIBLE && learnRows() == 5);
        // Signing out and sending logout_success switches back, and the guest's two books are
        // loaded again.
        TestServer.signOut();
        ShelfTracker.sendBroadcast(new Intent("logout_success"));
        TestServer.await(() -> shelf.rv.getVisibility() == View.VISIBLE && shelf.groupLearn.getVisibility() == View.GONE);
        TestServer.await(() -> rows() == 2);
        assertNotNull(shelf.rv.getAdapter());
    }
}
