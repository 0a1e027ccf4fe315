package uni.xf.uniplugin_m3u8down;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.rallerel.m3u8down.m3u8downloader.M3U8DownloaderConfig;
import com.rallerel.m3u8down.m3u8downloader.utils.FileOperator;
import com.rallerel.m3u8down.m3u8downloader.utils.MD5Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class M3u8CacheServerWXModuleTest {
    // a master playlist whose variant has a key and three 40000-byte segments
    private static final Map<String, byte[]> FILES = new HashMap<>();

    static {
        FILES.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1000\nv/index.m3u8\n".getBytes(UTF_8));
        FILES.put("/v/index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-KEY:METHOD=AES-128,URI=\"k.bin\"\n"
                + "#EXTINF:2,\ns0.ts\n#EXTINF:2,\ns1.ts\n#EXTINF:2,\ns2.ts\n#EXT-X-ENDLIST\n").getBytes(UTF_8));
        // 16 bytes, the key length AES-128 needs.
        FILES.put("/v/k.bin", "0123456789abcdef".getBytes(UTF_8));
        for (int i = 0; i < 3; i++) {
            byte[] segment = new byte[40000];
            // Each segment is filled with its own index, so bytes served later show which segment
            // a local file holds.
            Arrays.fill(segment, (byte) i);
            FILES.put("/v/s" + i + ".ts", segment);
        }
    }

    private final M3u8CacheServerWXModule mModule = new M3u8CacheServerWXModule();
    /**
     * Concurrent because the origin's handler runs on server threads while the tests read the
     * counts.
     */
    private final Map<String, AtomicInteger> mHits = new ConcurrentHashMap<>();
    private final Reply mEvents = new Reply();
    /**
     * Written by the origin's thread and read by the test, hence volatile; each later request
     * overwrites it.
     */
    private volatile String mHeader;
    private HttpServer mOrigin;
    private String mUrl;

    /** Collects what the module answers, from any thread. */
    private static class Reply implements UniJSCallback {
        final LinkedBlockingQueue<JSONObject> mQueue = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            // The cast expects the module to answer with a JSONObject; any other type throws
            // ClassCastException here.
            mQueue.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Kept-alive replies go to the same queue, so the repeated events of one download
            // arrive in order with the rest.
            invoke(data);
        }

        JSONObject next() throws InterruptedException {
            // Waits at most 10 s; a null after that fails with "no reply" instead of hanging the
            // test.
            JSONObject data = mQueue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no reply", data);
            return data;
        }

        /** The next event, which must be of this type. */
        JSONObject event(String type) throws InterruptedException {
            JSONObject event = next();
            // The type is read under the key evenType, as the module writes it, and the whole
            // event serves as the failure message.
            assertEquals(event.toString(), type, event.getString("evenType"));
            return event.getJSONObject("data");
        }
    }

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Must run first: onCreate makes the web root that getTempPath returns.
        new M3u8CacheServer_AppProxy().onCreate(app);
        mModule.setInstance(new UniSDKInstance(app));
        // Port 0 takes a free port, and the real port is read back for mUrl.
        mOrigin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mOrigin.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            mHits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            mHeader = exchange.getRequestHeaders().getFirst("X-Token");
            byte[] body = FILES.get(path);
            // A length of -1 tells HttpServer there is no body, which is what the 404 for an
            // unknown path sends.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        mOrigin.start();
        mUrl = "http://127.0.0.1:" + mOrigin.getAddress().getPort() + "/master.m3u8";
        // Registered before each test; the resume test replaces it with its own listener.
        mModule.eventListener(new JSONObject(), mEvents);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Called even when a test started no server; the answer goes to a throwaway Reply.
        mModule.stopServer(new Reply());
        mOrigin.stop(0);
    }

    /**
     * Takes alternating key and value arguments; keys must be strings, and an odd count throws on
     * the missing value.
     */
    private static JSONObject config(Object... pairs) {
        JSONObject config = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            config.put((String) pairs[i], pairs[i + 1]);
        }
        return config;
    }

    /**
     * Returns only the direct reply; the download's events arrive separately on mEvents.
     */
    private JSONObject start(JSONObject config) throws InterruptedException {
        Reply reply = new Reply();
        mModule.start(config, reply);
        return reply.next();
    }

    /**
     * One full download must give pending, prepare, four progress events at 25 % steps and
     * success, in that order.
     */
    private void download() throws InterruptedException {
        assertTrue(start(config("url", mUrl)).getBooleanValue("status"));
        mEvents.event("onDownloadPending");
        mEvents.event("onDownloadPrepare");
        for (int i = 0; i < 4; i++) {
            mEvents.event("onDownloadProgress");
        }
        mEvents.event("onDownloadSuccess");
    }

    private static int freePort() throws IOException {
        // Binds port 0 to learn a free port, then closes it so the module can bind the same
        // number.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status but 200 gives null; a refused connection makes getResponseCode throw
        // IOException instead, which the stop check relies on.
        if (conn.getResponseCode() != 200) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private File root() {
        return new File(M3U8DownloaderConfig.getTempPath());
    }

    /**
     * Finds the public method by name with a (JSONObject, UniJSCallback) signature, so one helper
     * drives pause, isDownloadFinish, clearCache and getCacheSize; their exceptions arrive wrapped
     * in InvocationTargetException.
     */
    private JSONObject call(String method, JSONObject config) throws Exception {
        Reply reply = new Reply();
        M3u8CacheServerWXModule.class.getMethod(method, JSONObject.class, UniJSCallback.class)
                .invoke(mModule, config, reply);
        return reply.next();
    }

    @Test
    public void onCreateMakesTheWebRootInTheCacheDir() {
        File expected = new File(RuntimeEnvironment.getApplication().getCacheDir(), "M3u8Downloader");
        assertEquals(expected.getPath() + "/", M3U8DownloaderConfig.getTempPath());
        assertTrue(expected.isDirectory());
    }

    @Test
    public void storageSizeGivesByteCountsAsText() throws InterruptedException {
        Reply reply = new Reply();
        mModule.storageSize(reply);
        JSONObject data = reply.next();
        assertTrue(data.getBooleanValue("status"));
        for (String key : new String[]{"memory_total_size", "memory_used_size", "memory_card_total_size",
                "memory_card_used_size", "memory_card_free_size"}) {
            // parseLong throws on anything but integer text, so each size must be a plain byte
            // count.
            Long.parseLong(data.getString(key));
        }
    }

    @Test
    public void serverServesTheWebRootUntilStopped() throws Exception {
        int port = freePort();
        Reply reply = new Reply();
        mModule.startServer(config("port", port), reply);
        JSONObject started = reply.next();
        assertTrue(started.getBooleanValue("status"));
        assertEquals(port, started.getIntValue("port"));
        assertNotNull(started.getString("ip"));
        // Written after the server started, so files must be looked up in the web root on each
        // request.
        try (FileOutputStream out = new FileOutputStream(new File(root(), "a.ts"))) {
            out.write(7);
        }
        assertArrayEquals(new byte[]{7}, get("http://127.0.0.1:" + port + "/a.ts"));
        assertNull(get("http://127.0.0.1:" + port + "/b.ts"));

        mModule.stopServer(reply);
        assertTrue(reply.next().getBooleanValue("status"));
        // After stopServer the port refuses connections, so get throws before any status is read.
        try {
            get("http://127.0.0.1:" + port + "/a.ts");
            throw new AssertionError("still serving");
        } catch (IOException expected) {
            // refused
        }
    }

    @Test
    public void startServerOnAPortInUseFails() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            Reply reply = new Reply();
            // The port is still held by taken, so startServer must fail and give a message.
            mModule.startServer(config("port", taken.getLocalPort()), reply);
            JSONObject data = reply.next();
            assertFalse(data.getBooleanValue("status"));
            assertNotNull(data.getString("msg"));
        }
    }

    @Test
    public void startDownloadsWithEventsHeadersAndThreads() throws InterruptedException {
        // The header passed in must be sent to the origin, and mHeader holds it from the last
        // request.
        JSONObject reply = start(config("url", mUrl, "headers", config("X-Token", "t1"), "threadCount", 2,
                "connTimeout", 5));
        assertTrue(reply.getBooleanValue("status"));
        // The video id is the MD5 of the URL, and the same text names the download's folder under
        // the web root.
        assertEquals(MD5Utils.encode(mUrl), reply.getString("videoId"));
        assertEquals(0, mEvents.event("onDownloadPending").getIntValue("state"));
        assertEquals(1, mEvents.event("onDownloadPrepare").getIntValue("state"));
        for (int i = 1; i <= 4; i++) {
            JSONObject progress = mEvents.event("onDownloadProgress");
            assertEquals(2, progress.getIntValue("state"));
            // Progress i × 25 is formatted with one decimal and a trailing space: 25.0, 50.0,
            // 75.0, 100.0.
            assertEquals(String.format("%.1f ", i * 25f), progress.getString("progress"));
        }
        JSONObject success = mEvents.event("onDownloadSuccess");
        assertEquals(mUrl, success.getString("url"));
        // The key and segments are 16 + 3 × 40000 = 120016 bytes, about 0.114 of 1048576, shown as
        // 0.11 MB.
        assertEquals("0.11 MB", success.getString("totalSize"));
        assertEquals("t1", mHeader);
        // Local files are renumbered, and the last of the three segments is stored as 3.ts.
        assertTrue(new File(root(), MD5Utils.encode(mUrl) + "/3.ts").isFile());
        // Starting the same URL again downloads nothing, and the reply says the download is
        // already complete.
        assertEquals("Already downloaded completion", start(config("url", mUrl)).getString("msg"));
    }

    @Test
    public void resumeAfterPauseFetchesOnlyTheMissingFiles() throws Exception {
        Reply paused = new Reply();
        AtomicBoolean once = new AtomicBoolean();
        // one thread: pausing in the first progress event leaves the key alone on disk
        mModule.eventListener(new JSONObject(), new Reply() {
            @Override
            public void invoke(Object data) {
                mEvents.invoke(data);
                // compareAndSet makes the pause happen only once, from inside the first progress
                // event, on the thread that sent it.
                if ("onDownloadProgress".equals(((JSONObject) data).getString("evenType")) && once.compareAndSet(false, true)) {
                    mModule.pause(config("url", mUrl), paused);
                }
            }
        });
        start(config("url", mUrl, "threadCount", 1));
        mEvents.event("onDownloadPending");
        mEvents.event("onDownloadPrepare");
        mEvents.event("onDownloadProgress");
        // A paused download reports state 5.
        assertEquals(5, mEvents.event("onDownloadPause").getIntValue("state"));
        assertTrue(paused.next().getBooleanValue("status"));
        assertEquals("download incomplete", call("isDownloadFinish", config("url", mUrl)).getString("msg"));

        // Resuming runs the full event sequence again, from pending.
        download();
        for (String path : FILES.keySet()) {
            // Playlists are fetched once per run, so twice in all, while the key and each segment
            // are fetched once, showing the resumed run skipped what was on disk.
            assertEquals(path, path.endsWith(".m3u8") ? 2 : 1, mHits.get(path).get());
        }
    }

    @Test
    public void missingPlaylistGivesTheErrorEvent() throws InterruptedException {
        // gone.m3u8 is not in FILES, so the origin answers 404.
        String url = mUrl.replace("master", "gone");
        start(config("url", url));
        mEvents.event("onDownloadPending");
        mEvents.event("onDownloadPrepare");
        JSONObject error = mEvents.event("onDownloadError");
        assertEquals(4, error.getIntValue("state"));
        assertTrue(error.getString("errorMsg"), error.getString("errorMsg").contains("404"));
    }

    @Test
    public void finishedDownloadPlaysFromTheLocalServer() throws Exception {
        int port = freePort();
        mModule.startServer(config("port", port), new Reply());
        download();
        JSONObject reply = call("isDownloadFinish", config("url", mUrl));
        assertTrue(reply.getBooleanValue("status"));
        String localUrl = reply.getJSONObject("data").getString("localUrl");
        // The local URL is served by the module's server on the chosen port, under the video id
        // folder.
        assertTrue(localUrl, localUrl.startsWith("http://127.0.0.1:" + port + "/" + MD5Utils.encode(mUrl) + "/"));

        String playlist = new String(get(localUrl), UTF_8);
        // The stored playlist is rewritten to local names, with the key as 0.key and the first
        // segment as 1.ts.
        assertTrue(playlist, playlist.contains("#EXT-X-KEY:METHOD=AES-128,URI=\"0.key\"\n#EXTINF:2,\n1.ts\n"));
        String base = localUrl.substring(0, localUrl.lastIndexOf('/') + 1);
        assertArrayEquals(FILES.get("/v/k.bin"), get(base + "0.key"));
        // The bytes of s2 come back from 3.ts, so each segment's file number is one above its
        // index.
        assertArrayEquals(FILES.get("/v/s2.ts"), get(base + "3.ts"));
    }

    @Test
    public void cacheSizeOfOneUrlOrAll() throws Exception {
        download();
        File other = new File(root(), "other");
        other.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(other, "x"))) {
            // 52429 bytes is just over 0.05 of 1048576, so the total across all folders rises from
            // 0.11 to 0.16 while the URL's own size stays 0.11.
            out.write(new byte[52429]);
        }
        assertEquals("0.11", call("getCacheSize", config("url", mUrl)).getString("cacheSize"));
        // With no url, the size covers every folder in the web root.
        assertEquals("0.16", call("getCacheSize", new JSONObject()).getString("cacheSize"));
    }

    @Test
    public void clearCacheOfOneUrlOrAll() throws Exception {
        download();
        new File(root(), "other").mkdirs();
        // Clearing one URL deletes only its folder; other folders stay, and the URL counts as not
        // downloaded again.
        assertTrue(call("clearCache", config("url", mUrl)).getBooleanValue("status"));
        assertFalse(new File(root(), MD5Utils.encode(mUrl)).exists());
        assertTrue(new File(root(), "other").exists());
        assertEquals("download incomplete", call("isDownloadFinish", config("url", mUrl)).getString("msg"));

        assertTrue(call("clearCache", new JSONObject()).getBooleanValue("status"));
        // Clearing everything empties the web root but keeps the folder itself.
        assertTrue(root().isDirectory());
        assertEquals(0, root().list().length);
    }

    @Test
    public void missingWebRootIsReported() throws Exception {
        // With the web root gone, start, pause, isDownloadFinish and clearCache all answer with
        // the same message.
        FileOperator.deleteFile(root());
        String msg = "The web root path is not set";
        assertEquals(msg, start(config("url", mUrl)).getString("msg"));
        for (String method : new String[]{"pause", "isDownloadFinish", "clearCache"}) {
            assertEquals(method, msg, call(method, config("url", mUrl)).getString("msg"));
        }
        // getCacheSize reports 0.00 rather than the message.
        assertEquals("0.00", call("getCacheSize", config("url", mUrl)).getString("cacheSize"));
    }

    @Test
    public void emptyUrlIsRefused() throws Exception {
        // start refuses an empty url, and pause and isDownloadFinish refuse a config with no url
        // at all.
        assertEquals("url is null", start(config("url", "")).getString("msg"));
        for (String method : new String[]{"pause", "isDownloadFinish"}) {
            assertEquals(method, "url is null", call(method, new JSONObject()).getString("msg"));
        }
    }
}
