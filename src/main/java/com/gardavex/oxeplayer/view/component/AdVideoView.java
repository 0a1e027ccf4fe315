/*
 * Plays a pre-roll ad inside the player: it inflates a layout that holds an IjkVideoView and gives
 * that view its own StandardVideoController, to which it adds an AdControlView. Every
 * AdControlView callback is relayed to the AdVideoListener set through setListener, and each relay
 * is skipped while no listener is set. Video ads play through the inner view, while image ads are
 * handed to AdControlView together with a delay. The class is itself an IControlComponent; attach
 * stores the outer ControlWrapper, which back handling and full-screen toggling read, so those two
 * need attach to have run first.
 */
package com.gardavex.oxeplayer.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.ijk.IjkVideoView;
import com.gardavex.oxeplayer.view.StandardVideoController;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.PlayerUtils;

public class AdVideoView extends FrameLayout implements IControlComponent {
    /**
     * Inner player found in the inflated layout; play, pause, start and release drive it, and
     * skipping the ad releases it.
     */
    private IjkVideoView mVideoView;
    /**
     * Ad overlay added to the inner controller; it raises the callbacks relayed below and handles
     * image ads, skip state and the back button.
     */
    private AdControlView adControlView;
    /**
     * Outer player's wrapper, set only by attach; the back callback and toggleScreen call it
     * without a null check.
     */
    private ControlWrapper mControlWrapper;
    /**
     * Host callback target; it may be null, so every relay checks it before calling.
     */
    protected AdVideoListener mListener;

    /**
     * Events reported to the host; onAdClick fires both from AdControlView and from a tap on this
     * view, and onBack fires only when the outer player is not in full screen.
     */
    public interface AdVideoListener {
        void onAdClick();

        void onSkipAd();

        void onSkip();

        void onComplete();

        void detail();

        void onBack();

        void onTimeClick();
    }

