/*
 * Decodes image files into full-colour bitmaps and derives facts from them: a debug log line with
 * file size, dimensions and config, and the width-to-height ratio. Both helpers go through
 * loadBitmap, so each call decodes the whole image into memory.
 */
package com.albevel.doctor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.format.Formatter;

import java.io.File;

public class BitmapUtil {

    @Nullable
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // ARGB_8888 uses 4 bytes per pixel. decodeFile returns null when the file cannot be
        // decoded, hence @Nullable.
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, op);
    }

    public static void logBitmapInfo(Context context, String tag, File file) {
        Bitmap bitmap = loadBitmap(file.getAbsolutePath());
        // Nothing is logged when decoding fails.
        if (bitmap != null) {
            StringBuilder info = new StringBuilder()
                    .append(tag)
                    .append("Bitmap Info:  file size:")
                    .append(Formatter.formatFileSize(context, file.length()))
                    .append("\n")
                    .append("width:")
                    .append(bitmap.getWidth())
                    .append(",height:")
                    .append(bitmap.getHeight())
                    .append(",config:")
                    .append(bitmap.getConfig());

            LogUtil.logWarn(info.toString());
        }
    }

    public static float getBitmapAspectRatio(String filePath) {
        // Stays 0 when the file cannot be decoded or either side is zero, so callers get 0 and
        // never a division by zero.
        float aspectRatio = 0;
        Bitmap bitmap = loadBitmap(filePath);
        if (bitmap != null) {
            LogUtil.logDebug("Bitmap width " + bitmap.getWidth() + " height " + bitmap.getHeight());
            if (bitmap.getHeight() != 0 && bitmap.getWidth() != 0) {
                // Both sides are cast first to avoid integer division. For example, 800 by 600
                // gives 1.333 here, where int division would give 1.
                aspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
            }
        }
        return aspectRatio;
    }

}
