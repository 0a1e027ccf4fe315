package com.ox.player.exo;

/** A component that shows the gesture controller's slides while a finger moves. */
public interface IGestureComponent extends IControlComponent {

    void onStartSlide();

    void onStopSlide();

    /** A horizontal slide: the position it would seek to, the position now and the duration, in ms. */
    void onPositionChange(int slidePosition, int currentPosition, int duration);

    /** A vertical slide on the left: the window's brightness, 0..100. */
    void onBrightnessChange(int percent);

    /** A vertical slide on the right: the music volume, 0..100. */
    void onVolumeChange(int percent);
}
