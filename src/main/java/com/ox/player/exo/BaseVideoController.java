package com.ox.player.exo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ox.player.exo.player.PlayerUtils;
import com.ox.player.exo.player.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller of a VideoView: its own layout plus the components added to it. It shows and
 * hides the controls (hiding them again a few seconds after a show while playing), holds the lock,
 * reports the progress once a second while playing, and passes every change to the components.
 */
public abstract class BaseVideoController extends FrameLayout {

    private static final int DEFAULT_TIMEOUT = 4000;

    protected ControlWrapper mControlWrapper;
    protected Activity mActivity;
    final List<IControlComponent> mControlComponents = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mShowing;
    private boolean mIsLocked;
    private boolean mProgressRunning;
    private Animation mShowAnim;
    private Animation mHideAnim;

    private final Runnable mFadeOut = this::hide;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int duration = (int) mControlWrapper.getDuration();
            int position = (int) mControlWrapper.getCurrentPosition();
            for (IControlComponent component : mControlComponents) {
                component.setProgress(duration, position);
            }
            setProgress(duration, position);
            mProgressRunning = mControlWrapper.isPlaying();
            if (mProgressRunning) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /** The controller's own layout, inflated by initView. */
    protected abstract int getLayoutId();

    protected void initView() {
        if (getLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        }
        mActivity = PlayerUtils.scanForActivity(getContext());
        mShowAnim = new AlphaAnimation(0f, 1f);
        mShowAnim.setDuration(300);
        mHideAnim = new AlphaAnimation(1f, 0f);
        mHideAnim.setDuration(300);
    }

    /** Called by VideoView.setVideoController: joins this controller to the player. */
    public void setMediaPlayer(VideoView videoView) {
        mControlWrapper = new ControlWrapper(videoView, this);
        for (IControlComponent component : mControlComponents) {
            component.attach(mControlWrapper);
        }
    }

    /** Adds components; their views go on top of the controller's own, later ones above earlier. */
    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            mControlComponents.add(component);
            if (mControlWrapper != null) {
                component.attach(mControlWrapper);
            }
            View view = component.getView();
            if (view != null) {
                addView(view);
            }
        }
    }

    public void removeControlComponent(IControlComponent component) {
        mControlComponents.remove(component);
        removeView(component.getView());
    }

    public void removeAllControlComponent() {
        for (IControlComponent component : mControlComponents) {
            removeView(component.getView());
        }
        mControlComponents.clear();
    }

    public void show() {
        if (mShowing) {
            return;
        }
        mShowing = true;
        handleVisibilityChanged(true, mShowAnim);
        startFadeOut();
    }

    public void hide() {
        mHandler.removeCallbacks(mFadeOut);
        if (!mShowing) {
            return;
        }
        mShowing = false;
        handleVisibilityChanged(false, mHideAnim);
    }

    public boolean isShowing() {
        return mShowing;
    }

    private void startFadeOut() {
        mHandler.removeCallbacks(mFadeOut);
        if (mShowing && mControlWrapper != null && mControlWrapper.isPlaying()) {
            mHandler.postDelayed(mFadeOut, DEFAULT_TIMEOUT);
        }
    }

    /** While locked the components keep their state; the controller itself still hears it. */
    private void handleVisibilityChanged(boolean isVisible, Animation anim) {
        if (!mIsLocked) {
            for (IControlComponent component : mControlComponents) {
                component.onVisibilityChanged(isVisible, anim);
            }
        }
        onVisibilityChanged(isVisible, anim);
    }

    public void startProgress() {
        if (mProgressRunning || mControlWrapper == null) {
            return;
        }
        mProgressRunning = true;
        mHandler.post(mShowProgress);
    }

    private void stopProgress() {
        mProgressRunning = false;
        mHandler.removeCallbacks(mShowProgress);
    }

    public void toggleLockState() {
        setLocked(!mIsLocked);
    }

    private void setLocked(boolean locked) {
        mIsLocked = locked;
        for (IControlComponent component : mControlComponents) {
            component.onLockStateChanged(locked);
        }
        onLockStateChanged(locked);
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    /** Called by the VideoView on each change of play state (VideoView.STATE_*). */
    public void setPlayState(int playState) {
        for (IControlComponent component : mControlComponents) {
            component.onPlayStateChanged(playState);
        }
        onPlayStateChanged(playState);
    }

    /** Called by the VideoView on each change of player state (VideoView.PLAYER_*). */
    public void setPlayerState(int playerState) {
        for (IControlComponent component : mControlComponents) {
            component.onPlayerStateChanged(playerState);
        }
        onPlayerStateChanged(playerState);
    }

    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_PLAYING:
                startProgress();
                startFadeOut();
                break;
            case VideoView.STATE_PAUSED:
                mHandler.removeCallbacks(mFadeOut);
                break;
            case VideoView.STATE_IDLE:
                // A new video starts unlocked.
                mIsLocked = false;
                // fall through
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                stopProgress();
                mHandler.removeCallbacks(mFadeOut);
                break;
        }
    }

    protected void onPlayerStateChanged(int playerState) {
    }

    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    protected void onLockStateChanged(boolean isLocked) {
    }

    /** The progress, once a second while playing. */
    public void setProgress(int duration, int position) {
    }

    /** Leaves full screen and turns the activity back to portrait. */
    public boolean stopFullScreen() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mControlWrapper.stopFullScreen();
        return true;
    }

    /** True when the controller used the back key. */
    public boolean onBackPressed() {
        return false;
    }

    public boolean hasCutout() {
        return cutout() != null;
    }

    /** The depth of the display cutout in pixels, 0 without one. */
    public int getCutoutHeight() {
        DisplayCutout cutout = cutout();
        if (cutout == null) {
            return 0;
        }
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    private DisplayCutout cutout() {
        if (mActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
