/*
 * Drives BottomView inside a real VideoView and controller under Robolectric, with
 * ShadowMediaPlayer reporting a 60-second clip, and checks bar visibility, time labels, seeking,
 * the episode grid and next button, speed and definition choices, the input dialog, the overlay,
 * the danmaku toggle, style buttons and full-screen switching. setUp adds the view to the
 * controller, attaches the controller to the player, starts the first of three episodes and
 * advances the main looper so that playback is running before each test. Clicks go through the
 * real widgets. Results are read back from the player, the widgets, the JSON events collected from
 * the action listener and the values other listeners append to mHeard.
 */
package com.gardavex.oxeplayer.view.component;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.BaseVideoController;
import com.ox.player.exo.player.VideoInfoModel;
import com.ox.player.exo.player.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BottomViewTest {
    private Activity mActivity;
    private VideoView mVideo;
    private BaseVideoController mController;
    private BottomView mBottom;
    private final List<VideoInfoModel> mList = new ArrayList<>();
    /**
     * Every JSON event from the action listener, in arrival order; the tests read its code field.
     */
    private final List<JSONObject> mEvents = new ArrayList<>();
    private final List<Object> mHeard = new ArrayList<>();

    @Before
    public void setUp() {
        // Each data source reports a 60000 ms duration and no preparation delay, which the 01:00
        // label and the 30000 ms seek target rely on.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mVideo = new VideoView(mActivity);
        mActivity.setContentView(mVideo);
        mController = new BaseVideoController(mActivity, null, 0) {
            @Override
            protected int getLayoutId() {
                return 0;
            }
        };
        mBottom = new BottomView(mActivity);
        mBottom.setOnActionListener(mEvents::add);
        mController.addControlComponent(mBottom);
        mVideo.setVideoController(mController);
        for (int i = 0; i < 3; i++) {
            VideoInfoModel model = new VideoInfoModel();
            model.setTitle("ep" + i);
            model.setUrl("http://127.0.0.1/" + i + ".mp4");
            mList.add(model);
        }
        mVideo.setUrl(mList.get(0).getUrl());
        mVideo.start();
        // With no preparation delay, 100 ms of looper time lets playback start before each test
        // body runs.
        idle(100);
    }

    /**
     * Under Robolectric's paused main looper, only tasks due within this time run, so the playback
     * position and delayed UI work advance only when a test calls this.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View find(int id) {
        return mBottom.findViewById(id);
    }

    private void tapItem(int gridId, int position) {
        GridView grid = (GridView) find(gridId);
        // Builds a detached cell and clicks it; performClick runs only a listener set on the cell
        // itself, not the GridView's item-click listener.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void barFollowsControlsPlayStateAndProgress() {
        // Showing the controls reveals the full bar and hides the thin bottom progress line, and
        // hiding the controls swaps them back.
        mController.show();
        assertEquals(View.VISIBLE, find(R.id.bottom_container).getVisibility());
        assertEquals(View.GONE, find(R.id.bottom_progress).getVisibility());
        mController.hide();
        assertEquals(View.GONE, find(R.id.bottom_container).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.bottom_progress).getVisibility());

        // The 60000 ms duration formats as 01:00, and the bar is checked at 2000, so its progress
        // is counted in milliseconds.
        idle(2000);
        assertEquals("01:00", ((TextView) find(R.id.total_time)).getText().toString());
        assertEquals("00:02", ((TextView) find(R.id.curr_time)).getText().toString());
        assertEquals(2000, ((SeekBar) find(R.id.seekBar)).getProgress());

        // The play button is selected while playing; one click pauses and clears it, and the next
        // click resumes.
        assertTrue(find(R.id.iv_play).isSelected());
        find(R.id.iv_play).performClick();
        assertFalse(mVideo.isPlaying());
        assertFalse(find(R.id.iv_play).isSelected());
        find(R.id.iv_play).performClick();
        assertTrue(mVideo.isPlaying());

        // Without the bottom line, hiding the bar shows nothing.
        mBottom.mIsShowBottomProgress = false;
        mController.show();
        mController.hide();
        assertEquals(View.GONE, find(R.id.bottom_progress).getVisibility());
    }

    @Test
    public void dragSeeksOnlyWhenAllowed() {
        SeekBar bar = (SeekBar) find(R.id.seekBar);
        idle(1000);
        // The seek happens on stop-tracking, to the progress set between the two callbacks.
        mBottom.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        mBottom.onStopTrackingTouch(bar);
        idle(10);
        // The check is at-least rather than equal, since the 10 ms idle may advance playback past
        // 30000.
        assertTrue(mVideo.getCurrentPosition() >= 30000);

        // With dragging off, the same gesture must not jump back to 5000, and the bar must not
        // keep the dragged value.
        mBottom.setIsDrag(false);
        mBottom.onStartTrackingTouch(bar);
        bar.setProgress(5000);
        mBottom.onStopTrackingTouch(bar);
        idle(10);
        assertTrue(mVideo.getCurrentPosition() >= 30000);
        assertTrue(bar.getProgress() >= 30000);
    }

    @Test
    public void episodeGridAndNextButton() {
        mBottom.setOnRateSwitchListener((model, index) -> mHeard.add(index));
        mBottom.setOnNextListener((model, index) -> mHeard.add(model.getUrl()));
        // Index 1 starts as current; tapping cell 0 reports index 0 through the rate-switch
        // listener and closes the episode panel.
        mBottom.setData(mList, 1);
        GridView grid = (GridView) find(R.id.select_gridView);
        assertEquals(3, grid.getAdapter().getCount());
        mBottom.showSelectView();
        tapItem(R.id.select_gridView, 0);
        assertEquals(0, mHeard.get(0));
        assertEquals(View.GONE, find(R.id.layout_select).getVisibility());
        // The tapped episode is now the marked one.
        assertTrue(grid.getAdapter().getView(0, null, grid).isSelected());

        // Next goes on from the picked episode, and stops at the last one.
        find(R.id.iv_next).performClick();
        // Next continues from the tapped episode, giving episode 1's URL and one event with code
        // 18.
        assertEquals(mList.get(1).getUrl(), mHeard.get(1));
        assertEquals(18, mEvents.get(0).optInt("code"));
        // The second press reaches episode 2. The third, at the end, calls no listener and sends
        // no event, which leaves three heard values and two events, and it shows the completion
        // toast.
        find(R.id.iv_next).performClick();
        find(R.id.iv_next).performClick();
        assertEquals(mList.get(2).getUrl(), mHeard.get(2));
        assertEquals(3, mHeard.size());
        assertEquals(2, mEvents.size());
        assertEquals(mActivity.getString(R.string.dkplayer_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedDefinitionAndInputBox() {
        mBottom.setOnSpeedListener(mHeard::add);
        mBottom.showSpeedView();
        // Cell 4 sets 1.5x on the player, reports 1.5f boxed as a Float, and labels the button
        // 1.5X.
        tapItem(R.id.speed_gridView, 4);
        assertEquals(1.5f, mVideo.getSpeed(), 0f);
        assertEquals(1.5f, mHeard.get(0));
        assertEquals("1.5X", ((TextView) find(R.id.tv_beishu)).getText().toString());

        find(R.id.tv_definition).performClick();
        // The definition menu is a PopupWindow, found as the application's latest popup; its third
        // child is clicked.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        menu.getChildAt(2).performClick();
        // The speed tap sent no action event, so the definition choice is the first event in the
        // list.
        assertEquals(27, mEvents.get(0).optInt("code"));
        assertEquals("标清", mEvents.get(0).optString("definition"));

        mBottom.showPan();
        // The input dialog's send button emits code 10 carrying the typed text.
        find(R.id.bt_input).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.input_text).setText("hello");
        ShadowDialog.getLatestDialog().findViewById(R.id.input_send).performClick();
        assertEquals(10, mEvents.get(1).optInt("code"));
        assertEquals("hello", mEvents.get(1).optString("content"));
    }

    @Test
    public void vipOverlayAndDanmakuButton() {
        // The overlay pauses playback; its login button emits code 4, and hiding the overlay
        // resumes playback.
        mBottom.showVipView();
        assertFalse(mVideo.isPlaying());
        assertEquals(View.VISIBLE, find(R.id.vip).getVisibility());
        find(R.id.vip_login).performClick();
        assertEquals(4, mEvents.get(0).optInt("code"));
        mBottom.hideVipView();
        assertTrue(mVideo.isPlaying());
        assertEquals(View.GONE, find(R.id.vip).getVisibility());

        mBottom.setDunListener(mHeard::add);
        // Two clicks toggle danmaku on and then off, so the listener hears true and then false.
        find(R.id.iv_dunmaku).performClick();
        find(R.id.iv_dunmaku).performClick();
        assertEquals(List.of(true, false), mHeard);
    }

    @Test
    public void styleEntryAddsAndRemovesButton() throws Exception {
        ViewGroup full = (ViewGroup) find(R.id.full_style);
        // A full-type entry with code 7 adds a visible button to full_style, tagged with Integer
        // 7, and clicking it emits code 7.
        mBottom.setStyles(new JSONArray("[{code: 7, type: 'full', hidden: false, autoHidden: false,"
                + " w: 40, h: 20, texts: ['A']}]"));
        View button = full.findViewWithTag(7);
        assertNotNull(button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(7, mEvents.get(0).optInt("code"));

        // Adding an entry whose code already exists removes that button instead of adding a second
        // one.
        mBottom.addComponent(new JSONObject("{code: 7, type: 'full', autoHidden: false}"));
        assertNull(full.findViewWithTag(7));
    }

    @Test
    public void fullScreenButtons() {
        // Entering full screen requests landscape, shows bottom_controller and hides this button;
        // fullscreen1 reverses all three and requests portrait.
        find(R.id.fullscreen).performClick();
        assertTrue(mVideo.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        assertEquals(View.VISIBLE, find(R.id.bottom_controller).getVisibility());
        assertEquals(View.GONE, find(R.id.fullscreen).getVisibility());
        find(R.id.fullscreen1).performClick();
        assertFalse(mVideo.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertEquals(View.GONE, find(R.id.bottom_controller).getVisibility());

        // Keeping the device's orientation: full screen only.
        mBottom.setForceDeviceOrientation(true);
        // With device orientation forced, full screen leaves the requested orientation at the
        // portrait value set by the last exit.
        find(R.id.fullscreen).performClick();
        assertTrue(mVideo.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
    }
}
