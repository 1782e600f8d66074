/*
 * Extends the personal-centre row with a badge text view, found after the parent's lookups. The
 * count is kept only as the badge's text, so getCount returns whatever setCount last set (or the
 * layout's own text). Showing or hiding the badge is separate from setting its count.
 */
package com.bravano.vvportal.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.publish.app.R;

/** The messages row, with the unread badge and its count. */
public class PersonalButtonMessage extends PersonalButton {
    private TextView badge;

    public PersonalButtonMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The parent call must run first so the icon, text and line fields are bound as well.
        super.onFinishInflate();
        badge = findViewById(R.id.personal_btn_badge);
    }

    public void showBadge() {
        badge.setVisibility(View.VISIBLE);
    }

    public void hideBadge() {
        badge.setVisibility(View.GONE);
    }

    public void setCount(String count) {
        badge.setText(count);
    }

    public String getCount() {
        return badge.getText().toString();
    }
}
