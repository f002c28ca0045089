/*
 * Forwards every touch on the touch area to the gesture detector and returns its answer. Whether
 * the view keeps receiving the rest of a gesture therefore depends on what the detector's listener
 * returns.
 */
package talroto.touchpad.mousepointer.pad;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands every touch on the pad's touch area to the gesture detector, which moves the pointer and
 * taps at it.
 */
public final class TouchAreaListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public TouchAreaListener(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
