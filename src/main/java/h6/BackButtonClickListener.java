package h6;

import android.accessibilityservice.AccessibilityService;

import talroto.touchpad.mousepointer.pad.PadService;

/**
 * Performs the system's back action.
 */
public final class BackButtonClickListener extends GlobalActionClickListener {
    public BackButtonClickListener(PadService service) {
        super(service, AccessibilityService.GLOBAL_ACTION_BACK);
    }
}
