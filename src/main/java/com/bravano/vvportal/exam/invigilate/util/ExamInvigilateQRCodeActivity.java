package com.bravano.vvportal.exam.invigilate.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;

/**
 * The QR screen. CAMERA STAND-IN: no camera runs here; the picture the camera would take comes as
 * a file path in the starting intent's extra "picture". The QR code in it is decoded and the screen
 * finishes with result code 2 and the text in extra "data"; without a readable code it finishes
 * with no data.
 */
public class ExamInvigilateQRCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(getIntent().getStringExtra("picture"));
        if (text != null) {
            setResult(2, new Intent().putExtra("data", text));
        }
        finish();
    }

    private static String decode(String picture) {
        try (FileInputStream in = new FileInputStream(picture)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
