package com.ralnelio.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a view's touch events into pinch, drag and swipe calls. Pinch and drag report the step
 * since the previous move event, so a listener applies each call on top of the last one.
 */
public class CustomOnGestureListener {

    public interface CustomGestureListener {
        /** Two fingers moved from p1 and p2 to p3 and p4. */
        void onPinch(PointF p1, PointF p2, PointF p3, PointF p4);

        /** A finger of a pinch was lifted. */
        void onPinchUp();

        /** One finger moved from (x1, y1) to (x2, y2). */
        void onDrag(float x1, float y1, float x2, float y2);

        /** The dragging finger was lifted. */
        void onDragUp();

        /** A one-finger fling: 0 left, 1 right, 2 up, 3 down. */
        void onSwipe(int direction);
    }

    private static final int SWIPE_LEFT = 0;
    private static final int SWIPE_RIGHT = 1;
    private static final int SWIPE_UP = 2;
    private static final int SWIPE_DOWN = 3;

    private final CustomGestureListener listener;
    private final GestureDetector flingDetector;
    private final PointF last1 = new PointF();
    private final PointF last2 = new PointF();
    private boolean pinching;
    private boolean pinchedInGesture;
    private boolean dragging;

    public CustomOnGestureListener(Context context, CustomGestureListener listener) {
        this.listener = listener;
        this.flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (pinchedInGesture) {
                    return false;
                }
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    CustomOnGestureListener.this.listener.onSwipe(velocityX < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                } else {
                    CustomOnGestureListener.this.listener.onSwipe(velocityY < 0 ? SWIPE_UP : SWIPE_DOWN);
                }
                return true;
            }
        });
    }

    /** Always consumes the event. */
    public boolean onTouchEvent(MotionEvent event) {
        flingDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last1.set(event.getX(0), event.getY(0));
                pinching = false;
                pinchedInGesture = false;
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    last1.set(event.getX(0), event.getY(0));
                    last2.set(event.getX(1), event.getY(1));
                    pinching = true;
                    pinchedInGesture = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    PointF end1 = new PointF(event.getX(0), event.getY(0));
                    PointF end2 = new PointF(event.getX(1), event.getY(1));
                    listener.onPinch(new PointF(last1.x, last1.y), new PointF(last2.x, last2.y), end1, end2);
                    last1.set(end1);
                    last2.set(end2);
                } else if (!pinching) {
                    listener.onDrag(last1.x, last1.y, event.getX(0), event.getY(0));
                    last1.set(event.getX(0), event.getY(0));
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (pinching) {
                    pinching = false;
                    listener.onPinchUp();
                    // A drag may go on with the finger left down.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    last1.set(event.getX(remaining), event.getY(remaining));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    listener.onDragUp();
                }
                pinching = false;
                dragging = false;
                break;
        }
        return true;
    }
}
