/*
 * Robolectric tests that put a FixdPlayView or FixzPlayView into a fresh activity, configure it
 * from JSON, and check both the action events it emits and the state of its child views. Simulated
 * time is advanced with idleFor, and ShadowMediaPlayer supplies the lengths of items and ads, so
 * playback, countdowns and auto-hiding bars move by exact amounts. Views are searched through the
 * whole window because full screen moves the player. Casting uses a StandInRenderer on loopback,
 * and icons and ads come from cache files or a loopback HttpServer.
 */
package com.gardavex.oxeplayer.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.gardavex.oxeplayer.util.ModuleUtil;
import com.gardavex.oxeplayer.util.UtilTest;
import com.gardavex.oxeplayer.view.component.AdControlView;
import com.gardavex.oxeplayer.view.component.AdImageView;
import com.gardavex.oxeplayer.view.component.BottomView;
import com.gardavex.oxeplayer.view.component.DlnaControlView;
import com.gardavex.oxeplayer.view.component.LiveControlView;
import com.gardavex.oxeplayer.view.component.MDanmakuView;
import com.gardavex.oxeplayer.view.component.PrepareView;
import com.gardavex.oxeplayer.view.component.TitleView;
import com.ox.player.exo.VideoViewTest;
import com.ox.player.exo.player.User;
import com.ox.player.exo.player.VideoView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dlna.StandInRenderer;

