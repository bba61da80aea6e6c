/*
 * Checks the activity's static isClick flag on every intercept decision, so drag mode applies from
 * the next touch event.
 */
package com.tallavel.stitchpicture.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.tallavel.stitchpicture.ScrollViewToPictureActivity;

/** A ScrollView that, while drag mode is on, leaves touches to the image under the finger. */
public class MoveScrollView extends ScrollView {
    public MoveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With isClick true, the short-circuit skips super, so the scroll view never claims the
        // gesture; otherwise ScrollView decides as usual.
        return !ScrollViewToPictureActivity.isClick && super.onInterceptTouchEvent(ev);
    }
}
