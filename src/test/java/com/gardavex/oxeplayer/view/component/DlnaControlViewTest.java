/*
 * Runs DlnaControlView against a StandInRenderer on a local port, with the shared OxDlnaManager
 * singleton pointed at it, and checks which action codes the view emits while casting, after the
 * power button and when connectivity is lost. setUp selects the device and the media item before
 * dlnaShow, because the push starts from that call without any further step in the tests. tearDown
 * unregisters the manager's receiver and stops the renderer, so that neither the singleton's
 * registration nor the renderer carries into the next test.
 */
package com.gardavex.oxeplayer.view.component;

import static com.gardavex.oxeplayer.upnp.manager.OxDlnaManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManagerTest;
import com.gardavex.oxeplayer.upnp.upnp.Device;
import com.ox.player.exo.BaseVideoController;
import com.ox.player.exo.player.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dlna.StandInRenderer;

@RunWith(RobolectricTestRunner.class)
public class DlnaControlViewTest {
    /**
     * Codes of every action event, in arrival order. The push reports asynchronously, so the tests
     * wait on this list with await.
     */
    private final List<Integer> mCodes = new ArrayList<>();
    private StandInRenderer mRenderer;
    private Activity mActivity;
    private DlnaControlView mView;

    @Before
    public void setUp() throws Exception {
        mRenderer = new StandInRenderer(0, "Stand-in TV", 60);
        OxDlnaManager manager = OxDlnaManager.getInstance();
        // The control URL uses the port from getListeningPort, not the 0 passed to the
        // constructor.
        manager.setSelectedDevice(new Device("Stand-in TV", "http://127.0.0.1:" + mRenderer.getListeningPort() + "/control",
                "urn:schemas-upnp-org:service:AVTransport:1"));
        manager.setCurBean(OxDlnaManagerTest.bean());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView player = new VideoView(mActivity);
        BaseVideoController controller = new BaseVideoController(mActivity, null, 0) {
            @Override
            protected int getLayoutId() {
                return 0;
            }
        };
        player.setVideoController(controller);
        mActivity.setContentView(player);
        mView = new DlnaControlView(mActivity);
        controller.addControlComponent(mView);
        mView.setOnActionListener(json -> mCodes.add(json.optInt("code")));
        mView.dlnaShow();
    }

    @After
    public void tearDown() {
        OxDlnaManager.getInstance().unregisterReceiver();
        mRenderer.stop();
    }

    @Test
    public void dlnaShowCastsAndPowerStops() throws Exception {
        assertEquals(View.VISIBLE, mView.getVisibility());
        await(() -> mCodes.contains(28));
        // The first three codes arrive as 22, 26 and 25, and code 28 follows later.
        assertEquals(Arrays.asList(22, 26, 25), mCodes.subList(0, 3));

        mView.findViewById(R.id.iv_power).performClick();
        // Power emits 23 at once. The stop then completes asynchronously with 29 and a hidden
        // view, and without -2, the code the lost-network test expects.
        assertEquals(23, (int) mCodes.get(mCodes.size() - 1));
        await(() -> mCodes.contains(29) && mView.getVisibility() == View.GONE);
        assertFalse(mCodes.contains(-2));
    }

    @Test
    public void lostNetworkEndsThePushWithError() throws Exception {
        await(() -> mCodes.contains(25));
        // A connectivity broadcast flagged as no connectivity, sent once the push has reached code
        // 25, must end the push with -2.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        await(() -> mCodes.contains(-2));
    }
}
