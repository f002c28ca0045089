/*
 * Keeps the screen's pixel width and height in two mutable static fields that the whole process
 * shares. It also reads the navigation bar height from the platform's own dimension resource.
 */
package talroto.touchpad.mousepointer.pad;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size in pixels, read from the system display metrics, so it holds even when the system
 * starts the service before the app was ever opened. PadService updates the two on rotation.
 */
public final class ScreenSize {
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int height = Resources.getSystem().getDisplayMetrics().heightPixels;

    private ScreenSize() {
    }

    /** The height of the system navigation bar, or 0 where the system has none. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier answers 0 when the platform defines no such dimension, and that selects
        // the 0 result.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
