package com.gardavex.oxeplayer.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gardavex.oxeplayer.view.FixdPlayView;
import com.gardavex.oxeplayer.view.FixzPlayView;
import com.ox.player.exo.player.VideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Does the caller's part: an Activity with a FixdPlayView (FixzPlayView with "z"), its action
 * listener printing every event, setData with the config of a JSON file, then the looper run while
 * the playlist plays through (next() after each item ends). -Dexample.args="CONFIG [z]".
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    private boolean mEnded;

    @Test
    public void run() throws Exception {
        // The first word is the config file's path; a second word "z" picks FixzPlayView, anything
        // else FixdPlayView.
        String[] args = System.getProperty("example.args", "").trim().split("\\s+");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        // The stand-in engine plays every url for 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 200));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView view = args.length > 1 && args[1].equals("z") ? new FixzPlayView(activity) : new FixdPlayView(activity);
        activity.setContentView(view);
        view.setOnActionListener(json -> {
            System.out.println(json);
            // The flag stays set once an event with code 17 arrives, until the loop clears it for
            // the next item.
            mEnded |= json.optInt("code") == 17;
        });
        view.setData(config, false, false, 0);
        int items = config.getJSONArray("data").length();
        for (int item = 0; item < items; item++) {
            // Cleared before next() so the previous item's end cannot skip this item's wait.
            mEnded = false;
            if (item > 0) {
                view.next();
            }
            // Each item gets at most 60 s of looper time, in 1 s steps, so an item that never
            // sends code 17 cannot hold the run.
            for (int s = 0; s < 60 && !mEnded; s++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        view.clean();
    }
}
