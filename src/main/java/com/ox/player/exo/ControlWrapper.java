package com.ox.player.exo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

import com.ox.player.exo.player.VideoView;

/** Joins the VideoView and its controller: what the components call reaches one of the two. */
public class ControlWrapper {
    private final VideoView mPlayer;
    private final BaseVideoController mController;

    public ControlWrapper(VideoView player, BaseVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public void replay(boolean resetPosition) {
        mPlayer.replay(resetPosition);
    }

    public void seekTo(long pos) {
        mPlayer.seekTo(pos);
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    public float getSpeed() {
        return mPlayer.getSpeed();
    }

    public Bitmap doScreenShot() {
        return mPlayer.doScreenShot();
    }

    public int[] getVideoSize() {
        return mPlayer.getVideoSize();
    }

    public void setScreenScaleType(int screenScaleType) {
        mPlayer.setScreenScaleType(screenScaleType);
    }

    public boolean isFullScreen() {
        return mPlayer.isFullScreen();
    }

    /** Enters or leaves full screen, turning the activity (when there is one) to landscape and back. */
    public void toggleFullScreen(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(isFullScreen()
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        toggleFullScreen();
    }

    /** Enters or leaves full screen without turning the activity. */
    public void toggleFullScreen() {
        if (isFullScreen()) {
            mPlayer.stopFullScreen();
        } else {
            mPlayer.startFullScreen();
        }
    }

    public void stopFullScreen() {
        mPlayer.stopFullScreen();
    }

    public void show() {
        mController.show();
    }

    public void hide() {
        mController.hide();
    }

    public void startProgress() {
        mController.startProgress();
    }

    public void toggleLockState() {
        mController.toggleLockState();
    }

    public boolean isLocked() {
        return mController.isLocked();
    }

    public boolean hasCutout() {
        return mController.hasCutout();
    }

    public int getCutoutHeight() {
        return mController.getCutoutHeight();
    }
}
