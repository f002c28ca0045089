/*
 * Binds the back button to GLOBAL_ACTION_BACK, which GlobalActionClickListener performs through
 * PadService on each click.
 */
package talroto.touchpad.mousepointer.pad;

import android.accessibilityservice.AccessibilityService;

/**
 * Performs the system's back action.
 */
public final class BackButtonClickListener extends GlobalActionClickListener {
    public BackButtonClickListener(PadService service) {
        super(service, AccessibilityService.GLOBAL_ACTION_BACK);
    }
}
