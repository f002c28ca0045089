/*
 * Builds one straight stroke from the pointer container's position and dispatches it through
 * PadService with a SwipeGestureCallback; subclasses fix only the direction.
 */
package talroto.touchpad.mousepointer.pad;

import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.view.View;

/**
 * What the four scroll buttons share: one swipe stroke from the pointer, a quarter of the screen
 * in the button's direction (stepX, stepY each -1, 0 or 1). A stroke may not leave the screen's
 * top or left, so both ends stop at 0.
 */
abstract class SwipeClickListener implements View.OnClickListener {
    private final PadService service;
    private final int stepX;
    private final int stepY;

    SwipeClickListener(PadService service, int stepX, int stepY) {
        this.service = service;
        this.stepX = stepX;
        this.stepY = stepY;
    }

    @Override
    public final void onClick(View v) {
        int x = Math.max(0, (int) service.pointerContainer.getX());
        int y = Math.max(0, (int) service.pointerContainer.getY());
        Path path = new Path();
        path.moveTo(x, y);
        // The arithmetic is integer. With screenWidth 1080 and stepX -1, x 500 goes to max(0, 500
        // - 270) = 230; a step of 0 leaves that axis unchanged.
        path.lineTo(Math.max(0, x + stepX * service.screenWidth / 4), Math.max(0, y + stepY * service.screenHeight / 4));
        GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
        // The stroke starts 10 ms after dispatch and lasts 300 ms.
        gestureBuilder.addStroke(new GestureDescription.StrokeDescription(path, 10, 300));
        service.dispatchGesture(gestureBuilder.build(), new SwipeGestureCallback(), null);
    }
}
