/*
 * Stops the scroll view from intercepting touches while a static flag on the horizontal stitching
 * screen is set. Child views then receive the whole gesture, and the strip does not scroll.
 */
package com.tallavel.stitchpicture.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.tallavel.stitchpicture.HorizontalScrollViewToPictureActivity;

/** A HorizontalScrollView that, while drag mode is on, leaves touches to the image under the finger. */
public class MoveHorizontalScrollView extends HorizontalScrollView {
    /**
     * The two-argument constructor lets the view be inflated from XML.
     */
    public MoveHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag true, super is never called, so the scroll view does not start its own
        // drag tracking.
        return !HorizontalScrollViewToPictureActivity.isClickHorizontal && super.onInterceptTouchEvent(ev);
    }
}
