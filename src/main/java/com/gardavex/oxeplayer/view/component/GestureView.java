/*
 * Hidden by default, it becomes visible on onStartSlide and is hidden again on onStopSlide.
 * Between those calls, position changes write "slide / duration" text and a percentage bar value,
 * while brightness and volume changes format a string resource with the percent and use that same
 * percent as the bar value. The remaining callbacks are left empty.
 */
package com.gardavex.oxeplayer.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IGestureComponent;
import com.ox.player.exo.player.PlayerUtils;

/**
 * Shows the gesture controller's slide while a finger moves: the seek position over the
 * duration, the brightness or the volume, with a bar. Hidden when the finger lifts.
 */
public class GestureView extends FrameLayout implements IGestureComponent {
    private final TextView mText;
    private final ProgressBar mProgress;

    public GestureView(Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.layout_gesture_view, this, true);
        mText = findViewById(R.id.gesture_text);
        mProgress = findViewById(R.id.gesture_progress);
    }

    @Override
    public void onStartSlide() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onStopSlide() {
        setVisibility(GONE);
    }

    @Override
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
        mText.setText(PlayerUtils.stringForTime(slidePosition) + " / " + PlayerUtils.stringForTime(duration));
        // The product is taken in long so a large millisecond position times 100 cannot overflow
        // int; for example 90000 ms of 120000 ms gives 9000000 / 120000 = 75. A zero or negative
        // duration shows 0 instead of dividing by zero.
        mProgress.setProgress(duration > 0 ? (int) (slidePosition * 100L / duration) : 0);
    }

    @Override
    public void onBrightnessChange(int percent) {
        show(R.string.pv_brightness, percent);
    }

    @Override
    public void onVolumeChange(int percent) {
        show(R.string.pv_volume, percent);
    }

    /**
     * label is a string resource id taking one format argument.
     */
    private void show(int label, int percent) {
        // The percent fills the label's format argument and is also the bar value, so text and bar
        // show the same number, e.g. 40.
        mText.setText(getContext().getString(label, percent));
        mProgress.setProgress(percent);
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
    public void onPlayStateChanged(int playState) {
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
