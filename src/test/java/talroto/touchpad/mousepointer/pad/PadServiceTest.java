package talroto.touchpad.mousepointer.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import i6.PadDefaults;
import talroto.touchpad.mousepointer.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PadServiceTest {
    private MainActivity activity;
    private PadService service;

    /** Shows the pad as the program does: MainActivity's click, its start intent handed to the service. */
    @Before
    public void showPad() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.buildService(PadService.class).create().bind().get();
        clickPadButton();
    }

    private void clickPadButton() {
        activity.padButton.performClick();
        service.onStartCommand(shadowOf(activity).getNextStartedService(), 0, 1);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf(service.windowManager)).getViews();
    }

    /** Job 2: foreground notification, three windows with the anchor hidden, settings applied. */
    @Test
    public void showingThePadPostsTheNotificationAndAddsTheWindows() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Touchpad", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The touchpad is on. Tap to open.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("cId", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());

        assertTrue(windows().contains(service.padView));
        assertTrue(windows().contains(service.anchorLayout));
        assertTrue(windows().contains(service.pointerLayout));
        assertEquals(View.GONE, service.anchorLayout.getVisibility());
        assertEquals(50 * PadDefaults.PADMULTIPLIER + PadDefaults.PADSTARTINGSIZE, service.padView.getLayoutParams().width);
    }

    /** Job 3: a second click removes the windows, ends the foreground state and stops the service. */
    @Test
    public void hidingThePadRemovesTheWindowsAndStops() {
        clickPadButton();

        assertFalse(windows().contains(service.padView));
        assertFalse(windows().contains(service.anchorLayout));
        assertFalse(windows().contains(service.pointerLayout));
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
