package com.bravano.vvportal.activity;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.fragment.TitlePageFragment;
import com.publish.app.R;

import java.util.List;

import model.BookState;
import xd.RationaleCallback;

/**
 * Base of the app's activities: toasts, the permission rationale, and the pages any host opens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Title bar style for PopupFragmentTitle.applyStyle (0: the app's default style). */
    public int getTitleStyle() {
        return 0;
    }

    public boolean isTouchEnabled() {
        return false;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showNetworkError() {
        showToast(R.string.host_network_error);
    }

    /**
     * Explains why permissions are asked; OK continues the request, Cancel drops it.
     */
    public void showPermissionRationale(int msgRes, Context context, List<String> permissions, RationaleCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(msgRes)
                .setCancelable(false)
                .setPositiveButton(R.string.host_ok, (d, w) -> callback.execute())
                .setNegativeButton(R.string.host_cancel, (d, w) -> callback.cancel())
                .show();
    }

    public void openQuestion(String help, int id, int type) {
        showPage(TitlePageFragment.newInstance(help), "FRAG_QUESTION");
    }

    public void openLink(String url) {
        PureWebActivity.openWebPage(this, url, "FRAG_LINK");
    }

    public void showDetailPage() {
        showPage(TitlePageFragment.newInstance(getString(R.string.host_detail)), "FRAG_DETAIL");
    }

    public void openItem(BookState item, String from) {
        ReaderActivity.open(this, item.id, item.type, item.name);
    }

    /** Page container of this host; pages cover the whole content by default. */
    protected int getPageContainerId() {
        return android.R.id.content;
    }

    protected void showPage(Fragment page, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(getPageContainerId(), page, tag)
                .addToBackStack(tag)
                .commit();
    }
}
