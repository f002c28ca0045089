package h6;

import android.accessibilityservice.AccessibilityService;

import talroto.touchpad.mousepointer.pad.PadService;

/**
 * Performs the system's home action.
 */
public final class HomeButtonClickListener extends GlobalActionClickListener {
    public HomeButtonClickListener(PadService service) {
        super(service, AccessibilityService.GLOBAL_ACTION_HOME);
    }
}
