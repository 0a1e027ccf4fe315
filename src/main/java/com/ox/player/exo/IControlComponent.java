package com.ox.player.exo;

import android.view.View;
import android.view.animation.Animation;

/** A part of a controller's view: it hears every change of the player and the controller. */
public interface IControlComponent {

    void attach(ControlWrapper controlWrapper);

    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
