package com.gardavex.oxeplayer.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.SmartImageView;

/**
 * The cover before playback: a holder (image or colour) with the item's thumb, a start button,
 * and a loading sign while preparing. It goes once the video plays.
 */
public class PrepareView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;
    private final View mCover;
    private final SmartImageView mHolder;
    private final SmartImageView mThumb;
    private final SmartImageView mStartPlay;
    private final View mLoading;
    private OnVisibilityChanged mOnVisibilityChanged;

    /** Told when the cover goes (isVisible true: the bars may show) and comes back (false). */
    public interface OnVisibilityChanged {
        void onClick(boolean isVisible, Animation anim);
    }

    public PrepareView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_prepare_view, this, true);
        mCover = findViewById(R.id.prepare_cover);
        mHolder = findViewById(R.id.prepare_holder);
        mThumb = findViewById(R.id.thumb);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.prepare_loading);
        // Needs attach to have run first; the wrapper is null before.
        mStartPlay.setOnClickListener(v -> mControlWrapper.start());
    }

    /** holder: a colour ("#rrggbb") or an image; thumb: an image; each a local path or url. */
    public void setBackgroundHolder(String holder, String thumb, float alpha) {
        // The holder must not be null, and one starting with '#' must be a colour Color.parseColor
        // accepts, such as "#000000", or it throws.
        if (holder.startsWith("#")) {
            mCover.setBackgroundColor(Color.parseColor(holder));
        } else {
            load(mHolder, holder);
        }
        load(mThumb, thumb);
        // Alpha, 0 to 1, is set on the cover view only.
        mCover.setAlpha(alpha);
    }

    public void setStartStyle(String icon) {
        load(mStartPlay, icon);
    }

    /** A tap anywhere on the cover starts playing. */
    public void setClickStart() {
        setOnClickListener(v -> mControlWrapper.start());
    }

    public void setOnVisibilityChanged(OnVisibilityChanged onVisibilityChanged) {
        mOnVisibilityChanged = onVisibilityChanged;
    }

    private static void load(SmartImageView view, String src) {
        // Null or empty leaves the view's current image as it was.
        if (src != null && !src.isEmpty()) {
            view.setGifImage(src);
        }
    }

    private void showCover(boolean show) {
        // No change, no call: the listener and the controller hear only real flips.
        if (show == (getVisibility() == VISIBLE)) {
            return;
        }
        setVisibility(show ? VISIBLE : GONE);
        if (mOnVisibilityChanged != null) {
            // Inverted on purpose: the listener gets true when the cover goes.
            mOnVisibilityChanged.onClick(!show, null);
        }
        // The controller follows the cover, so its showing state and the bars' timeout match what is seen.
        if (show) {
            mControlWrapper.hide();
        } else {
            mControlWrapper.show();
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_START_ABORT:
                // Idle or aborted: the cover with the start button, no loading sign.
                showCover(true);
                mStartPlay.setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                break;
            case VideoView.STATE_PREPARING:
                showCover(true);
                mStartPlay.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            // Prepared leaves the view as preparing set it until the next state arrives.
            case VideoView.STATE_PREPARED:
                break;
            default:
                // Every other state removes the cover.
                showCover(false);
                break;
        }
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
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
