/*
 * Robolectric tests for the util helpers: VideoInfoModel lists built from JSON, bitmaps loaded
 * from local paths, the two-url HttpsTask against a loopback HttpServer, and ImageSaveTask writing
 * into MediaStore. PNG and await are public static because PlayerViewTest reuses them.
 */
package com.gardavex.oxeplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.ox.player.exo.player.VideoInfoModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Fixed image bytes that are written to disk or served over HTTP wherever a decodable image is
     * needed.
     */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked each round; a 20 ms sleep plus an idle gives background work
        // time to post its result to the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playlistFromData() throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json accepts; the second item
        // has no title and no headers.
        JSONArray data = new JSONArray("[{vid:'v1',title:'One',url:'http://h/a.m3u8',isLive:true,headers:{Referer:'r'}},"
                + "{vid:'v2',url:'/sdcard/My clip#1.mp4'}]");
        // With false, urls stay as given; true turns the local path into a file url, as checked
        // below.
        List<VideoInfoModel> list = ModuleUtil.getfixdList(data, false);
        assertEquals(2, list.size());
        VideoInfoModel first = list.get(0);
        assertEquals("One", first.getTitle());
        assertTrue(first.isLive());
        assertEquals("r", first.getHeaders().get("Referer"));
        // Missing headers stay null rather than becoming an empty map.
        assertNull(list.get(1).getHeaders());
        assertEquals("/sdcard/My clip#1.mp4", list.get(1).getUrl());
        // Local: the path becomes a file url whose '#' no longer cuts it.
        assertEquals("file:///sdcard/My%20clip%231.mp4", ModuleUtil.getfixdList(data, true).get(1).getUrl());
    }

    @Test
    public void bitmapOfLocalFile() throws Exception {
        File file = new File(mApp.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        AssetUtil util = AssetUtil.getInstance();
        assertNotNull(util.getBitmap(file.getPath()));
        assertNotNull(util.getBitmap("file://" + file.getPath()));
        assertNull(util.getBitmap(""));
        assertNull(util.getBitmap(new File(mApp.getCacheDir(), "none.png").getPath()));
    }

    @Test
    public void httpsTaskGivesNullForTheFailedUrl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /a.png is handled, so /missing.png gets the server's default 404.
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<Object> got = new ArrayList<>();
        try {
            new HttpsTask(base + "/a.png", base + "/missing.png", (first, second) -> {
                // The first recorded value is whether the callback ran on the main thread.
                got.add(Looper.myLooper() == Looper.getMainLooper());
                got.add(first);
                got.add(second);
            }).execute();
            // Polls until the callback fires; the server is stopped in finally even if this times
            // out.
            await(() -> !got.isEmpty());
        } finally {
            server.stop(0);
        }
        assertEquals(true, got.get(0));
        // first is a stream carrying exactly the PNG bytes, while the failing url yields null
        // instead of an exception.
        assertEquals(PNG.length, ((InputStream) got.get(1)).readAllBytes().length);
        assertNull(got.get(2));
    }

    @Test
    public void screenshotGoesIntoMediaStore() throws Exception {
        ImageView preview = new ImageView(mApp);
        // A 4x4 ARGB bitmap; the preview turning GONE is the signal that saving has finished.
        new ImageSaveTask(mApp, preview, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).execute();
        await(() -> preview.getVisibility() == View.GONE);
        ShadowContentResolver resolver = shadowOf(mApp.getContentResolver());
        // The first insert must target external images with type image/png, and the shot_saved
        // toast must follow.
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(mApp.getString(com.gardavex.oxeplayer.R.string.shot_saved), ShadowToast.getTextOfLatestToast());
    }
}
