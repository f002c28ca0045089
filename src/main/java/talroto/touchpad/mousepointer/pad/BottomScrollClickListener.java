/*
 * Steps y by 1 and x by 0, giving a quarter-screen swipe downward.
 */
package talroto.touchpad.mousepointer.pad;

/**
 * Swipes down from the pointer.
 */
public final class BottomScrollClickListener extends SwipeClickListener {
    public BottomScrollClickListener(PadService service) {
        super(service, 0, 1);
    }
}
