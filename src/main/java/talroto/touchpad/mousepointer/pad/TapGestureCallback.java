/*
 * Result callback for the tap strokes that tapAt dispatches; completion is passed to the base
 * class with no further handling.
 */
package talroto.touchpad.mousepointer.pad;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;

public final class TapGestureCallback extends AccessibilityService.GestureResultCallback {
    @Override
    public final void onCompleted(GestureDescription gestureDescription) {
        super.onCompleted(gestureDescription);
    }
}
