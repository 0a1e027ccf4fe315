/*
 * Robolectric tests that drive the list adapters, the floating input box and ImageTextButton
 * through real clicks. Every callback argument goes into one shared list, which is compared in
 * full at the end of each test. JUnit builds a new instance per test, so the activity, the parent
 * used to inflate rows, and the list all start fresh.
 */
package com.gardavex.oxeplayer.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.edit.FloatingInputBoxDialog;
import com.gardavex.oxeplayer.edit.callback.DefaultEditorCallback;
import com.gardavex.oxeplayer.widget.ImageTextButton;
import com.ox.player.exo.player.User;
import com.ox.player.exo.player.VideoInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsAndInputTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout mParent = new FrameLayout(mActivity);
    /**
     * Callback values in arrival order; the final asserts check both the content and the order.
     */
    private final List<Object> mGot = new ArrayList<>();

    @Test
    public void tapsReachTheListeners() {
        VideoInfoModel one = new VideoInfoModel();
        VideoInfoModel two = new VideoInfoModel();
        two.setTitle("Two");
        SelectAdapter select = new SelectAdapter(mActivity);
        select.setSourceDatas(Arrays.asList(one, two));
        // Marks index 1 as current, so its row must come back selected and row 0 must not.
        select.setCurIndex(1);
        // Records only the position, which is 1 for the click below.
        select.setOnSelectListener((model, position) -> mGot.add(position));
        View item = select.getView(1, null, mParent);
        assertEquals("Two", ((TextView) item).getText().toString());
        assertTrue(item.isSelected());
        assertFalse(select.getView(0, null, mParent).isSelected());
        item.performClick();

        SpeedAdapter speed = new SpeedAdapter(mActivity);
        // The six speeds place 1.5 at row 4, so that row is selected, and clicking it reports name
        // "1.5X" with speed 1.5.
        speed.setCurSpeed(1.5f);
        speed.setOnSelectListener((bean, position) -> mGot.add(bean.getName() + " " + bean.getSpeed()));
        assertEquals(6, speed.getCount());
        item = speed.getView(4, null, mParent);
        assertTrue(item.isSelected());
        item.performClick();

        UserAdapter users = new UserAdapter(mActivity);
        User user = new User("u1", "Ann", "http://127.0.0.1:1/a.png");
        users.addUser(user);
        users.setOnUserListener(mGot::add);
        item = users.getView(0, null, mParent);
        assertEquals("Ann", ((TextView) item.findViewById(R.id.user_name)).getText().toString());
        item.performClick();
        // Three clicks give three entries: the select position, the speed label with its value,
        // and the User object itself.
        assertEquals(Arrays.asList(1, "1.5X 1.5", user), mGot);
    }

    @Test
    public void inputBoxSendsOrCancels() {
        DefaultEditorCallback callback = new DefaultEditorCallback() {
            @Override
            public void onCancel() {
                mGot.add("cancel");
            }

            @Override
            public void onSubmit(String content) {
                mGot.add(content);
            }
        };
        FloatingInputBoxDialog.openDefaultInputBox(mActivity, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText("hello");
        // Sending must pass on the typed text and dismiss the dialog.
        dialog.findViewById(R.id.input_send).performClick();
        assertFalse(dialog.isShowing());

        FloatingInputBoxDialog.openDefaultInputBox(mActivity, callback);
        dialog = ShadowDialog.getLatestDialog();
        // A second box is closed with back, which should cancel it; the looper is idled so a
        // posted dismissal or callback runs before the checks.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("hello", "cancel"), mGot);
    }

    @Test
    public void styleButtonStepsThroughItsStates() throws Exception {
        ImageTextButton button = new ImageTextButton(mActivity);
        // Two texts make the button a two-state toggle, read back from its second child.
        button.setTextView(new JSONArray("['Off','On']"));
        // The last argument, 7, comes back as "code" in every action JSON the button emits.
        button.setBackgrundColor("#ff0000", 0.5f, 7);
        button.setOnActionListener(mGot::add);
        TextView text = (TextView) button.getChildAt(1);
        assertEquals("Off", text.getText().toString());
        button.performClick();
        assertEquals("On", text.getText().toString());
        button.performClick();
        assertEquals("Off", text.getText().toString());
        JSONObject first = (JSONObject) mGot.get(0);
        assertEquals(7, first.getInt("code"));
        // "state" follows the shown text index: 1 after the first click, 0 after the second.
        assertEquals(1, first.getInt("state"));
        assertEquals(0, ((JSONObject) mGot.get(1)).getInt("state"));
    }
}
