/*
 * Binds the notification button to GLOBAL_ACTION_NOTIFICATIONS, which GlobalActionClickListener
 * performs through PadService on each click.
 */
package talroto.touchpad.mousepointer.pad;

import android.accessibilityservice.AccessibilityService;

/**
 * Opens the notification shade.
 */
public final class NotificationClickListener extends GlobalActionClickListener {
    public NotificationClickListener(PadService service) {
        super(service, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
    }
}
