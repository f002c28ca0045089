/*
 * Puts PadService into anchor mode by setting its flag and changing the visibility of three views;
 * no window is removed, so the pad and pointer stay added but gone while the anchor shows.
 */
package talroto.touchpad.mousepointer.pad;

import android.view.View;

/**
 * Enters anchor mode: the pad and the pointer hide and the anchor shows. PadService's
 * SingleTapListener does the reverse.
 */
public final class MinimizeClickListener implements View.OnClickListener {
    private final PadService service;

    public MinimizeClickListener(PadService service) {
        this.service = service;
    }

    @Override
    public final void onClick(View v) {
        service.isAnchorMode = true;
        service.padView.setVisibility(View.GONE);
        service.pointerContainer.setVisibility(View.GONE);
        service.anchorLayout.setVisibility(View.VISIBLE);
    }
}
