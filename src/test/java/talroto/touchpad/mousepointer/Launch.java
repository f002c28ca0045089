/*
 * Runs the show-pad flow once and prints what results, asserting nothing. It prints the button
 * label before and after the click and the foreground notification's title and text. For each of
 * the pad, anchor and pointer layer it prints whether the window is added, its position, its size
 * and whether it is shown.
 */
package talroto.touchpad.mousepointer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import talroto.touchpad.mousepointer.activities.MainActivity;
import talroto.touchpad.mousepointer.pad.PadService;

/**
 * Starts the app under Robolectric, doing only the host's part: the launcher opens MainActivity,
 * Android creates and connects PadService once the user enables it in the accessibility settings,
 * and hands it the start command MainActivity sends. Prints what the screen shows.
 * Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // create then bind brings the service up without a start command; that command is
        // delivered by hand below.
        PadService service = Robolectric.buildService(PadService.class).create().bind().get();
        System.out.println("MainActivity shows the button \"" + activity.padButton.getText() + "\"");

        System.out.println("The user clicks it.");
        activity.padButton.performClick();
        // Robolectric only records the intent that startService received. Handing it to
        // onStartCommand is what makes the service act on it.
        Intent start = shadowOf(activity).getNextStartedService();
        service.onStartCommand(start, 0, 1);
        System.out.println("The button now says \"" + activity.padButton.getText() + "\"");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // These are the views the shadow window manager currently holds, the list print checks
        // membership against.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(service.windowManager)).getViews();
        print("Pad", service.padView, windows);
        print("Anchor", service.anchorLayout, windows);
        print("Pointer layer", service.pointerLayout, windows);
    }

    private static void print(String name, View view, List<View> windows) {
        // The cast holds only for views given WindowManager.LayoutParams. A view missing from
        // windows is still reported, marked "not added", with its own params.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        System.out.println(name + (windows.contains(view) ? " window at " : " not added, at ") + params.x + "," + params.y
                + ", " + params.width + "x" + params.height + ", " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
