/*
 * Assigns the button's title, print and icon fields from child views found by id, then nulls them
 * on unbind, which may run only once.
 */
package com.bravano.vvportal.viewer.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.publish.aUmMu82.R;

import butterknife.internal.Utils;

public class GoodsResourceDetailButton_ViewBinding implements Unbinder {
    private GoodsResourceDetailButton target;

    public GoodsResourceDetailButton_ViewBinding(GoodsResourceDetailButton target, View source) {
        this.target = target;

        // Each lookup fails if the id is absent or the view has another type; the string names the
        // field in that error.
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_goods_btn, "field 'title'", TextView.class);
        target.printbtn = Utils.findRequiredViewAsType(source, R.id.iv_goods_print, "field 'printbtn'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.iv_goods_btn, "field 'icon'", ImageView.class);
    }

    @Override
    public void unbind() {
        GoodsResourceDetailButton target = this.target;
        // The first unbind clears target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.printbtn = null;
        target.icon = null;
    }
}
