/*
 * Robolectric tests drive an IjkVideoView through a GestureVideoController and check what a
 * Recorder control component is told: play states, player states, visibility, lock and durations.
 * The MediaPlayer underneath is Robolectric's shadow, extended by RecordingShadow so that the seek
 * mode and speed can be read back. A provider set in setUp answers every data source with a 1000
 * ms media that stalls for 100 ms at 300 ms. Time passes only when a test calls idle, which runs
 * the main looper's due tasks, so each assertion sees the state after a known span.
 */
package com.ox.player.exo;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.gardavex.oxeplayer.ijk.IjkVideoView;
import com.ox.player.exo.player.PlayerUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The Config puts RecordingShadow in place of every MediaPlayer built during these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoViewTest.RecordingShadow.class)
public class VideoViewTest {

    /** Keeps what the shadow drops: the seek mode and the playback speed. */
    @Implements(MediaPlayer.class)
    public static class RecordingShadow extends ShadowMediaPlayer {
        /**
         * Static, so it outlives each test instance; setUp resets both fields before every test,
         * and -1 means seekTo with a mode was never reached.
         */
        public static int seekMode;
        public static float speed;

        @Implementation
        protected void seekTo(long msec, int mode) {
            // Recorded before delegating, so the base shadow still moves the position and a test
            // can check both.
            seekMode = mode;
            super.seekTo(msec, mode);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // There is no super call, so the base shadow never sees these params; tests read the
            // requested speed from this field instead.
            speed = params.getSpeed();
        }
    }

    /** A component that keeps what it hears. */
    static class Recorder extends View implements IControlComponent {
        ControlWrapper wrapper;
        final List<Integer> states = new ArrayList<>();
        final List<Integer> playerStates = new ArrayList<>();
        final List<Boolean> shown = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();
        /**
         * A Boolean, so null tells a test the component never heard of a lock change.
         */
        Boolean locked;

        Recorder(Context context) {
            super(context);
        }

        public void attach(ControlWrapper controlWrapper) {
            wrapper = controlWrapper;
        }

        public View getView() {
            return this;
        }

        public void onVisibilityChanged(boolean isVisible, Animation anim) {
            shown.add(isVisible);
        }

        public void onPlayStateChanged(int playState) {
            states.add(playState);
        }

        public void onPlayerStateChanged(int playerState) {
            playerStates.add(playerState);
        }

        /**
         * Only the duration is kept; the position argument is dropped.
         */
        public void setProgress(int duration, int position) {
            durations.add(duration);
        }

        public void onLockStateChanged(boolean isLocked) {
            locked = isLocked;
        }
    }

    private final List<DataSource> mSources = new ArrayList<>();
    private Activity mActivity;
    private IjkVideoView mVideo;
    private GestureVideoController mController;
    private Recorder mRec;

