/*
 * Decodes local images for the picture selector without an image library. Every loading entry
 * point goes through the one loadImage that reads a stream and sets the bitmap.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.FileInputStream;
import java.io.InputStream;

import log.LogUtil;

/**
 * The image engine PictureSelector v2.7 requires: shows the head picker's local images (a path or
 * a content uri) decoded at a quarter of their size.
 */
class HeadImageEngine implements ImageEngine {
    static final HeadImageEngine INSTANCE = new HeadImageEngine();

    @Override
    public void loadImage(Context context, String url, ImageView view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 quarters each side, so a 4000 by 3000 image decodes at 1000 by 750,
        // one sixteenth of the pixels.
        options.inSampleSize = 4;
        // Urls starting with "content:" are opened through the content resolver and anything else
        // as a file path; the stream is closed either way.
        try (InputStream in = url.startsWith("content:") ? context.getContentResolver().openInputStream(Uri.parse(url)) : new FileInputStream(url)) {
            view.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
        } catch (Exception e) {
            // On failure the error is logged and the view keeps whatever it showed before.
            LogUtil.logException(e);
        }
    }

    @Override
    public void loadImage(Context context, String url, ImageView view, SubsamplingScaleImageView longView, OnImageCompleteCallback callback) {
        loadImage(context, url, view);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }
}