/** The player views as a caller uses them: setData with a JSON config, then their public methods. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoViewTest.RecordingShadow.class, PlayerViewTest.FrameShadow.class})
public class PlayerViewTest {
    // Three items, the first with a uid and a title; playback length comes from the info provider
    // set in setUp, keyed by data source.
    private static final String ITEMS = "data: [{vid: 'v0', uid: 'u', title: 'Zero', url: 'http://127.0.0.1:9/0.mp4'},"
            + " {vid: 'v1', url: 'http://127.0.0.1:9/1.mp4'}, {vid: 'v2', url: 'http://127.0.0.1:9/2.mp4'}]";
    // Compared inside the info provider to give the ad its 3 s length.
    private static final DataSource AD = DataSource.toDataSource("http://127.0.0.1:9/ad.mp4");
    // Every action JSON the view emits, in order; codes() and last() read from it.
    private final List<JSONObject> mEvents = new ArrayList<>();
    private Activity mActivity;
    private VideoView mView;

    /** Robolectric draws no video: the frame on screen is a small blank bitmap. */
    @Implements(TextureView.class)
    public static class FrameShadow extends ShadowView {
        @Implementation
        protected Bitmap getBitmap() {
            // Listed in the class's @Config shadows, so every test gets a new 4x4 bitmap from each
            // TextureView.getBitmap call.
            return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        }
    }

    @Before
    public void setUp() {
        // Items play 60 s, ads 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(AD) ? 3000 : 60000, 100));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A FixdPlayView (FixzPlayView with z) in the activity, given the config ITEMS plus extra keys. */
    private void play(boolean z, String extra) throws Exception {
        // A new view is built on each call, so tests that loop over z rebuild everything in each
        // round.
        mView = z ? new FixzPlayView(mActivity) : new FixdPlayView(mActivity);
        mActivity.setContentView(mView);
        mView.setOnActionListener(mEvents::add);
        // The config is ITEMS plus showDunmaku and any extra keys, e.g. extra "showKipe: true"
        // yields {showDunmaku: {full: true}, data: [...], showKipe: true}; the trailing false,
        // false, 0 are the same in every test.
        mView.setData(new JSONObject("{showDunmaku: {full: true}, " + ITEMS + (extra.isEmpty() ? "" : ", " + extra) + "}"), false, false, 0);
        // Gives the 100 ms preparation time to finish before the test continues.
        idle(300);
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms of simulated time; every wait here
        // uses it, so posted timers fire in time order.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A 1x1 PNG in the cache folder. */
    private File png(String name) throws Exception {
        File file = new File(mActivity.getCacheDir(), name);
        Files.write(file.toPath(), UtilTest.PNG);
        return file;
    }

    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject event : mEvents) {
            // optInt gives 0 for an event without a code, so such an event counts as code 0.
            codes.add(event.optInt("code"));
        }
        return codes;
    }

    private JSONObject last(int code) {
        // Scans from the end, so the most recent event with that code wins; returns null if there
        // is none.
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (mEvents.get(i).optInt("code") == code) {
                return mEvents.get(i);
            }
        }
        return null;
    }

    /** The first view of that class in the window (full screen moves the player out of mView). */
    private <T extends View> T find(Class<T> type) {
        return find(mActivity.getWindow().getDecorView(), type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order, testing the view itself before its children.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View controllerView(int id) {
        // Throws NullPointerException when the window holds no StandardVideoController.
        return find(StandardVideoController.class).findViewById(id);
    }

    /** A single tap on the video. */
    private void tap() {
        StandardVideoController controller = find(StandardVideoController.class);
        long t = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later form a tap; 400 ms of idle goes past Android's double-tap
        // timeout, so a single tap that waits to rule out a double tap can be confirmed.
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(400);
    }

    @Test
    public void playThroughEvents() throws Exception {
        play(false, "");
        assertEquals(View.GONE, find(PrepareView.class).getVisibility());
        // The bars come with playing, go by themselves, and the first tap brings them back.
        View title = controllerView(R.id.title_top_container);
        assertEquals(View.VISIBLE, title.getVisibility());
        // Four seconds without input is enough for the bars to hide by themselves.
        idle(4000);
        assertEquals(View.GONE, title.getVisibility());
        tap();
        assertEquals(View.VISIBLE, title.getVisibility());
        // 61 s covers the 60 s item, so it plays to its end.
        idle(61000);
        List<Integer> codes = codes();
        // Codes 82, 20, 6 and 1 must come first, in that order, and 17, carrying v0, must come
        // last; the replay button then shows.
        assertEquals(Arrays.asList(82, 20, 6, 1), codes.subList(0, 4));
        assertEquals(17, (int) codes.get(codes.size() - 1));
        assertEquals("v0", last(17).getString("vid"));
        assertEquals(View.VISIBLE, controllerView(R.id.iv_replay).getVisibility());
    }

    @Test
    public void playlistNavigation() throws Exception {
        // The same steps run for both view types, with play rebuilding the view in each round.
        for (boolean z : new boolean[] {false, true}) {
            play(z, "");
            assertEquals(0, mView.getCurrentItem().getInt("currentIndex"));
            mView.next();
            idle(300);
            assertEquals("v1", mView.getCurrentItem().getString("vid"));
            mView.prev();
            idle(300);
            assertEquals(0, mView.getCurrentItem().getInt("currentIndex"));
            mView.playIndex(2);
            idle(300);
            mEvents.clear();
            // Events are cleared first so that last(20) must come from replay, which restarts item
            // 2 instead of moving on.
            mView.replay();
            idle(300);
            assertEquals("v2", last(20).getString("vid"));
            assertEquals(2, mView.getCurrentItem().getInt("currentIndex"));
            mView.next();
            // At the last index, next plays nothing and only shows this toast.
            assertEquals("没有下一集了!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void progressNamesThePlayingItemAndSetSpeedIsReported() throws Exception {
        for (boolean z : new boolean[] {false, true}) {
            play(z, "");
            mView.next();
            // 1.3 s leaves time after the 300 ms settle for a code 1 event, which must name v1 and
            // its url.
            idle(1300);
            assertEquals("v1", last(1).getString("vid"));
            assertEquals("http://127.0.0.1:9/1.mp4", last(1).getString("url"));
            mView.setSpeed(1.5f);
            assertEquals(1.5f, mView.getSpeed(), 0f);
            BottomView bottom = find(BottomView.class);
            bottom.showSpeedView();
            GridView grid = bottom.findViewById(R.id.speed_gridView);
            // Speed 1.5 sits at row 4 of the grid, the same order SpeedAdapter uses.
            assertTrue(grid.getAdapter().getView(4, null, grid).isSelected());
            mView.playIndex(2);
            // updateAll swaps the list while item 2 keeps playing: later code 1 events still name
            // v2 from the old list, but the episode grid offers n0 and n1, and clicking row 1
            // emits code 11 with n1.
            mView.updateAll(ModuleUtil.getfixdList(new JSONArray("[{vid: 'n0', url: 'n0.mp4'}, {vid: 'n1', url: 'n1.mp4'}]"), false));
            mEvents.clear();
            idle(1300);
            assertEquals("v2", last(1).getString("vid"));
            assertEquals("http://127.0.0.1:9/2.mp4", last(1).getString("url"));
            // The episode grid picks from the new list.
            GridView episodes = bottom.findViewById(R.id.select_gridView);
            episodes.getAdapter().getView(1, null, episodes).performClick();
            assertEquals("n1", last(11).getString("vid"));
        }
    }

    @Test
    public void speedListThenLongPressPlaysTwiceAsFastUntilRelease() throws Exception {
        play(false, "");
        BottomView bottom = find(BottomView.class);
        bottom.showSpeedView();
        GridView grid = bottom.findViewById(R.id.speed_gridView);
        grid.getAdapter().getView(4, null, grid).performClick();
        assertEquals(1.5f, mView.getSpeed(), 0f);
        // The chosen speed is seen both by the view and by RecordingShadow's speed field.
        assertEquals(1.5f, VideoViewTest.RecordingShadow.speed, 0f);

        StandardVideoController controller = find(StandardVideoController.class);
        long t = SystemClock.uptimeMillis();
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Holding for 1 s without UP counts as a long press: speed becomes 2 and speed_layout
        // appears, and UP restores the chosen 1.5 and hides it.
        idle(1000);
        assertEquals(2f, VideoViewTest.RecordingShadow.speed, 0f);
        assertEquals(View.VISIBLE, controllerView(R.id.speed_layout).getVisibility());
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1.5f, VideoViewTest.RecordingShadow.speed, 0f);
        assertEquals(View.INVISIBLE, controllerView(R.id.speed_layout).getVisibility());
    }

    @Test
    public void tenSecondJumpsStopAtTheirEdges() throws Exception {
        play(false, "showKipe: true");
        // The bars must be showing before the jump buttons can be checked and clicked.
        find(StandardVideoController.class).show();
        assertEquals(View.VISIBLE, controllerView(R.id.iv_backup).getVisibility());
        // Paused so the position stays where seekTo and the click put it until the check.
        mView.pause();
        // Each case is {button, start ms, expected ms}. Going back from 25 s gives 15 s, back from
        // 8 s stays at 8 s, forward from 50 s reaches the 60 s end, and forward from 50.001 s
        // stays put. So a 10 s jump happens only when its target lies within 0..60000.
        long[][] cases = {{R.id.iv_backup, 25000, 15000}, {R.id.iv_backup, 8000, 8000},
                {R.id.iv_forward, 50000, 60000}, {R.id.iv_forward, 50001, 50001}};
        for (long[] c : cases) {
            mView.seekTo(c[1]);
            idle(10);
            controllerView((int) c[0]).performClick();
            idle(10);
            assertEquals(c[2], mView.getCurrentPosition());
        }
    }

    @Test
    public void retryAfterError() throws Exception {
        // With no media info for any source playback fails, so the view must end on code 9 and
        // show the failText.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
        play(false, "failText: 'Broken'");
        assertEquals(9, (int) codes().get(codes().size() - 1));
        assertEquals(View.VISIBLE, controllerView(R.id.error_view).getVisibility());
        assertEquals("Broken", ((TextView) controllerView(R.id.message)).getText().toString());
        // Info is restored before the retry so the same item can load; the retry button then plays
        // it and hides the error view.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controllerView(R.id.status_btn).performClick();
        idle(100);
        assertTrue(mView.isPlaying());
        assertEquals(View.GONE, controllerView(R.id.error_view).getVisibility());
    }

    @Test
    public void fullScreenAndLock() throws Exception {
        play(false, "");
        mView.enterFullScreen();
        assertTrue(mView.isFullScreen());
        // isFull is 1 after entering and 0 after leaving, both sent in code 13 events.
        assertEquals(1, last(13).getInt("isFull"));
        find(StandardVideoController.class).show();
        View lock = controllerView(R.id.lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        assertTrue(mView.isLock());
        assertEquals(mActivity.getString(R.string.dkplayer_locked), ShadowToast.getTextOfLatestToast());
        // While locked, back is consumed but only shows the lock tip and stays in full screen;
        // once unlocked, back leaves full screen.
        assertTrue(mView.onBackPressed());
        assertEquals(mActivity.getString(R.string.dkplayer_lock_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(mView.isFullScreen());
        lock.performClick();
        assertFalse(mView.isLock());
        assertTrue(mView.onBackPressed());
        assertFalse(mView.isFullScreen());
        assertEquals(0, last(13).getInt("isFull"));
    }

    @Test
    public void screenshotReachesMediaStore() throws Exception {
        play(false, "");
        mView.enterFullScreen();
        find(StandardVideoController.class).show();
        // The shot shows a preview that hides once saving ends; FrameShadow provides the frame
        // that is saved.
        controllerView(R.id.iv_shot).performClick();
        View preview = controllerView(R.id.snapshot_image);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Two seconds of looper time, then polling with real sleeps, until saving completes.
        idle(2000);
        UtilTest.await(() -> preview.getVisibility() == View.GONE);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(mActivity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void danmakuOpenAddClear() throws Exception {
        play(false, "");
        mView.openDanmaku();
        MDanmakuView danmaku = find(MDanmakuView.class);
        assertEquals(View.VISIBLE, danmaku.getVisibility());
        assertTrue(last(5).getBoolean("isOpen"));
        mView.addDanmaku("mine", true);
        // One own item plus two from the array, one a plain string and one an object with text,
        // giving three child views.
        mView.addDanmakus(new JSONArray("['a', {text: 'b'}]"));
        idle(20);
        assertEquals(3, danmaku.getChildCount());
        // Each in its own row, moving left while playing, held while paused.
        assertEquals(28 * mActivity.getResources().getDisplayMetrics().density, danmaku.getChildAt(1).getTranslationY(), 1f);
        float x = danmaku.getChildAt(0).getTranslationX();
        idle(500);
        float moved = danmaku.getChildAt(0).getTranslationX();
        assertTrue(moved < x);
        mView.pause();
        idle(500);
        assertEquals(moved, danmaku.getChildAt(0).getTranslationX(), 0f);
        mView.clearDanmaku();
        assertEquals(0, danmaku.getChildCount());
        mView.closeDanmaku();
        assertEquals(View.GONE, danmaku.getVisibility());
        assertFalse(last(5).getBoolean("isOpen"));
    }

    @Test
    public void videoAdThenMainVideoAfterCompleteAndAfterSkip() throws Exception {
        play(false, "vad: {isShow: true, url: 'http://127.0.0.1:9/ad.mp4'}");
        AdControlView ad = find(AdControlView.class);
        // The 3 s ad shows its seconds left, and clicking that counter emits code 15 alone.
        assertEquals("3s", ((TextView) ad.findViewById(R.id.ad_time)).getText().toString());
        ad.findViewById(R.id.ad_time).performClick();
        assertEquals(Arrays.asList(15), codes());
        idle(3000);
        // After the ad's 3 s, codes 16 and 82 follow 15, code 20 carries v0, and the ad controls
        // leave the window.
        assertEquals(Arrays.asList(15, 16, 82), codes().subList(0, 3));
        assertEquals("v0", last(20).getString("vid"));
        assertNull(find(AdControlView.class));

        mView.next();
        idle(300);
        // Each item gets its own ad: next brings one back, and skipping it emits code 14 with v1
        // before v1 starts.
        find(AdControlView.class).findViewById(R.id.ad_skip).performClick();
        assertEquals("v1", last(14).getString("vid"));
        idle(300);
        assertEquals("v1", last(20).getString("vid"));
        assertTrue(mView.isPlaying());
    }

    @Test
    public void pauseAndStartDuringAVideoAdReachTheAdAlone() throws Exception {
        for (boolean z : new boolean[] {false, true}) {
            play(z, "vad: {isShow: true, url: 'http://127.0.0.1:9/ad.mp4'}");
            mView.pause();
            // Five seconds of pause is longer than the 3 s ad, yet the ad must still be showing,
            // so its clock stops while paused.
            idle(5000);
            assertNotNull(find(AdControlView.class));
            mView.start();
            idle(3500);
            assertNull(find(AdControlView.class));
            assertTrue(mView.isPlaying());
            // The ad is over: pause and start reach the item alone.
            mView.pause();
            assertFalse(mView.isPlaying());
            mView.start();
            assertTrue(mView.isPlaying());
            assertNull(find(AdControlView.class));

            // The next item's ad: nothing plays under it, and skip() ends it for good.
            mView.next();
            idle(300);
            // Pausing and starting during the next ad leaves the item itself not playing; skip
            // ends the ad, and within 4 s code 82 must appear exactly once.
            mView.pause();
            mView.start();
            idle(300);
            assertFalse(mView.isPlaying());
            mEvents.clear();
            mView.skip();
            idle(4000);
            assertTrue(mView.isPlaying());
            assertEquals(1, Collections.frequency(codes(), 82));
        }
    }

    @Test
    public void imageVadCountdownHoldsWhilePaused() throws Exception {
        play(false, "vad: {isShow: true, type: 'image', duration: 2, url: '" + png("ad.png") + "'}");
        TextView time = find(AdControlView.class).findViewById(R.id.ad_time);
        mView.pause();
        // The 2 s image ad keeps showing "2s" through 3 s of pause, then runs out within 2.3 s
        // after start, and the item plays.
        idle(3000);
        assertEquals("2s", time.getText().toString());
        mView.start();
        idle(2300);
        assertNull(find(AdControlView.class));
        assertTrue(mView.isPlaying());
    }

    @Test
    public void imageAdShowsWhilePaused() throws Exception {
        File file = png("ad.png");
        play(false, "ad: {isShow: true, url: '" + file.getPath() + "'}");
        AdImageView ad = find(AdImageView.class);
        // Hidden while playing and shown on pause; clicking the image emits code 3 with the vid,
        // and start hides it again.
        assertEquals(View.GONE, ad.getVisibility());
        mView.pause();
        assertEquals(View.VISIBLE, ad.getVisibility());
        ImageView image = ad.findViewById(R.id.ad_image);
        UtilTest.await(() -> image.getDrawable() != null);
        image.performClick();
        assertEquals("v0", last(3).getString("vid"));
        mView.start();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void vipOverlayStyleButtonAndDefinition() throws Exception {
        play(false, "styles: [{code: 7, type: 'full', hidden: false, autoHidden: false, texts: ['A']}]");
        BottomView bottom = find(BottomView.class);
        // The VIP overlay holds playback until it is removed; its login button emits code 4.
        mView.addVipView();
        assertFalse(mView.isPlaying());
        bottom.findViewById(R.id.vip_login).performClick();
        assertEquals("v0", last(4).getString("vid"));
        mView.removeVipView();
        assertTrue(mView.isPlaying());

        // Style buttons are found by their code used as the view tag, and the one with code 7
        // emits code 7.
        bottom.findViewById(R.id.full_style).findViewWithTag(7).performClick();
        assertEquals("v0", last(7).getString("vid"));

        bottom.findViewById(R.id.tv_definition).performClick();
        // The definition menu opens as a popup; its third entry reports that definition name with
        // the current url in code 27.
        ViewGroup menu = (ViewGroup) shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(2).performClick();
        assertEquals("标清", last(27).getString("definition"));
        assertEquals("http://127.0.0.1:9/0.mp4", last(27).getString("url"));
    }

    @Test
    public void userListAndTime() throws Exception {
        play(false, "");
        mView.enterFullScreen();
        TitleView title = find(TitleView.class);
        mView.addUser(new User("1", "Ann", ""));
        mView.updateUsers(Arrays.asList(new User("2", "Bo", ""), new User("3", "Cy", "")));
        // updateUsers replaces the list: after Ann is added and then two users are set, the count
        // reads 2.
        assertEquals("2", ((TextView) title.findViewById(R.id.iv_number)).getText().toString());
        mView.showTime();
        mView.updateTime("12:00", "3");
        assertEquals(View.VISIBLE, title.findViewById(R.id.layout_time).getVisibility());
        assertEquals("12:00", ((TextView) title.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("3", ((TextView) title.findViewById(R.id.tv_kll)).getText().toString());
    }

    @Test
    public void dlnaCastToTheStandInRenderer() throws Exception {
        StandInRenderer renderer = new StandInRenderer(0, "Stand-in TV", 30);
        try {
            OxDlnaManager.setSearchAddress("127.0.0.1", renderer.getSsdpPort());
            play(false, "");
            mView.showDlnaView();
            GridView grid = find(TitleView.class).findViewById(R.id.dlna_gridView);
            UtilTest.await(() -> grid.getVisibility() == View.VISIBLE);
            // Codes from before the device was picked are excluded from the code 6 check.
            int picked = codes().size();
            grid.getAdapter().getView(0, null, grid).performClick();
            // Local playback stays paused while casting.
            assertFalse(codes().subList(picked, codes().size()).contains(6));
            // After the pick, code 28 must arrive with 22 and 25 already sent; power emits 23 at
            // once, and 29 follows later.
            UtilTest.await(() -> codes().contains(28));
            assertTrue(codes().containsAll(Arrays.asList(22, 25)));
            find(DlnaControlView.class).findViewById(R.id.iv_power).performClick();
            assertEquals(23, (int) codes().get(codes().size() - 1));
            UtilTest.await(() -> codes().contains(29));
        } finally {
            // OxDlnaManager comes from getInstance, so its receiver and the renderer are released
            // here even when the test fails.
            OxDlnaManager.getInstance().unregisterReceiver();
            renderer.stop();
        }
    }

    @Test
    public void liveItemGetsTheLiveBar() throws Exception {
        // index 1 starts on the live item, which gets LiveControlView in place of BottomView; its
        // back button emits code 0 with the live vid.
        play(false, "index: 1, data: [{vid: 'v0', url: 'http://127.0.0.1:9/0.mp4'}, {vid: 'live', isLive: true, url: 'http://127.0.0.1:9/live.m3u8'}]");
        assertNull(find(BottomView.class));
        LiveControlView live = find(LiveControlView.class);
        live.findViewById(R.id.tv_back).performClick();
        assertEquals("live", last(0).getString("vid"));
        // A tap shows the live bar for its refresh; it comes again with playing, goes, and one tap brings it back.
        idle(4000);
        tap();
        live.findViewById(R.id.iv_refresh).performClick();
        idle(300);
        assertEquals(View.VISIBLE, live.getVisibility());
        idle(4000);
        assertEquals(View.GONE, live.getVisibility());
        tap();
        assertEquals(View.VISIBLE, live.getVisibility());
        // Full screen and the VIP overlay work on a live item too.
        mView.enterFullScreen();
        assertEquals(1, last(13).getInt("isFull"));
        mView.addVipView();
        assertFalse(mView.isPlaying());
        mView.removeVipView();
        assertTrue(mView.isPlaying());
        mView.exitFullScreen();
        assertEquals(0, last(13).getInt("isFull"));
    }

    @Test
    public void iconsFromLocalFileAndLocalHttpUrl() throws Exception {
        byte[] icon = Files.readAllBytes(png("icon.png").toPath());
        // The server answers only after setData has returned: the fetch must not hold the main thread.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The handler blocks for up to 5 s until released, so a fetch on the main thread
                // would push play past the 4 s bound checked below.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            long start = System.currentTimeMillis();
            play(false, "lockIcon: {unlock: '" + base + "/u.png', lock: '" + base + "/l.png'}, shotIcon: '" + png("shot.png") + "'");
            assertTrue(System.currentTimeMillis() - start < 4000);
            release.countDown();
            ImageView lock = (ImageView) controllerView(R.id.lock);
            // Once served, the two lock icons form a StateListDrawable, while the local shot icon
            // becomes a BitmapDrawable.
            UtilTest.await(() -> lock.getDrawable() instanceof StateListDrawable);
            assertTrue(((ImageView) controllerView(R.id.iv_shot)).getDrawable() instanceof BitmapDrawable);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fixzSeeksAccuratelyAndReportsItsStart() throws Exception {
        play(true, "");
        // Fixz emits code 20 twice before 6, unlike Fixd's order of 82, 20, 6, 1.
        assertEquals(Arrays.asList(82, 20, 20, 6), codes().subList(0, 4));
        controllerView(R.id.iv_forward).performClick();
        // The forward jump must use SEEK_CLOSEST, as recorded by RecordingShadow.
        assertEquals(MediaPlayer.SEEK_CLOSEST, VideoViewTest.RecordingShadow.seekMode);
    }

    @Test
    public void hideControlRemovesTheBars() throws Exception {
        // With hideControl, Fixd drops the title and bottom bars but keeps danmaku; Fixz also
        // drops danmaku.
        play(false, "hideControl: true");
        assertNull(find(BottomView.class));
        assertNull(find(TitleView.class));
        assertNotNull(find(MDanmakuView.class));
        // FixzPlayView removes every component.
        play(true, "hideControl: true");
        assertNull(find(MDanmakuView.class));
        assertNull(find(TitleView.class));
    }
}
