/*
 * Exercises TitleView inside a player and LiveControlView on its own. The tests cover the user
 * count, the loop entry in the more menu, the back button around tiny-window mode, device
 * discovery and casting through the DLNA grid, and JSON-configured style buttons. titleInPlayer
 * wraps each TitleView in a fresh controller and VideoView and makes the player the activity's
 * content. The DLNA test points OxDlnaManager's search at a local StandInRenderer and selects the
 * listed device by tapping it. It then pushes a clip to confirm that playback starts on that
 * device.
 */
package com.gardavex.oxeplayer.view.component;

import static com.gardavex.oxeplayer.util.UtilTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.gardavex.oxeplayer.upnp.upnp.Device;
import com.ox.player.exo.BaseVideoController;
import com.ox.player.exo.player.User;
import com.ox.player.exo.player.VideoInfoModel;
import com.ox.player.exo.player.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dlna.StandInRenderer;

@RunWith(RobolectricTestRunner.class)
public class TitleAndLiveBarTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own activity and
     * its own mGot.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds listener values and action events; tests read back a Boolean, a Device, a string or a
     * JSONObject by position.
     */
    private final List<Object> mGot = new ArrayList<>();

    private TitleView titleInPlayer() {
        TitleView title = new TitleView(mActivity);
        BaseVideoController controller = new BaseVideoController(mActivity, null, 0) {
            @Override
            protected int getLayoutId() {
                return 0;
            }
        };
        controller.addControlComponent(title);
        VideoView player = new VideoView(mActivity);
        player.setVideoController(controller);
        mActivity.setContentView(player);
        return title;
    }

    @Test
    public void userCountAndLoopEntry() {
        TitleView title = titleInPlayer();
        TextView count = title.findViewById(R.id.iv_number);
        // addUser raises the count to 1, while updateUsers replaces the list, so two users show 2,
        // not 3.
        title.addUser(new User("1", "Ann", ""));
        assertEquals("1", count.getText().toString());
        title.updateUsers(Arrays.asList(new User("2", "Bo", ""), new User("3", "Cy", "")));
        assertEquals("2", count.getText().toString());

        // Loop starts off, so the click reports true, and choosing the entry also closes the more
        // menu.
        title.setLoopState(false);
        title.setLoopListener(mGot::add);
        title.showMoreMenu();
        title.findViewById(R.id.iv_loop).performClick();
        assertEquals(Arrays.asList(true), mGot);
        assertEquals(View.GONE, title.findViewById(R.id.layout_more).getVisibility());
    }

    @Test
    public void tinyWindowFollowsShowBack() {
        TitleView title = titleInPlayer();
        View back = title.findViewById(R.id.tv_back);
        // Tiny-window mode hides back in both passes; leaving it restores whatever showBack last
        // set.
        for (boolean show : new boolean[] {false, true}) {
            title.showBack(show);
            title.enterTinyWindow();
            assertEquals(View.GONE, back.getVisibility());
            title.exitTinyWindow();
            assertEquals(show ? View.VISIBLE : View.GONE, back.getVisibility());
        }
    }

    @Test
    public void dlnaViewListsTheRendererAndCastsToTheTappedOne() throws Exception {
        StandInRenderer renderer = new StandInRenderer(0, "Stand-in TV", 30);
        try {
            // Device search goes to loopback at the renderer's SSDP port.
            OxDlnaManager.setSearchAddress("127.0.0.1", renderer.getSsdpPort());
            TitleView title = titleInPlayer();
            title.setListener(mGot::add);
            title.showDlnaView();
            GridView grid = title.findViewById(R.id.dlna_gridView);
            // Discovery is asynchronous, so the test waits for the grid to show before counting
            // its single cell, whose text is the device's friendly name.
            await(() -> grid.getVisibility() == View.VISIBLE);
            assertEquals(1, grid.getAdapter().getCount());
            View item = grid.getAdapter().getView(0, null, grid);
            assertEquals("Stand-in TV", ((TextView) item).getText().toString());

            OxDlnaManager manager = OxDlnaManager.getInstance();
            // With the selection cleared, the push below can reach the renderer only if tapping
            // the cell selected it.
            manager.setSelectedDevice(null);
            item.performClick();
            assertEquals("Stand-in TV", ((Device) mGot.get(0)).getFriendlyName());
            // The tapped device is the one the manager casts to.
            VideoInfoModel bean = new VideoInfoModel();
            bean.setTitle("Clip");
            bean.setUrl("http://127.0.0.1:9/a.mp4");
            manager.setCurBean(bean);
            // Only onPlay and onError record anything, so the second entry tells whether the push
            // succeeded.
            manager.startPush(new OxDlnaManager.OnPlayerListener() {
                public void onPreparing() { }
                public void onGetMediaDuration(int seconds) { }
                public void onPlay() { mGot.add("play"); }
                public void onPause() { }
                public void onStop() { }
                public void onError() { mGot.add("error"); }
                public void onProgressUpdated(int seconds) { }
                public void onComplete() { }
            });
            await(() -> mGot.size() > 1);
            assertEquals("play", mGot.get(1));
            manager.stopPush();
        } finally {
            // Runs whatever the outcome, so the renderer is stopped even when an assertion fails.
            renderer.stop();
        }
    }

    @Test
    public void liveBarStyleButtonsAndBack() throws Exception {
        LiveControlView live = new LiveControlView(mActivity);
        live.setOnActionListener(mGot::add);
        // A small-type entry becomes a button in auto_small_style tagged 31, and its click event
        // carries the code and the entry's data object.
        live.setStyles(new JSONArray("[{code:31,type:'small',hidden:false,texts:['Gift'],data:{k:'v'}}]"));
        View button = live.findViewById(R.id.auto_small_style).findViewWithTag(31);
        button.performClick();
        JSONObject click = (JSONObject) mGot.get(0);
        assertEquals(31, click.getInt("code"));
        assertEquals("v", click.getJSONObject("data").getString("k"));

        // Re-adding code 31 with hidden true removes the button from the whole view.
        live.addComponent(new JSONObject("{code:31,type:'small',hidden:true}"));
        assertNull(live.findViewWithTag(31));

        // Back reports an event with code 0.
        live.findViewById(R.id.tv_back).performClick();
        assertEquals(0, ((JSONObject) mGot.get(1)).getInt("code"));
    }
}
