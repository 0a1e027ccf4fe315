/*
 * Starts hidden and reacts only to play-state changes, becoming visible for the paused state and
 * gone for every other state; the other component callbacks are left empty. setAdImage loads the
 * picture into a SmartImageView, and a tap on that picture is forwarded to the listener when one
 * is set.
 */
package com.gardavex.oxeplayer.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.SmartImageView;

import org.json.JSONObject;

/** The image ad (the config's "ad"): shown over the video while it is paused, hidden while it plays. */
public class AdImageView extends FrameLayout implements IControlComponent {
    private final SmartImageView mImage;
    private AdImageListener mListener;

    public interface AdImageListener {
        void onAdClick();
    }

    public AdImageView(Context context) {
        super(context);
        // Stays hidden until the first paused state arrives.
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.layout_ad_image_view, this, true);
        mImage = findViewById(R.id.ad_image);
        // The click is bound to the image view alone; with no listener set a tap does nothing.
        mImage.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClick();
            }
        });
    }

    /** "url": the image, a local path or an http(s) url. */
    public void setAdImage(JSONObject ad) {
        // A missing or empty url returns early, so any image loaded before stays in place.
        String url = ad.optString("url", "");
        if (!url.isEmpty()) {
            mImage.setGifImage(url);
        }
    }

    public void setListener(AdImageListener listener) {
        mListener = listener;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Every state other than paused, such as playing, buffering or completed, hides the ad.
        setVisibility(playState == VideoView.STATE_PAUSED ? VISIBLE : GONE);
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
