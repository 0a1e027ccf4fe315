/*
 * The worker thread started by execute runs save, then posts the outcome to the main looper, where
 * the preview is hidden and a short toast reports success or failure. save first inserts a new
 * MediaStore image row, then writes the bitmap as PNG into the stream the resolver opens for that
 * row. A null bitmap, a null row uri or an IOException each give false, so the failure toast
 * shows.
 */
package com.gardavex.oxeplayer.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gardavex.oxeplayer.R;

import java.io.IOException;
import java.io.OutputStream;

/** Saves a screenshot into the gallery off the main thread, then hides its preview and says how it went. */
public class ImageSaveTask {
    private final Context mContext;
    private final ImageView mPreview;
    private final Bitmap mBitmap;

    public ImageSaveTask(Context context, ImageView preview, Bitmap bitmap) {
        mContext = context;
        mPreview = preview;
        mBitmap = bitmap;
    }

    public void execute() {
        new Thread(() -> {
            // Runs on the worker thread, so the MediaStore insert and the PNG encoding stay off
            // the main thread.
            boolean saved = save();
            // View and Toast calls must run on the main thread, hence the post to the main looper
            // instead of acting here.
            new Handler(Looper.getMainLooper()).post(() -> {
                mPreview.setVisibility(View.GONE);
                Toast.makeText(mContext, saved ? R.string.shot_saved : R.string.shot_failed, Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    private boolean save() {
        if (mBitmap == null) {
            // no frame on screen yet
            return false;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        // The current time in milliseconds keeps the names of separate saves apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // compress returns false when encoding fails; the quality value 100 has no effect for
            // PNG, which is lossless.
            return mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
