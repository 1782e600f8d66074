package com.bravano.vvportal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bravano.vvportal.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import event.ViewerQuitEvent;

/**
 * Reader stand-in: the app's reader is not in these sources. This page shows the book it was
 * given (id, type, name) and the page a touch turns to, which it keeps as the place to reopen at;
 * closing it posts ViewerQuitEvent as the reader does.
 */
public class ReaderActivity extends HostActivity {
    private TextView text;
    private int page = 1;

    public static void open(Context c, int bookId, int bookType, String name) {
        Intent intent = new Intent(c, ReaderActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_type", bookType);
        intent.putExtra("book_name", name);
        if (!(c instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        page = places().getInt("page_" + getIntent().getIntExtra("book_id", 0), 1);
        show();
    }

    private static SharedPreferences places() {
        return BaseApplication.instance.getSharedPreferences("reader", MODE_PRIVATE);
    }

    /** Forgets the place kept for the book. */
    public static void forget(int bookId) {
        places().edit().remove("page_" + bookId).apply();
    }

    private void show() {
        Intent it = getIntent();
        places().edit().putInt("page_" + it.getIntExtra("book_id", 0), page).apply();
        String name = it.getStringExtra("book_name");
        text.setText("Book " + it.getIntExtra("book_id", 0) + " (type " + it.getIntExtra("book_type", 0) + ")\n"
                + (name == null ? "" : name + "\n") + "Page " + page);
    }

    @Override
    public boolean isReader() {
        return true;
    }

    /** A touch on the page's primary side turns to the next page. */
    public void handlePrimaryTouch() {
        page++;
        show();
    }

    /** A touch on the secondary side turns back. */
    public void handleSecondaryTouch() {
        if (page > 1) page--;
        show();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) EventBus.getDefault().post(new ViewerQuitEvent());
        super.onDestroy();
    }
}
