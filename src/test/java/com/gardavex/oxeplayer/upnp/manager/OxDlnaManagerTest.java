/*
 * Tests OxDlnaManager against a StandInRenderer on loopback. They cover discovery by search, then
 * push, pause, resume, seek, completion and stop, and also a push to a device address where
 * nothing listens. OxDlnaManager is obtained through getInstance, so the selected device, current
 * bean and listeners set in one call are what later calls act on. Events are recorded as strings
 * and polled with await while the main looper is idled.
 */
package com.gardavex.oxeplayer.upnp.manager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gardavex.oxeplayer.upnp.upnp.Device;
import com.ox.player.exo.player.VideoInfoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dlna.StandInRenderer;

@RunWith(RobolectricTestRunner.class)
public class OxDlnaManagerTest {
    private final List<String> mEvents = new ArrayList<>();
    private StandInRenderer mRenderer;

    @After
    public void tearDown() {
        // Only the search test creates a renderer; the error test leaves this null.
        if (mRenderer != null) {
            mRenderer.stop();
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked before each sleep, so a condition that stays false for more than
        // 10 s fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Starts a stand-in renderer, finds it by search and picks it. */
    static StandInRenderer findRenderer(String name, int durationSeconds, List<String> events) throws Exception {
        StandInRenderer renderer = new StandInRenderer(0, name, durationSeconds);
        // The search address must be set before startSearch so that discovery reaches this
        // renderer's SSDP port.
        OxDlnaManager.setSearchAddress("127.0.0.1", renderer.getSsdpPort());
        OxDlnaManager manager = OxDlnaManager.getInstance();
        manager.setDeviceChangeListener(new OxDlnaManager.DeviceChangeListener() {
            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }
        });
        manager.startSearch(null);
        // Waits for the finished callback, then requires that started came first and that the
        // first device found has the given name.
        await(() -> events.contains("finished"));
        assertEquals("started", events.get(0));
        Device device = manager.getDevices().get(0);
        assertEquals(name, device.getFriendlyName());
        manager.setSelectedDevice(device);
        manager.setCurBean(bean());
        return renderer;
    }

    public static VideoInfoModel bean() {
        VideoInfoModel bean = new VideoInfoModel();
        // The title and url contain '<' and '&', which XML, as used by UPnP control messages, must
        // escape.
        bean.setTitle("Clip <1> & more");
        bean.setUrl("http://127.0.0.1:8080/a.m3u8?x=1&y=2");
        return bean;
    }

    private OxDlnaManager.OnPlayerListener recorder() {
        return new OxDlnaManager.OnPlayerListener() {
            public void onPreparing() { mEvents.add("preparing"); }
            public void onGetMediaDuration(int seconds) { mEvents.add("duration " + seconds); }
            public void onPlay() { mEvents.add("play"); }
            public void onPause() { mEvents.add("pause"); }
            public void onStop() { mEvents.add("stop"); }
            public void onError() { mEvents.add("error"); }
            public void onProgressUpdated(int seconds) { mEvents.add("progress " + seconds); }
            public void onComplete() { mEvents.add("complete"); }
        };
    }

    /**
     * Returns the newest progress value, parsed after the 9-character "progress " prefix, or -1
     * when none has been reported yet.
     */
    private int lastProgress() {
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (mEvents.get(i).startsWith("progress ")) {
                return Integer.parseInt(mEvents.get(i).substring(9));
            }
        }
        return -1;
    }

    @Test
    public void searchFindsTheRendererAndPushDrivesIt() throws Exception {
        mRenderer = findRenderer("Stand-in TV", 30, mEvents);
        OxDlnaManager manager = OxDlnaManager.getInstance();
        mEvents.clear();
        manager.startPush(recorder());
        // Progress of at least 1 shows that playback advanced; by then preparing and play must be
        // the first two events.
        await(() -> lastProgress() >= 1);
        assertEquals("preparing", mEvents.get(0));
        assertEquals("play", mEvents.get(1));
        assertTrue(mEvents.contains("duration 30"));

        manager.pause();
        await(() -> mEvents.contains("pause"));
        // Cleared so that the next play check sees the event from resume, not the one from
        // startPush.
        mEvents.clear();
        manager.resume();
        await(() -> mEvents.contains("play"));

        // From about 2 s to 27 s: only the seek gets there before the renderer ends.
        long seekAt = System.currentTimeMillis();
        manager.seek(27);
        await(() -> lastProgress() >= 27);
        // The seek must take effect within 5 s of the call; the 30 s renderer then reports
        // completion without any error.
        assertTrue(System.currentTimeMillis() - seekAt < 5000);
        await(() -> mEvents.contains("complete"));
        assertFalse(mEvents.contains("error"));

        manager.stopPush();
        await(() -> mEvents.contains("stop"));
    }

    @Test
    public void aDeviceThatDoesNotAnswerGivesError() throws Exception {
        int port;
        // Binds a free port and closes it at once, leaving an address where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        OxDlnaManager manager = OxDlnaManager.getInstance();
        manager.setSelectedDevice(new Device("Gone", "http://127.0.0.1:" + port + "/control",
                "urn:schemas-upnp-org:service:AVTransport:1"));
        manager.setCurBean(bean());
        manager.startPush(recorder());
        await(() -> mEvents.contains("error"));
        assertFalse(mEvents.contains("preparing"));
    }
}
