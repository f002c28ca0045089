/*
 * Taps the screen where the pointer container sits, through PadService's tapAt; the float position
 * is cast to int, so 100.7 becomes 100.
 */
package talroto.touchpad.mousepointer.pad;

import android.view.View;

/**
 * A click on the pointer container taps the screen at the pointer's position.
 */
public final class PointerClickListener implements View.OnClickListener {
    private final PadService service;

    public PointerClickListener(PadService service) {
        this.service = service;
    }

    @Override
    public final void onClick(View v) {
        service.tapAt((int) service.pointerContainer.getX(), (int) service.pointerContainer.getY());
    }
}
