/*
 * The subclass supplies the layout, which must contain each id looked up in the constructor. User
 * actions go to the ControlWrapper set by attach: play or pause, full screen and seeks. In return,
 * the play state selects the play button, the player state selects the full-screen button, and
 * setProgress feeds the seek bar, the thin bottom line and both time labels. mIsDragging freezes
 * those updates while the thumb is held, and onStopTrackingTouch either seeks or snaps back
 * depending on mIsDrag.
 */
package com.gardavex.oxeplayer.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.adapter.SelectAdapter;
import com.gardavex.oxeplayer.adapter.SpeedAdapter;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.PlayerUtils;
import com.ox.player.exo.player.VideoInfoModel;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.SmartImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * The on-demand bottom bar: play button, time labels, seek bar and full-screen button, inside
 * the subclass's layout (getLayoutId). The bar shows and hides with the controls; while it is
 * hidden a thin progress line can show at the bottom.
 */
public abstract class VodControlView extends FrameLayout
        implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Null until attach; the click, seek and buffering handlers use it, so attach must come first.
     */
    protected ControlWrapper mControlWrapper;
    protected SeekBar mVideoProgress;
    protected SmartImageView mPlayButton;
    protected SmartImageView mFullScreen;
    protected int mCurIndex;
    /**
     * Not assigned in this class; setCurUrl needs it set beforehand.
     */
    protected SelectAdapter mSelectAdapter;
    protected SpeedAdapter mSpeedAdapter;
    /** Passed to toggleFullScreen by the full-screen buttons: true keeps the device's orientation. */
    protected boolean forceDeviceOrientation;
    /**
     * Checked each time the bar hides or playback starts; false keeps the thin line from being
     * turned on.
     */
    public boolean mIsShowBottomProgress = true;

    private View mBottomContainer;
    private ProgressBar mBottomProgress;
    private TextView mCurrTime;
    private TextView mTotalTime;
    /**
     * Seeking on release of a drag is allowed by default.
     */
    private boolean mIsDrag = true;
    /**
     * True from the touch on the thumb until its release.
     */
    private boolean mIsDragging;

    public VodControlView(Context context) {
        this(context, null);
    }

    public VodControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId runs inside the constructor, before the subclass's own fields are
        // initialised, so it must not depend on instance state.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        mBottomContainer = findViewById(R.id.bottom_container);
        mBottomProgress = findViewById(R.id.bottom_progress);
        mCurrTime = findViewById(R.id.curr_time);
        mTotalTime = findViewById(R.id.total_time);
        mVideoProgress = findViewById(R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
    }

    protected abstract int getLayoutId();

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
        // The animation runs only on a real change: the controller may tell this twice.
        if (isVisible) {
            // The bar and the thin line do not show together: the line goes as the bar comes.
            mBottomProgress.setVisibility(GONE);
            if (mBottomContainer.getVisibility() != VISIBLE) {
                mBottomContainer.setVisibility(VISIBLE);
                if (anim != null) {
                    mBottomContainer.startAnimation(anim);
                }
            }
        } else {
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(VISIBLE);
            }
            if (mBottomContainer.getVisibility() == VISIBLE) {
                mBottomContainer.setVisibility(GONE);
                if (anim != null) {
                    mBottomContainer.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                // A new video starts from zero.
                mVideoProgress.setProgress(0);
                mBottomProgress.setProgress(0);
                mCurrTime.setText(PlayerUtils.stringForTime(0));
                mTotalTime.setText(PlayerUtils.stringForTime(0));
                mPlayButton.setSelected(false);
                break;
            case VideoView.STATE_PLAYING:
                mPlayButton.setSelected(true);
                if (mIsShowBottomProgress && mBottomContainer.getVisibility() != VISIBLE) {
                    mBottomProgress.setVisibility(VISIBLE);
                }
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setSelected(false);
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                // While buffering, the button follows the wrapper's actual playing state rather
                // than assuming either.
                mPlayButton.setSelected(mControlWrapper.isPlaying());
                break;
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // On error or completion the thin line is hidden, even while the bar is hidden
                // too.
                mBottomProgress.setVisibility(GONE);
                mPlayButton.setSelected(false);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mFullScreen.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }

    @Override
    public void setProgress(int duration, int position) {
        // While the thumb is held, the ticks would pull it back.
        if (mIsDragging) {
            return;
        }
        // Max and progress are both in milliseconds: duration 120000 with position 30000 puts the
        // thumb a quarter of the way along.
        mVideoProgress.setMax(duration);
        mVideoProgress.setProgress(position);
        mBottomProgress.setMax(duration);
        mBottomProgress.setProgress(position);
        mCurrTime.setText(PlayerUtils.stringForTime(position));
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar, and may show the thin line, like a normal hide; unlocking shows
        // it; neither animates.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (v.getId() == R.id.fullscreen) {
            toggleFullScreen(forceDeviceOrientation);
        }
    }

    /** Enters or leaves full screen; keepOrientation false also turns the activity to landscape and back. */
    public void toggleFullScreen(boolean keepOrientation) {
        if (keepOrientation) {
            mControlWrapper.toggleFullScreen();
        } else {
            // scanForActivity finds the activity behind this view's context so the wrapper can
            // turn it.
            mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext()));
        }
    }

    /** Marks the episode of this url as the playing one in the episode grid. */
    public void setCurUrl(String url) {
        // Urls are compared exactly, and two nulls also match; only the first match is marked, and
        // no match leaves the old mark in place.
        List<VideoInfoModel> items = mSelectAdapter.getSourceDatas();
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(url, items.get(i).getUrl())) {
                mSelectAdapter.setCurIndex(i);
                mSelectAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public void setFullIcon(String uriOrPath) {
        mFullScreen.setGifImage(uriOrPath);
    }

    public void setPlayIcon(String uriOrPath) {
        mPlayButton.setGifImage(uriOrPath);
    }

    /** With false a drag of the seek bar does not seek; the thumb goes back to the position. */
    public void setIsDrag(boolean drag) {
        mIsDrag = drag;
    }

    /**
     * The seek bar's colours ("#RRGGBB" or "#AARRGGBB"): "backgroundColor" (the track),
     * "bufferColor" (the buffered part) and "thumbColor"; the played part takes the slider colour.
     */
    public void setProgressStyle(JSONObject style) {
        if (style == null) {
            return;
        }
        // The cast needs the seek bar's progress drawable to be a LayerDrawable whose layer 0 is
        // the track and layer 1 the buffered part.
        LayerDrawable layers = (LayerDrawable) mVideoProgress.getProgressDrawable();
        tint(layers.getDrawable(0), style.optString("backgroundColor"));
        tint(layers.getDrawable(1), style.optString("bufferColor"));
        tint(mVideoProgress.getThumb(), style.optString("thumbColor"));
        // Redraws so the new colours show at once.
        mVideoProgress.invalidate();
    }

    private static void tint(Drawable drawable, String color) {
        // optString gives an empty string for a missing key, which leaves that part untinted.
        if (!color.isEmpty()) {
            // SRC_IN keeps the drawable's shape and alpha but replaces its colour.
            drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the current-time label here; ticks already set it through
        // setProgress.
        if (fromUser) {
            mCurrTime.setText(PlayerUtils.stringForTime(progress));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before the setProgress call below, which would otherwise return early.
        mIsDragging = false;
        if (mIsDrag) {
            mControlWrapper.seekTo(seekBar.getProgress());
        } else {
            // Snaps the thumb and labels back to the player's real position; the wrapper's values
            // are cast to int.
            setProgress((int) mControlWrapper.getDuration(), (int) mControlWrapper.getCurrentPosition());
        }
    }
}
