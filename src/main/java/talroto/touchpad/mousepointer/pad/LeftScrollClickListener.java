/*
 * Steps x by -1 and y by 0, giving a quarter-screen swipe leftward.
 */
package talroto.touchpad.mousepointer.pad;

/**
 * Swipes left from the pointer.
 */
public final class LeftScrollClickListener extends SwipeClickListener {
    public LeftScrollClickListener(PadService service) {
        super(service, -1, 0);
    }
}
