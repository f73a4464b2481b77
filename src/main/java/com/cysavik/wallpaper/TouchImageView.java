/*
 * Zooms the whole view by scaling it, kept between its fitted size and maxZoom, while a pinch is
 * under way.
 */
package com.cysavik.wallpaper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that a pinch zooms, from its fitted size up to setMaxZoom times it.
 */
public class TouchImageView extends ImageView {
    private float maxZoom = 3f, zoom = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply: at zoom 2.5 a pinch factor of 1.5 asks for 3.75, which setZoom
                // clamps to 3.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
        // Reapplies the clamp, so lowering the maximum below the current zoom shrinks the view at
        // once.
        setZoom(zoom);
    }

    private void setZoom(float z) {
        zoom = Math.max(1f, Math.min(maxZoom, z));
        setScaleX(zoom);
        setScaleY(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Taps reach ImageView only when no pinch is in progress; returning true keeps the
        // gesture's later events coming.
        if (!scaleDetector.isInProgress()) {
            super.onTouchEvent(event);
        }
        return true;
    }
}
