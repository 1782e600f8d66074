/*
 * A title bar view that inflates its own layout into itself, takes its title from the android:text
 * attribute in XML, and forwards clicks on its return view to a callback set later; applyStyle
 * recolours it for light or dark pages.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.publish.app.R;

/**
 * Title bar of the popup pages: the title from {@code android:text} and a return button.
 */
public class PopupFragmentTitle extends FrameLayout {

    public interface ReturnCallback {
        void onReturn();
    }

    private final TextView titleView;
    private final TextView returnView;
    private ReturnCallback returnCallback;

    public PopupFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_popup_fragment_title, this, true);
        titleView = findViewById(R.id.pft_title);
        returnView = findViewById(R.id.pft_return);
        // Only android:text is requested, so index 0 is that attribute; the array must be recycled
        // once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
        returnView.setOnClickListener(v -> {
            // Until setPTFReturnCallback is called, a click on return does nothing.
            if (returnCallback != null) {
                returnCallback.onReturn();
            }
        });
    }

    public void setPTFReturnCallback(ReturnCallback callback) {
        returnCallback = callback;
    }

    /**
     * Style 0 is the light bar, any other value the dark one; the micro library closes with a cross.
     */
    public void applyStyle(boolean isMicroLib, int style) {
        // Any non-zero style, such as 1 or -1, picks the dark colours.
        boolean dark = style != 0;
        setBackgroundColor(dark ? 0xff333333 : Color.WHITE);
        titleView.setTextColor(dark ? Color.WHITE : 0xff333333);
        returnView.setTextColor(dark ? Color.WHITE : 0xff333333);
        returnView.setText(isMicroLib ? "\u00d7" : "<");
    }
}
