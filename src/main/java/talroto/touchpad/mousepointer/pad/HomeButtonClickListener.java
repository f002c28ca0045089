/*
 * Binds the home button to GLOBAL_ACTION_HOME, which GlobalActionClickListener performs through
 * PadService on each click.
 */
package talroto.touchpad.mousepointer.pad;

import android.accessibilityservice.AccessibilityService;

/**
 * Performs the system's home action.
 */
public final class HomeButtonClickListener extends GlobalActionClickListener {
    public HomeButtonClickListener(PadService service) {
        super(service, AccessibilityService.GLOBAL_ACTION_HOME);
    }
}
