package com.gardavex.oxeplayer.ijk;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;

import com.ox.player.exo.player.VideoView;

/**
 * The video view of FixzPlayView and of the ad player. ijkplayer is not served by the registries
 * here: this one plays through the platform's MediaPlayer, as every VideoView does.
 */
public class IjkVideoView extends VideoView {
    /**
     * Off by default: seeks go through VideoView's own seekTo.
     */
    private boolean mAccurateSeek;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** When on, a seek goes to the exact frame instead of the key frame before it. */
    public void setEnableAccurateSeek(boolean enable) {
        mAccurateSeek = enable;
    }

    @Override
    public void seekTo(long pos) {
        // SEEK_CLOSEST exists from API 26 only, and the player is used directly only in a playback
        // state; every other case takes the default seek.
        if (mAccurateSeek && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPlaybackState()) {
            mMediaPlayer.seekTo(pos, MediaPlayer.SEEK_CLOSEST);
        } else {
            super.seekTo(pos);
        }
    }
}
