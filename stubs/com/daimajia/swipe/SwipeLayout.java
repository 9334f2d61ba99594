// Plain stand-in for the daimajia SwipeLayout library: a FrameLayout whose top child slides left to show the
// drag view when swiped left, and back when swiped right.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { PullOut }
    public enum DragEdge { Right }

    private boolean mSwipeEnabled = true;
    private View mDragView;
    private float mDownX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) { mSwipeEnabled = enabled; }
    public void setShowMode(ShowMode mode) { }
    public void addDrag(DragEdge edge, View child) { mDragView = child; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mDownX = ev.getX();
        return mSwipeEnabled && mDragView != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || mDragView == null || getChildCount() == 0) return super.onTouchEvent(ev);
        // Unlike the library, which drags the top view with the finger and animates it open or
        // shut, this stub moves it only on release, without animation.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() != mDownX)
            getChildAt(getChildCount() - 1).setTranslationX(ev.getX() < mDownX ? -mDragView.getWidth() : 0);
        return true;
    }
}
