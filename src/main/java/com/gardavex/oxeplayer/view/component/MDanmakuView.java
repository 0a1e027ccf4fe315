/*
 * New comments become single-line TextViews queued in mWaiting; placeWaiting moves them onto the
 * frame at the right edge in the first free row, tagging each child with its row index. The mFrame
 * runnable, reposted every FRAME_MS on the main handler, shifts each child left by mStep, removes
 * those that have fully left, then retries the queue. updateRunning starts or stops that loop
 * whenever the play state or show and hide change, so only one copy of it is ever scheduled.
 */
package com.gardavex.oxeplayer.view.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.PlayerUtils;
import com.ox.player.exo.player.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The danmaku overlay: comments scroll right to left, each in a row whose last comment has fully
 * come in (else it waits). They move only while shown and while the video plays.
 */
public class MDanmakuView extends FrameLayout implements IControlComponent {
    /**
     * About 60 frames a second; with a 2 dp step that is roughly 125 dp of travel per second.
     */
    private static final int FRAME_MS = 16;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Comments not yet placed, oldest first; they stay here while every row is taken or the view
     * has no width yet.
     */
    private final List<TextView> mWaiting = new ArrayList<>();
    private final int mRowHeight;
    private final int mStep;
    private boolean mPlaying;
    /**
     * Whether mFrame is currently scheduled; updateRunning compares against it so the loop is
     * never posted twice.
     */
    private boolean mRunning;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // Walks backwards so removeViewAt does not shift the children still to be visited.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                child.setTranslationX(child.getTranslationX() - mStep);
                // Removed only once its right end has passed x = 0, so the whole text is off
                // screen.
                if (child.getTranslationX() + child.getMeasuredWidth() < 0) {
                    removeViewAt(i);
                }
            }
            placeWaiting();
            // Reposts itself; only updateRunning removes it.
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public MDanmakuView(Context context) {
        super(context);
        setVisibility(GONE);
        mRowHeight = PlayerUtils.dp2px(context, 28);
        mStep = PlayerUtils.dp2px(context, 2);
    }

    public void show() {
        setVisibility(VISIBLE);
        updateRunning();
    }

    public void hide() {
        setVisibility(GONE);
        updateRunning();
    }

    /** isSelf marks the user's own comment, drawn framed. */
    public void addDanmaku(String text, boolean isSelf) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(2, 1, 1, Color.BLACK);
        view.setSingleLine();
        view.setPadding(8, 2, 8, 2);
        if (isSelf) {
            view.setBackgroundResource(R.drawable.pv_danmaku_self);
        }
        // measure(0, 0) is unspecified on both axes, giving the text's natural size, which freeRow
        // and the off-screen test read through getMeasuredWidth before any layout pass.
        view.measure(0, 0);
        mWaiting.add(view);
        // Tries to place at once; if no row is free or the view has no width yet, a later frame or
        // add retries.
        placeWaiting();
    }

    /** Strings, or objects with "text". */
    public void addDanmakus(JSONArray danmakus) {
        for (int i = 0; i < danmakus.length(); i++) {
            JSONObject item = danmakus.optJSONObject(i);
            // An element that is not an object is read as a string; an object without "text" gives
            // an empty string.
            addDanmaku(item != null ? item.optString("text") : danmakus.optString(i), false);
        }
    }

    /** Drops the waiting comments, and those on screen too when clearOnScreen. */
    public void removeAllDanmakus(boolean clearOnScreen) {
        mWaiting.clear();
        if (clearOnScreen) {
            removeAllViews();
        }
    }

    /** Starts waiting comments at the right edge, in free rows from the top. */
    private void placeWaiting() {
        // Rows come from the height, at least one: a 200 px tall view with 28 dp rows at 2x
        // density (56 px) gives 3 rows.
        int rows = Math.max(1, getHeight() / mRowHeight);
        // A zero width means the view is not laid out yet, so nothing is placed and the queue is
        // kept.
        while (!mWaiting.isEmpty() && getWidth() > 0) {
            int row = freeRow(rows);
            if (row < 0) {
                return;
            }
            TextView view = mWaiting.remove(0);
            // The row index in the tag is what freeRow reads back.
            view.setTag(row);
            view.setTranslationX(getWidth());
            view.setTranslationY(row * mRowHeight);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** The first row whose last comment is fully on screen, or -1. */
    private int freeRow(int rows) {
        // tails[row] ends up as the right edge of the furthest-right comment in that row; an empty
        // row stays 0.
        float[] tails = new float[rows];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = (Integer) child.getTag();
            // Children placed while the view was taller may sit in rows past the current count;
            // they are skipped.
            if (row < rows) {
                tails[row] = Math.max(tails[row], child.getTranslationX() + child.getMeasuredWidth());
            }
        }
        for (int row = 0; row < rows; row++) {
            // A row is free once its tail is inside the width: with width 1080 and a tail at 1000,
            // the next comment starts at 1080 just behind it.
            if (tails[row] < getWidth()) {
                return row;
            }
        }
        return -1;
    }

    private void updateRunning() {
        // Both conditions are needed; hiding or pausing freezes comments where they are.
        boolean run = mPlaying && getVisibility() == VISIBLE;
        if (run != mRunning) {
            mRunning = run;
            // Removing first clears any pending post before a new one is queued.
            mHandler.removeCallbacks(mFrame);
            if (run) {
                mHandler.post(mFrame);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Buffered counts as playing; buffering, paused and every other state stop the loop.
        mPlaying = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_BUFFERED;
        updateRunning();
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
