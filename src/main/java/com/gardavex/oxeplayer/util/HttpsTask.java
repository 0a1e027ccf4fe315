package com.gardavex.oxeplayer.util;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/** Fetches two urls off the main thread and hands both bodies to the callback on the main thread. */
public class HttpsTask {

    public interface ICallback {
        /** The two bodies in the order of the urls; null for one whose fetch failed. */
        void getInputStream(InputStream first, InputStream second);
    }

    private final String mUrl1;
    private final String mUrl2;
    private final ICallback mCallback;

    public HttpsTask(String url1, String url2, ICallback callback) {
        mUrl1 = url1;
        mUrl2 = url2;
        mCallback = callback;
    }

    public void execute() {
        new Thread(() -> {
            // The two fetches run one after the other on this thread, so the wait is the sum of
            // both.
            byte[] first = HttpTask.read(mUrl1);
            byte[] second = HttpTask.read(mUrl2);
            // Both results reach the callback together on the main thread, even when one or both
            // are null.
            new Handler(Looper.getMainLooper()).post(
                    () -> mCallback.getInputStream(HttpTask.stream(first), HttpTask.stream(second)));
        }).start();
    }
}
