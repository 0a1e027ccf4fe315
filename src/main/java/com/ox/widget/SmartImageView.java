package com.ox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardavex.oxeplayer.util.HttpTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/** An ImageView that loads its image from a local path or a url off the main thread. */
public class SmartImageView extends ImageView {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image at a local path, a file:// or an http(s) url; an animated GIF plays where
     * the platform decodes one (API 28 on). A failed load keeps the current image.
     */
    public void setGifImage(String pathOrUrl) {
        new Thread(() -> {
            String url = pathOrUrl.contains("://") ? pathOrUrl : Uri.fromFile(new File(pathOrUrl)).toString();
            Drawable drawable = decode(HttpTask.read(url));
            if (drawable == null) {
                return;
            }
            // Views are changed only on the main thread, so the result is posted there.
            sMainHandler.post(() -> {
                setImageDrawable(drawable);
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            });
        }).start();
    }

    private Drawable decode(byte[] data) {
        if (data == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // From API 28 on, a GIF decodes to an animated drawable, which is Animatable and
                // started above.
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
            } catch (IOException e) {
                return null;
            }
        }
        // Before API 28 only a still image is decoded, the first frame of a GIF.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }
}
