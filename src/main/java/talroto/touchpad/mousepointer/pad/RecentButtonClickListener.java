/*
 * Binds the recents button to GLOBAL_ACTION_RECENTS, which GlobalActionClickListener performs
 * through PadService on each click.
 */
package talroto.touchpad.mousepointer.pad;

import android.accessibilityservice.AccessibilityService;

/**
 * Performs the system's recents action.
 */
public final class RecentButtonClickListener extends GlobalActionClickListener {
    public RecentButtonClickListener(PadService service) {
        super(service, AccessibilityService.GLOBAL_ACTION_RECENTS);
    }
}
