// Stand-in for Tiny (com.zxy.tiny): compresses an image file into a smaller JPEG file. The image
// is decoded with the largest power-of-two sample size that keeps its longest side at least
// MAX_SIDE pixels, scaled down to MAX_SIDE if still larger, and written as JPEG at the options'
// quality into the options' outfile or a new file in the cache directory. The work is done at
// compress(); the callback is posted to the main thread.
package com.zxy.tiny.core;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCompressEngine {

    private static final int MAX_SIDE = 1280;

    private final String mSource;
    private Tiny.FileCompressOptions mOptions = new Tiny.FileCompressOptions();

    FileCompressEngine(String source) {
        mSource = source;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        mOptions = options;
        return this;
    }

    public void compress(final FileCallback callback) {
        String outfile = null;
        Throwable error = null;
        try {
            outfile = compressFile();
        } catch (Throwable t) {
            error = t;
        }
        final boolean success = error == null;
        final String result = outfile;
        final Throwable failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.callback(success, result, failure);
            }
        });
    }

    private String compressFile() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode image " + mSource);
        }
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longest / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        Bitmap bitmap = decode(decode);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + mSource);
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            float scale = MAX_SIDE / (float) side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File out;
        if (mOptions.outfile != null) {
            out = new File(mOptions.outfile);
        } else {
            File dir = new File(ActivityThread.currentApplication().getCacheDir(), "tiny");
            dir.mkdirs();
            out = new File(dir, "tiny-" + System.currentTimeMillis() + ".jpg");
        }
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, mOptions.quality, stream)) {
                throw new IOException("Cannot write " + out);
            }
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream stream = new FileInputStream(mSource);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }
}
