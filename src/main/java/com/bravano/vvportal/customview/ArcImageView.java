/*
 * Draws the view clipped to a shape whose top and sides are straight and whose bottom bulges down
 * as a curve; setBgColor fills that shape with a flat colour, and setImageResource switches back
 * to drawing the image.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image, or a solid colour set by setBgColor, whose bottom edge is an arc. */
public class ArcImageView extends AppCompatImageView {
    private final Path path = new Path();
    private Integer bgColor;

    public ArcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        bgColor = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With h = 600, arc = 100: the sides end at y 500 and the curve's control point is at y
        // 700, so the middle of the curve reaches y 600, the bottom edge.
        int arc = h / 6;
        path.reset();
        path.lineTo(w, 0);
        path.lineTo(w, h - arc);
        path.quadTo(w / 2f, h + arc, 0, h - arc);
        path.close();
        canvas.save();
        canvas.clipPath(path);
        if (bgColor != null) {
            canvas.drawColor(bgColor);
        } else {
            super.onDraw(canvas);
        }
        canvas.restore();
    }
}
