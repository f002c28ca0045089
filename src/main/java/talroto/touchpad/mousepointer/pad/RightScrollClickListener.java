/*
 * Steps x by 1 and y by 0, giving a quarter-screen swipe rightward.
 */
package talroto.touchpad.mousepointer.pad;

/**
 * Swipes right from the pointer.
 */
public final class RightScrollClickListener extends SwipeClickListener {
    public RightScrollClickListener(PadService service) {
        super(service, 1, 0);
    }
}
