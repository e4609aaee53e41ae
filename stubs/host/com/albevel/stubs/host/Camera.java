/*
 * Stand-in for the phone's camera app: answers MediaStore.ACTION_IMAGE_CAPTURE by writing a
 * picture (a small JPEG of a plain colour, a new colour each shot) to the file the intent asks for.
 */
package com.albevel.stubs.host;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class Camera {

    private static int shots;

    private Camera() {
    }

    static void takePicture(Context context, Intent intent) {
        Uri output = Phone.outputOf(intent);
        if (output == null) {
            return;
        }
        shots++;
        int colour = Color.HSVToColor(new float[]{(shots * 67) % 360, 0.7f, 0.9f});
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(mkdirs(new File(output.getPath())))
                : context.getContentResolver().openOutputStream(output)) {
            writePicture(out, colour, 800, 600);
        } catch (IOException e) {
            throw new IllegalStateException("camera could not write " + output, e);
        }
    }

    private static File mkdirs(File file) {
        file.getParentFile().mkdirs();
        return file;
    }

    static void writePicture(OutputStream out, int colour, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
}
