/*
 * Stand-in for the phone's photo library (the MediaStore provider, authority "media"): a few
 * plain-colour JPEG pictures in a folder, listed under MediaStore.Images.Media.EXTERNAL_CONTENT_URI
 * with their _id and _data (file path), one row for a content://media/.../<id> Uri, whose bytes
 * openInputStream reads.
 */
package com.albevel.stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PhotoLibrary extends ContentProvider {

    private static final int[] COLOURS = {Color.rgb(220, 60, 60), Color.rgb(60, 160, 80), Color.rgb(60, 90, 200)};

    private static File folder;

    /** Registers the provider and puts the pictures in the given folder. */
    public static void install(File pictures) throws IOException {
        folder = pictures;
        pictures.mkdirs();
        for (int i = 0; i < COLOURS.length; i++) {
            File file = new File(pictures, "photo" + (i + 1) + ".jpg");
            if (!file.exists()) {
                try (OutputStream out = new FileOutputStream(file)) {
                    Camera.writePicture(out, COLOURS[i], 640, 480);
                }
            }
        }
        Robolectric.setupContentProvider(PhotoLibrary.class, MediaStore.AUTHORITY);
    }

    /** The content Uri of the n-th picture (from 1). */
    public static Uri uriOf(int n) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n);
    }

    private static List<File> pictures() {
        File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort(null);
        return list;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection, selection arguments and sort order are ignored here, unlike MediaStore, which
     * filters and sorts rows by them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> pictures = pictures();
        long only = -1;
        try {
            only = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            only = -1;
        }
        for (int i = 0; i < pictures.size(); i++) {
            long id = i + 1;
            if (only >= 0 && id != only) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = value(columns[c], id, pictures.get(i));
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, long id, File file) {
        switch (column) {
            case MediaStore.Images.Media._ID:
                return id;
            case MediaStore.Images.Media.DATA:
                return file.getAbsolutePath();
            case MediaStore.Images.Media.MIME_TYPE:
                return "image/jpeg";
            case MediaStore.Images.Media.DISPLAY_NAME:
                return file.getName();
            case MediaStore.Images.Media.SIZE:
                return file.length();
            default:
                return null;
        }
    }

    /**
     * MediaStore.scanFile, with which Android converts a camera's file:// output (apps before
     * Android 11): answers the file's own Uri, so the camera writes to the file the app named.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if (arg != null) {
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        }
        return out;
    }

    /** The picture's bytes, as the provider hands them to openInputStream. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and the file always opens read-only, whereas MediaStore can
        // also open a picture for writing.
        List<File> pictures = pictures();
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > pictures.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(pictures.get((int) id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Nothing is stored and null comes back, unlike MediaStore, which adds a row and returns its
     * Uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * This and update below change nothing and report zero rows, unlike MediaStore, which removes
     * or edits the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
