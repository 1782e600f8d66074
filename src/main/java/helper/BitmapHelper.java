/*
 * Writes a Bitmap as a quality-100 PNG to one fixed file in the app's files directory, replacing
 * the earlier file. A null bitmap writes nothing, and an IOException is only logged.
 */
package helper;

import android.graphics.Bitmap;

import com.bravano.vvportal.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import log.LogUtil;

public class BitmapHelper {

    /** The signed-in user's head image as the edit worker uploads it. */
    public static File getUserHeadFile() {
        return new File(BaseApplication.instance.getFilesDir(), "user_head.png");
    }

    public static void saveUserHead(Bitmap bitmap) {
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(getUserHeadFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.logException(e);
        }
    }
}
