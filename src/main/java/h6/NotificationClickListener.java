package h6;

import android.accessibilityservice.AccessibilityService;

import talroto.touchpad.mousepointer.pad.PadService;

/**
 * Opens the notification shade.
 */
public final class NotificationClickListener extends GlobalActionClickListener {
    public NotificationClickListener(PadService service) {
        super(service, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
    }
}
