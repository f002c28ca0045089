package h6;

import talroto.touchpad.mousepointer.pad.PadService;

/**
 * Swipes up from the pointer.
 */
public final class UpScrollClickListener extends SwipeClickListener {
    public UpScrollClickListener(PadService service) {
        super(service, 0, -1);
    }
}
