package com.gardavex.oxeplayer.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The slides of the style buttons: each moves the view by its own height into its place. */
public class AnimationUtil {

    /** Moves down into place, from one height above. */
    public static Animation moveToViewBottom() {
        return slide(-1f);
    }

    /** Moves up into place, from one height below. */
    public static Animation moveToViewTop() {
        return slide(1f);
    }

    private static Animation slide(float fromY) {
        // Relative to the view's own height: fromY -1 starts a 40 px tall view 40 px above its
        // place, and it slides to 0 in 300 ms.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(300);
        return anim;
    }
}
