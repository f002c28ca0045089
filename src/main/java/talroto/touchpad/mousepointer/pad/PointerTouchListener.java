/*
 * Drags the anchor window, and lets the shared gesture detector see every touch first so it can
 * spot taps. On down it records the window's x, y and the raw finger position; on each move it
 * sets the window to that start plus the finger's travel and pushes the params to the window
 * manager.
 */
package talroto.touchpad.mousepointer.pad;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the anchor: the gesture detector gets every event, so a tap brings the pad back, and
 * a drag moves the anchor window by the finger's travel, as padTouchListener moves the pad.
 */
public final class PointerTouchListener implements View.OnTouchListener {
    private final PadService service;
    private final GestureDetector gestureDetector;
    /**
     * Window position and raw finger position at the last ACTION_DOWN. Every move is measured from
     * these, not from the previous move.
     */
    private int startParamX;
    private int startParamY;
    private float touchDownRawX;
    private float touchDownRawY;

    public PointerTouchListener(PadService service, GestureDetector gestureDetector) {
        this.service = service;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startParamX = service.anchorLayoutParams.x;
                startParamY = service.anchorLayoutParams.y;
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at raw x 100 with the window at x 40, then a move to raw x 160,
                // gives 40 + 160 - 100 = 100.
                service.anchorLayoutParams.x = (int) (startParamX + event.getRawX() - touchDownRawX);
                service.anchorLayoutParams.y = (int) (startParamY + event.getRawY() - touchDownRawY);
                service.windowManager.updateViewLayout(service.anchorLayout, service.anchorLayoutParams);
                break;
        }
        // Consuming every event, the down included, keeps the rest of the gesture, both the moves
        // and the release, coming to this listener.
        return true;
    }
}
