package com.ox.player.exo.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view of FixdPlayView. ExoPlayer is not served by the registries here: this one plays
 * through the platform's MediaPlayer, as every VideoView does.
 */
public class ExoVideoView extends VideoView {

    public ExoVideoView(Context context) {
        super(context);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
