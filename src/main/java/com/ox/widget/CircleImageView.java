package com.ox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/** A SmartImageView drawn as a circle: the avatar of the title bar's users. */
public class CircleImageView extends SmartImageView {
    private final Path mPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the image from an http(s) url or a local path. */
    public void setImageUrl(String url) {
        setGifImage(url);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so a change of size is followed.
        mPath.reset();
        // Radius is half the shorter side: a 100 x 60 view gets a centered circle of radius 30.
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip to this draw only.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
