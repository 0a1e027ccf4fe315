package com.gardavex.oxeplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Shared player settings and local images. */
public class AssetUtil {
    private static final AssetUtil sInstance = new AssetUtil();
    /**
     * 0 until set; one value shared by every player in the process.
     */
    private int mScaleMode;

    public static AssetUtil getInstance() {
        return sInstance;
    }

    public int getScaleMode() {
        return mScaleMode;
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    /** The bitmap of a local image (a path or a file:// url); null when it is missing or undecodable. */
    public Bitmap getBitmap(String path) {
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        try (InputStream in = new FileInputStream(path)) {
            // Also null when the file opens but does not decode to a bitmap.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
