/*
 * A FrameLayout row that finds its icon, text and bottom line among its inflated children and
 * exposes setters for them. The child views are looked up in onFinishInflate, so every setter
 * needs inflation to have finished first; before that the fields are null.
 */
package com.bravano.vvportal.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.publish.app.R;

/** A row of the personal centre: icon, text and a bottom line (layout_personal_btn*.xml). */
public class PersonalButton extends FrameLayout {
    private ImageView icon;
    private TextView text;
    private View line;

    public PersonalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout; otherwise findViewById returns null and the
        // setters would throw.
        icon = findViewById(R.id.personal_btn_icon);
        text = findViewById(R.id.personal_btn_text);
        line = findViewById(R.id.personal_btn_line);
    }

    /** -1 hides the icon. */
    public void setIcon(int resId) {
        // -1 is a sentinel, not a resource id. It hides the icon and leaves its old image
        // untouched; any other value shows the icon and loads that resource.
        icon.setVisibility(resId == -1 ? View.GONE : View.VISIBLE);
        if (resId != -1) {
            icon.setImageResource(resId);
        }
    }

    public void setText(CharSequence s) {
        text.setText(s);
    }

    public void setText(int resId) {
        text.setText(resId);
    }

    public void setImagePadding(int padding) {
        // The same padding on all four sides insets the image evenly inside the icon view.
        icon.setPadding(padding, padding, padding, padding);
    }

    /** The bottom line's visibility. */
    public void setBottomLineVisibility(int visibility) {
        line.setVisibility(visibility);
    }
}
