package h6;

import android.accessibilityservice.AccessibilityService;

import talroto.touchpad.mousepointer.pad.PadService;

/**
 * Performs the system's recents action.
 */
public final class RecentButtonClickListener extends GlobalActionClickListener {
    public RecentButtonClickListener(PadService service) {
        super(service, AccessibilityService.GLOBAL_ACTION_RECENTS);
    }
}
