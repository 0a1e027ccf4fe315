package com.gardavex.oxeplayer.view.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.SmartImageView;

/**
 * The ad bar of AdVideoView's controller: the countdown of the ad's time left (from the video's
 * progress, or from the image ad's delay), skip, detail, back and full-screen buttons, and a tap
 * on the ad. The ad ends (onComplete) when the video completes or the image's countdown reaches 0.
 */
public class AdControlView extends FrameLayout implements IControlComponent {
    /**
     * Main-looper handler, so the countdown ticks and the label updates run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SmartImageView mImage;
    private final TextView mTime;
    private final View mSkip;
    private final View mBack;
    private AdControlListener mListener;
    private int mSecondsLeft;

    public interface AdControlListener {
        void onAdClick();

        void onSkipAd();

        void toggleFullScreen();

        void onComplete();

        void back();

        void detail();

        void onSkip();

        void onTimeClick();
    }

    /** One second of the image ad's countdown. */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing: a delay of 3 shows 3, then 2, 1 and 0 a second apart, and
            // onComplete fires with 0 on screen.
            showTime(--mSecondsLeft);
            if (mSecondsLeft > 0) {
                mHandler.postDelayed(this, 1000);
            } else if (mListener != null) {
                mListener.onComplete();
            }
        }
    };

    public AdControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_ad_control_view, this, true);
        mImage = findViewById(R.id.ad_image);
        mTime = findViewById(R.id.ad_time);
        mSkip = findViewById(R.id.ad_skip);
        mBack = findViewById(R.id.ad_back);
        // These taps call the listener without a null check, so setListener must come before the
        // view can be tapped.
        setOnClickListener(v -> mListener.onAdClick());
        mTime.setOnClickListener(v -> mListener.onTimeClick());
        mSkip.setOnClickListener(v -> mListener.onSkipAd());
        mBack.setOnClickListener(v -> mListener.back());
        findViewById(R.id.ad_detail).setOnClickListener(v -> mListener.detail());
        findViewById(R.id.ad_full).setOnClickListener(v -> mListener.toggleFullScreen());
    }

    public void setListener(AdControlListener listener) {
        mListener = listener;
    }

    public void setIsSkip(boolean isSkip) {
        mSkip.setVisibility(isSkip ? VISIBLE : GONE);
    }

    public void showBack() {
        mBack.setVisibility(VISIBLE);
    }

    /** An image ad: shows the image (local path or url) and counts delay seconds down. */
    public void setImage(String url, String type, int delay) {
        mImage.setVisibility(VISIBLE);
        mImage.setGifImage(url);
        mSecondsLeft = delay;
        showTime(delay);
        // Dropping a pending tick first keeps a second setImage from running two countdowns at
        // once.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, 1000);
    }

    private void showTime(int seconds) {
        mTime.setText(getContext().getString(R.string.pv_ad_time, seconds));
    }

    public void skip() {
        mListener.onSkip();
    }

    /** Holds the image ad's countdown. */
    public void pause() {
        mHandler.removeCallbacks(mTick);
    }

    /** Resumes the image ad's countdown where pause held it. */
    public void start() {
        // Nothing to resume once the countdown has reached 0, or when no image ad has set it.
        if (mSecondsLeft > 0) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, 1000);
        }
    }

    public void release() {
        // Call when the view goes away, so no tick fires on it afterwards.
        mHandler.removeCallbacks(mTick);
    }

    @Override
    public void setProgress(int duration, int position) {
        // Rounds up so the label reads 0 only at the end: 4001 ms left shows 5, 1 ms shows 1.
        showTime((duration - position + 999) / 1000);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            // A video ad ends here; the listener must be set by then.
            mListener.onComplete();
        }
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
    public void onLockStateChanged(boolean isLocked) {
    }
}