    @Before
    public void setUp() {
        // Called for each data source the shadow gets; the list keeps them in order, which lets
        // the cache test tell the first play from the second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            mSources.add(ds);
            // The media is 1000 ms long with no preparation delay, and the underrun stops playback
            // for 100 ms when it reaches 300 ms.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            info.scheduleBufferUnderrunAtOffset(300, 100);
            return info;
        });
        RecordingShadow.seekMode = -1;
        RecordingShadow.speed = 0;
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mVideo = new IjkVideoView(mActivity);
        mActivity.setContentView(mVideo);
        // The anonymous subclass exists only to supply getLayoutId; 0 names no layout resource, so
        // the controller is built without one.
        mController = new GestureVideoController(mActivity, null, 0) {
            @Override
            protected int getLayoutId() {
                return 0;
            }
        };
        mRec = new Recorder(mActivity);
        mController.addControlComponent(mRec);
        mVideo.setVideoController(mController);
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, so playback, buffering
     * and hide timers move only here.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void play() {
        // The shadow opens nothing at this address; its media comes from the provider set in
        // setUp.
        mVideo.setUrl("http://127.0.0.1/a.mp4");
        mVideo.start();
        // 10 ms lets the posted prepare finish and playback begin.
        idle(10);
    }

    @Test
    public void playsThroughEachStateAndReportsProgress() {
        play();
        assertEquals(asList(1, 2, 3), mRec.states);
        assertTrue(mVideo.isPlaying());
        idle(1100);
        // 1100 ms covers the 1000 ms media plus the 100 ms stall, so the run reaches its end and
        // the last recorded state is 5.
        assertEquals(asList(1, 2, 3, 6, 7, 5), mRec.states);
        assertFalse(mVideo.isPlaying());
        assertTrue(mRec.durations.size() >= 2);
        // The first reported duration is the 1000 ms from the media info.
        assertEquals(1000, (int) mRec.durations.get(0));
    }

    @Test
    public void pausesSeeksAndKeepsTheSpeedForPlay() {
        play();
        mVideo.pause();
        assertEquals(4, (int) mRec.states.get(mRec.states.size() - 1));
        assertFalse(mVideo.isPlaying());
        mVideo.seekTo(600);
        idle(10);
        // The wrapper reports the new position only after the seek has run on the looper.
        assertEquals(600, mRec.wrapper.getCurrentPosition());
        // A speed set while paused waits for play: the platform would start a paused player.
        mRec.wrapper.setSpeed(1.5f);
        // 1f rather than the 0 set in setUp shows that an earlier call set a normal speed, and
        // that 1.5 has not reached the player yet.
        assertEquals(1f, RecordingShadow.speed, 0);
        mRec.wrapper.togglePlay();
        assertTrue(mVideo.isPlaying());
        assertEquals(1.5f, RecordingShadow.speed, 0);
    }

    @Test
    public void loopingRestartsAtTheEnd() {
        mVideo.setLooping(true);
        play();
        idle(2500);
        // 2500 ms is more than two runs of the 1000 ms media, yet no 5 is recorded and playback
        // goes on.
        assertFalse(mRec.states.contains(5));
        assertTrue(mVideo.isPlaying());
    }

    @Test
    public void fullScreenMovesIntoTheContentAndBack() {
        View content = mActivity.findViewById(android.R.id.content);
        mRec.wrapper.toggleFullScreen(mActivity);
        assertEquals(asList(11), mRec.playerStates);
        // Full screen puts the controller's container under the activity's content view, and
        // toggling back returns it under the video view.
        assertSame(content, mController.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        mRec.wrapper.toggleFullScreen(mActivity);
        assertEquals(asList(11, 10), mRec.playerStates);
        assertSame(mVideo, mController.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
    }

    @Test
    public void lockReachesComponentsAndHoldsTheirVisibility() {
        mVideo.setLooping(true);
        play();
        mRec.wrapper.toggleLockState();
        assertTrue(mRec.locked);
        assertTrue(mVideo.isLock());
        mRec.wrapper.show();
        assertTrue(mRec.shown.isEmpty());
        // Hide while locked reaches no component either: after unlocking, the only entry is the
        // true from the next show.
        mRec.wrapper.hide();
        mRec.wrapper.toggleLockState();
        assertFalse(mRec.locked);
        mRec.wrapper.show();
        assertEquals(asList(true), mRec.shown);
        // Shown while playing: hidden again a few seconds later.
        idle(4100);
        assertEquals(asList(true, false), mRec.shown);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        mController.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A press, two moves at the same height and a release give a horizontal drag of toX - fromX
     * pixels, with the middle move as an intermediate step.
     */
    private void slide(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, 100);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100);
        touch(MotionEvent.ACTION_MOVE, toX, 100);
        touch(MotionEvent.ACTION_UP, toX, 100);
    }

    @Test
    public void gesturesTapToShowAndSlideToSeek() {
        // The 1200 px width is what the seek scale in the slide comment is measured against.
        mController.layout(0, 0, 1200, 600);
        play();
        touch(MotionEvent.ACTION_DOWN, 300, 100);
        touch(MotionEvent.ACTION_UP, 300, 100);
        // 400 ms lets any delayed tap handling run before the check.
        idle(400);
        assertTrue(mController.isShowing());
        // Slides seek only once allowed: 60 px of 1200 is 6 s, clamped to the duration.
        slide(100, 160);
        idle(10);
        // The position is still under 500 ms, so the slide did not seek while position changes
        // were not allowed.
        assertTrue(mRec.wrapper.getCurrentPosition() < 500);
        mController.setCanChangePosition(true);
        slide(100, 160);
        idle(10);
        // 6 s forward from any point of a 1000 ms media is past the end, so the position ends at
        // the 1000 ms duration.
        assertEquals(1000, mRec.wrapper.getCurrentPosition());
    }

    @Test
    public void cachePlaysTheStoredCopyTheSecondTime() throws Exception {
        // Counts the requests that reach the local origin; port 0 lets NanoHTTPD pick a free port.
        AtomicInteger hits = new AtomicInteger();
        NanoHTTPD origin = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                hits.incrementAndGet();
                return newFixedLengthResponse(Response.Status.OK, "video/mp4",
                        new ByteArrayInputStream(new byte[4000]), 4000);
            }
        };
        origin.start();
        try {
            String url = "http://127.0.0.1:" + origin.getListeningPort() + "/v.mp4";
            mVideo.setCacheEnabled(true);
            mVideo.setUrl(url);
            mVideo.start();
            File dir = new File(mActivity.getCacheDir(), "video-cache");
            File[] files = null;
            // Polls every 50 ms for up to 5 s until the cache folder holds exactly one file that
            // does not end in .tmp, which is the finished copy.
            for (int i = 0; i < 100 && (files == null || files.length != 1 || files[0].getName().endsWith(".tmp")); i++) {
                Thread.sleep(50);
                files = dir.listFiles();
            }
            assertEquals(4000, files[0].length());
            // The view is released and then given the same URL again, so the second start must
            // play the stored copy.
            mVideo.release();
            mVideo.setUrl(url);
            mVideo.start();
            // The first data source is the origin URL and the second is the cached file, while the
            // origin served only one request.
            assertEquals(DataSource.toDataSource(mActivity, Uri.parse(url), null), mSources.get(0));
            assertEquals(DataSource.toDataSource(mActivity, Uri.fromFile(files[0]), null), mSources.get(1));
            assertEquals(1, hits.get());
        } finally {
            origin.stop();
        }
    }

    @Test
    public void accurateSeekGoesToTheExactFrame() {
        play();
        mVideo.seekTo(300);
        // Without accurate seek the mode is not SEEK_CLOSEST, whether another mode was passed or
        // the moded seekTo never ran and the field is still -1.
        assertNotEquals(MediaPlayer.SEEK_CLOSEST, RecordingShadow.seekMode);
        mVideo.setEnableAccurateSeek(true);
        // Paused, so the position is still at the seek target when it is read after idling.
        mVideo.pause();
        mVideo.seekTo(600);
        idle(10);
        assertEquals(MediaPlayer.SEEK_CLOSEST, RecordingShadow.seekMode);
        assertEquals(600, mVideo.getCurrentPosition());
    }

    @Test
    public void stringForTimeAtAnHoursEdge() {
        // 3599999 ms is 59 min 59.999 s: the fraction is dropped, and no hour field appears until
        // 3600000.
        assertEquals("59:59", PlayerUtils.stringForTime(3599999));
        assertEquals("1:00:00", PlayerUtils.stringForTime(3600000));
    }
}
