package com.bravano.vvportal.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.publish.aUmMu82.R;

import util.TextViewUtil;

public class GoodsResourceDetailButton extends RelativeLayout {

    @BindView(R.id.tv_goods_btn)
    TextView title;

    @BindView(R.id.iv_goods_print)
    TextView printbtn;

    @BindView(R.id.iv_goods_btn)
    ImageView icon;

    public GoodsResourceDetailButton(Context context) {
        super(context);
        inflateLayout(context);
        // Made in code, this view gets no onFinishInflate call, so it binds here.
        ButterKnife.bind(this);
    }

    public GoodsResourceDetailButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public GoodsResourceDetailButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Called from every constructor. It attaches the layout's views as children of this view, so
     * the bound ids resolve against this view. Subclasses may override it to supply another
     * layout.
     */
    protected void inflateLayout(Context context) {
        View.inflate(context, R.layout.layout_goods_recources, this);
    }

    /**
     * Binding runs here for a view inflated from a layout, after the children exist; the context
     * constructor binds by itself.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setIcon(int res) {
        icon.setImageResource(res);
    }

    public void setText(String t) {
        TextViewUtil.setText(title, t);
    }
}
