/*
 * Averages the remaining pointers into a focus point on every event; only a move yields a nonzero
 * delta, onMoveBegin's answer on down decides whether later moves and the up reach the listener,
 * and onTouchEvent always returns true. The context argument is ignored.
 */
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Stand-in for the gesture detectors library com.almeros.android.multitouch, of which no artifact
 * is served. It follows the focus point (the mean of the pointers) between touch events and
 * reports each move to the listener.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mFocus = new PointF();
    private final PointF mFocusDelta = new PointF();
    private boolean mInProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A pointer that is going up no longer counts toward the focus.
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != leaving) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float focusX = sumX / count, focusY = sumY / count;
        // Only a move shifts the focus; a pointer coming or going just re-centres it.
        if (action == MotionEvent.ACTION_MOVE) {
            mFocusDelta.set(focusX - mFocus.x, focusY - mFocus.y);
        } else {
            mFocusDelta.set(0, 0);
        }
        mFocus.set(focusX, focusY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInProgress = mListener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    mListener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mListener.onMoveEnd(this);
                }
                mInProgress = false;
                break;
            default:
                break;
        }
        return true;
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    public float getFocusX() {
        return mFocus.x;
    }
}
