/*
 * Keeps one PadService and one global action code, both fixed at construction, and on every click
 * asks the service to perform that action; subclasses choose only the code.
 */
package talroto.touchpad.mousepointer.pad;

import android.view.View;

/**
 * What the back, home, recents and notification buttons share: one global action of the system.
 */
abstract class GlobalActionClickListener implements View.OnClickListener {
    private final PadService service;
    private final int action;

    GlobalActionClickListener(PadService service, int action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        service.performGlobalAction(action);
    }
}