    /**
     * Builds the view tree once per instance: inflate, find the inner player, create a fresh
     * controller and overlay, wire the relays, then attach the controller.
     */
    public AdVideoView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_video_view, this, true);
        mVideoView = findViewById(R.id.vv);

        // Each instance owns its controller; onSkipAd below captures this local to strip its
        // components.
        StandardVideoController controller = new StandardVideoController(getContext());
        adControlView = new AdControlView(getContext());
        adControlView.setListener(new AdControlView.AdControlListener() {
            @Override
            public void onAdClick() {
                if(null != mListener){
                    mListener.onAdClick();
                }
            }

            @Override
            public void onSkipAd() {
                // Playback is released and the overlay removed before the host is told, so the
                // host sees the ad already torn down when onSkipAd arrives.
                mVideoView.release();
                controller.removeAllControlComponent();
                if(null != mListener){
                    mListener.onSkipAd();
                }
            }

            @Override
            public void toggleFullScreen() {
                toggleScreen();
            }

            @Override
            public void onComplete() {
                if(null != mListener){
                    mListener.onComplete();
                }
            }

            @Override
            public void back() {
                // Back first leaves full screen; only a back press outside full screen reaches the
                // host as onBack.
                if (mControlWrapper.isFullScreen()) {
                    toggleScreen();
                } else {
                    if (null != mListener) {
                        mListener.onBack();
                    }
                }
            }

            @Override
            public void detail() {
                if (null != mListener) {
                    mListener.detail();
                }
            }

            @Override
            public void onSkip() {
                if (null != mListener) {
                    mListener.onSkip();
                }
            }

            @Override
            public void onTimeClick() {
                if (null != mListener) {
                    mListener.onTimeClick();
                }
            }
        });
        controller.addControlComponent(adControlView);
        mVideoView.setVideoController(controller); //设置控制器
        // A tap that no child view consumes counts as an ad click, the same as the overlay's own
        // onAdClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.onAdClick();
                }
            }
        });
    }

    /**
     * Same setup as the one-argument constructor, with attributes passed on to FrameLayout; a
     * change to the setup must be repeated in all three constructors.
     */
    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_video_view, this, true);
        mVideoView = findViewById(R.id.vv);
        StandardVideoController controller = new StandardVideoController(getContext());
        adControlView = new AdControlView(getContext());
        adControlView.setListener(new AdControlView.AdControlListener() {
            @Override
            public void onAdClick() {
                if(null != mListener){
                    mListener.onAdClick();
                }
            }

            @Override
            public void onSkipAd() {
                mVideoView.release();
                controller.removeAllControlComponent();
                if(null != mListener){
                    mListener.onSkipAd();
                }
            }

            @Override
            public void toggleFullScreen() {
                toggleScreen();
            }

            @Override
            public void onComplete() {
                if(null != mListener){
                    mListener.onComplete();
                }
            }

            @Override
            public void back() {
                if (mControlWrapper.isFullScreen()) {
                    toggleScreen();
                } else {
                    if (null != mListener) {
                        mListener.onBack();
                    }
                }
            }

            @Override
            public void detail() {
                if (null != mListener) {
                    mListener.detail();
                }
            }

            @Override
            public void onSkip() {
                if (null != mListener) {
                    mListener.onSkip();
                }
            }

            @Override
            public void onTimeClick() {
                if (null != mListener) {
                    mListener.onTimeClick();
                }
            }
        });
        controller.addControlComponent(adControlView);
        mVideoView.setVideoController(controller); //设置控制器
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.onAdClick();
                }
            }
        });
    }

    /**
     * Same setup again, with a default style attribute; keep it in step with the other two
     * constructors.
     */
    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_video_view, this, true);
        mVideoView = findViewById(R.id.vv);
        StandardVideoController controller = new StandardVideoController(getContext());
        adControlView = new AdControlView(getContext());
        adControlView.setListener(new AdControlView.AdControlListener() {
            @Override
            public void onAdClick() {
                if(null != mListener){
                    mListener.onAdClick();
                }
            }

            @Override
            public void onSkipAd() {
                mVideoView.release();
                controller.removeAllControlComponent();
                if(null != mListener){
                    mListener.onSkipAd();
                }
            }

            @Override
            public void toggleFullScreen() {
                toggleScreen();
            }

            @Override
            public void onComplete() {
                if(null != mListener){
                    mListener.onComplete();
                }
            }

            @Override
            public void back() {

                if (mControlWrapper.isFullScreen()) {
                    toggleScreen();
                } else {
                    if (null != mListener) {
                        mListener.onBack();
                    }
                }
            }

            @Override
            public void detail() {
                if (null != mListener) {
                    mListener.detail();
                }
            }

            @Override
            public void onSkip() {
                if (null != mListener) {
                    mListener.onSkip();
                }
            }

            @Override
            public void onTimeClick() {
                if (null != mListener) {
                    mListener.onTimeClick();
                }
            }
        });
        controller.addControlComponent(adControlView);
        mVideoView.setVideoController(controller); //设置控制器
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.onAdClick();
                }
            }
        });
    }

    /**
     * Finds the hosting Activity from the context and lets the outer wrapper switch between normal
     * and full screen.
     */
    private void toggleScreen() {
        Activity activity = PlayerUtils.scanForActivity(this.getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    /**
     * Sets the skip flag first for both ad kinds; type must be non-null because equals is called
     * on it, and any type other than "video" or "image" only sets that flag.
     */
    public void play(final String url, final boolean isSkip, final String type, final int delay) {
        adControlView.setIsSkip(isSkip);
        if(type.equals("video")) {
            mVideoView.setUrl(url);
            mVideoView.start();
        }else if(type.equals("image")){
            // For an image, the URL, type and delay all go to AdControlView, and the inner video
            // player is left idle.
            adControlView.setImage(url,type,delay);
        }
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        // Called by the outer controller when it adds this view as a component; this is the only
        // place mControlWrapper is assigned.
        mControlWrapper = controlWrapper;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * These state callbacks from the outer controller are left empty, so the ad view does not
     * react to the outer player's visibility, state, progress or lock changes.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        //播放器可见性发生变化
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        //播放器状态发生变化
    }

    @Override
    public void onPlayStateChanged(int playState) {
        //播放状态发生变化
    }

    @Override
    public void setProgress(int duration, int position) {
        //进度变化回调
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        //锁定状态发生变化
    }

    /**
     * Delegates to AdControlView, which owns the back button.
     */
    public void showBack() {
        adControlView.showBack();
    }

    public void setListener(AdVideoListener adVideoListener) {
        this.mListener = adVideoListener;
    }

    public void release(){
        // Pauses before releasing the inner player, then lets the overlay release whatever it
        // holds, such as an image countdown.
        mVideoView.pause();
        mVideoView.release();
        adControlView.release();
    }

    public void pause(){
        // Pauses both the video and the overlay, so a video ad or an image countdown stops
        // together; start resumes both.
        mVideoView.pause();
        adControlView.pause();
    }

    /** Resumes a paused ad: the video where it was, or the image's countdown. */
    public void start(){
        mVideoView.start();
        adControlView.start();
    }

    public void skip() {
        // The skip is handled entirely by AdControlView.
        adControlView.skip();
    }
}
