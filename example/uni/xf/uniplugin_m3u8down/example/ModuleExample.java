/*
 * Runs the steps a uni-app page takes against the m3u8 cache module, printing each reply. It
 * creates the app proxy, starts the local server on a port, listens for events and starts a
 * download of the given url. It waits on the event queue until success, error or 60 s of silence.
 * On success it asks for the file's local url, fetches it over HTTP and prints the status, content
 * type and body. It then asks for the cache size, clears the cache and stops the server.
 */
package uni.xf.uniplugin_m3u8down.example;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import uni.xf.uniplugin_m3u8down.M3u8CacheServerWXModule;
import uni.xf.uniplugin_m3u8down.M3u8CacheServer_AppProxy;

/**
 * Does the uni-app host's part: app start, then the module's methods in the order a page calls
 * them, printing every reply and event. -Dexample.args="URL [PORT]".
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {

    /** Prints what the module answers and keeps it for the next step. */
    private static class Printer implements UniJSCallback {
        /**
         * Download threads add events to this queue while run() blocks on it, so it must be a
         * thread-safe blocking queue.
         */
        final LinkedBlockingQueue<JSONObject> mReplies = new LinkedBlockingQueue<>();
        private final String mName;

        Printer(String name) {
            mName = name;
        }

        @Override
        public void invoke(Object data) {
            System.out.println(mName + ": " + data);
            // Every reply is expected to be a fastjson JSONObject; any other type throws
            // ClassCastException in the calling thread.
            mReplies.add((JSONObject) data);
        }

        /**
         * Events that keep the callback alive go into the same queue as one-shot replies.
         */
        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }

    @Test
    public void run() throws Exception {
        // With the property unset, split gives one empty string, so args[0] is "" rather than
        // missing.
        String[] args = System.getProperty("example.args", "").trim().split("\\s+");
        Application app = RuntimeEnvironment.getApplication();
        // The proxy's onCreate runs first, as it would at app start, before any module exists.
        new M3u8CacheServer_AppProxy().onCreate(app);
        M3u8CacheServerWXModule module = new M3u8CacheServerWXModule();
        module.setInstance(new UniSDKInstance(app));

        JSONObject server = new JSONObject();
        // With no second argument the port is 8686; an argument that is not a number throws
        // NumberFormatException.
        server.put("port", args.length > 1 ? Integer.parseInt(args[1]) : 8686);
        module.startServer(server, new Printer("startServer"));
        Printer events = new Printer("event");
        module.eventListener(new JSONObject(), events);
        JSONObject config = new JSONObject();
        config.put("url", args[0]);
        module.start(config, new Printer("start"));

        // events come on the download threads
        while (true) {
            // poll returns null after 60 s with no event. Any event other than success or error is
            // printed and skipped.
            JSONObject event = events.mReplies.poll(60, TimeUnit.SECONDS);
            // An error or a silent minute ends the run here, so no later step runs, and neither
            // does stopServer.
            if (event == null || "onDownloadError".equals(event.getString("evenType"))) {
                return;
            }
            if ("onDownloadSuccess".equals(event.getString("evenType"))) {
                break;
            }
        }
        Printer finish = new Printer("isDownloadFinish");
        module.isDownloadFinish(config, finish);
        // take blocks until the module replies; the reply must hold data.localUrl.
        String localUrl = finish.mReplies.take().getJSONObject("data").getString("localUrl");
        HttpURLConnection conn = (HttpURLConnection) new URL(localUrl).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Reads stop when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject fetched = new JSONObject();
        fetched.put("code", conn.getResponseCode());
        fetched.put("contentType", conn.getContentType());
        fetched.put("body", body.toString("UTF-8"));
        System.out.println("GET " + localUrl + ": " + fetched);

        // The same config, holding the url, names the cache entry for the size query and the
        // clear.
        module.getCacheSize(config, new Printer("getCacheSize"));
        module.clearCache(config, new Printer("clearCache"));
        module.stopServer(new Printer("stopServer"));
    }
}
