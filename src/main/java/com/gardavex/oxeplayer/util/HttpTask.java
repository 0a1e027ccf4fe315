package com.gardavex.oxeplayer.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Fetches a url off the main thread and hands its body, in memory, to the callback on that thread. */
public class HttpTask {

    public interface ICallback {
        /** The body, or null when the fetch failed. */
        void getInputStream(InputStream inputStream);
    }

    private final String mUrl;
    private final ICallback mCallback;

    public HttpTask(String url, ICallback callback) {
        mUrl = url;
        mCallback = callback;
    }

    public void execute() {
        // The callback runs on this new thread, not the main one, so a callback that touches views
        // has to post back itself.
        new Thread(() -> mCallback.getInputStream(stream(read(mUrl)))).start();
    }

    static InputStream stream(byte[] body) {
        // A failed read stays null, so the callback gets null rather than an empty stream.
        return body == null ? null : new ByteArrayInputStream(body);
    }

    /** The body behind a url (http(s) or file:), or null when it cannot be read. Blocks. */
    public static byte[] read(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // Ten seconds each for connecting and for a stall between reads; a slow but steady
            // body has no overall limit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies until end of stream, so the whole body is held in memory at once.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            // Any I/O failure, timeouts included, ends as null.
            return null;
        }
    }
}
