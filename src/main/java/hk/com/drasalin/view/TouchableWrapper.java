/*
 * Wraps child views and, while touchable is set, posts a map-touch event on the app event bus at
 * the start of each touch gesture. The event is always passed on to the normal dispatch, so the
 * children still get it.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import hk.com.drasalin.utils.Util;

public class TouchableWrapper extends FrameLayout {
    private static final String TAG = "TouchableWrapper";
    private boolean touchable = true;

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN posts, so a whole drag yields one event.
        if (touchable && event.getAction() == MotionEvent.ACTION_DOWN)
            Util.getEventBus().post(new CustomGoogleSupportMapFragment.GoogleMapTouchEvent());
        return super.dispatchTouchEvent(event);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
