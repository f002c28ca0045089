/*
 * On each click asks PadService to long-click at the pointer container's position, cut to whole
 * pixels, searching from the active window's root node.
 */
package talroto.touchpad.mousepointer.pad;

import android.view.View;

/**
 * Long presses the screen at the pointer's position.
 */
public final class LongPressClickListener implements View.OnClickListener {
    private final PadService service;

    public LongPressClickListener(PadService service) {
        this.service = service;
    }

    @Override
    public final void onClick(View v) {
        service.longClickNodeAt((int) service.pointerContainer.getX(), (int) service.pointerContainer.getY(),
                service.getRootInActiveWindow());
    }
}
