/*
 * Steps y by -1 and x by 0, giving a quarter-screen swipe upward.
 */
package talroto.touchpad.mousepointer.pad;

/**
 * Swipes up from the pointer.
 */
public final class UpScrollClickListener extends SwipeClickListener {
    public UpScrollClickListener(PadService service) {
        super(service, 0, -1);
    }
}
