package com.ox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The seek bar of the DLNA cast controls. */
public class VodSeekBar extends SeekBar {

    /**
     * Adds nothing to SeekBar; the two constructors serve code and layout inflation.
     */
    public VodSeekBar(Context context) {
        super(context);
    }

    public VodSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
