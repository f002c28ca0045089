/*
 * Drives PadService under Robolectric through the same steps the device uses. Each test begins
 * with the pad shown, by a MainActivity click whose recorded intent is handed to onStartCommand.
 * Tests then touch views, click buttons or send events, and check windows, visibility, layout
 * params and the gestures and global actions the shadow service recorded. Layout passes and
 * broadcasts run on the main looper, so tests idle it before reading positions. ScreenSize is
 * static and survives each test, so tests that rotate put the screen back.
 */
package talroto.touchpad.mousepointer.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import talroto.touchpad.mousepointer.R;
import talroto.touchpad.mousepointer.activities.MainActivity;
import talroto.touchpad.mousepointer.settings.PadDefaults;

@RunWith(RobolectricTestRunner.class)
public class PadServiceTest {
    /**
     * Both are built fresh for each test by showPad: the activity produces the start intents and
     * the service receives them.
     */
    private MainActivity activity;
    private PadService service;

    /** Shows the pad as the program does: MainActivity's click, its start intent handed to the service. */
    @Before
    public void showPad() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.buildService(PadService.class).create().bind().get();
        clickPadButton();
    }

    /**
     * Each click flips padShow, and getNextStartedService removes the intent it returns. Every
     * call therefore hands over exactly the one intent its own click sent.
     */
    private void clickPadButton() {
        activity.padButton.performClick();
        service.onStartCommand(shadowOf(activity).getNextStartedService(), 0, 1);
    }

    private static void idle() {
        // Runs queued main-looper work, including layout passes and broadcast delivery, so that
        // views reflect the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a touch to the view; coordinates double as raw screen coordinates. */
    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are equal and meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Lays the pointer out at the margins x, y. */
    private void placePointer(int x, int y) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) service.pointerContainer.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        service.pointerContainer.setLayoutParams(params);
        // Idling lays the container out, so the getX and getY that the click listeners read return
        // the margins: 100, 120 gives 100, 120.
        idle();
    }

    private List<ShadowAccessibilityService.GestureDispatch> gestures() {
        return shadowOf(service).getGesturesDispatched();
    }

    /** The stroke's points along its path: x, y of the start, then of the end. */
    private static float[] ends(GestureDescription.StrokeDescription stroke) {
        // approximate returns triples of fraction, x and y. Indices 1 and 2 hold the first point
        // and the last two entries hold the final one; a tap's motionless path gives the same
        // point twice.
        float[] points = stroke.getPath().approximate(0.5f);
        return new float[]{points[1], points[2], points[points.length - 2], points[points.length - 1]};
    }

    private void store(String key, int value) {
        // commit writes synchronously, so the value is in place as soon as this returns.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putInt(key, value).commit();
    }

    private Configuration orientation(int orientation) {
        // Copies the service's current configuration, so only the orientation differs from what
        // the resources report.
        Configuration configuration = new Configuration(service.getResources().getConfiguration());
        configuration.orientation = orientation;
        return configuration;
    }

    private List<View> windows() {
        // Lists the views currently added to the shadow window manager; a removed view drops out
        // of this list.
        return ((ShadowWindowManagerImpl) shadowOf(service.windowManager)).getViews();
    }

    /** Foreground notification, three windows with the anchor hidden, settings applied. */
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
        // The default padSize of 50 gives 50 * 6 + 200 = 500 px.
        assertEquals(50 * PadDefaults.PADMULTIPLIER + PadDefaults.PADSTARTINGSIZE, service.padView.getLayoutParams().width);
    }

    /** A second click removes the windows, ends the foreground state and stops the service. */
    @Test
    public void hidingThePadRemovesTheWindowsAndStops() {
        // The second click sets padShow false, so this start command hides the pad.
        clickPadButton();

        assertFalse(windows().contains(service.padView));
        assertFalse(windows().contains(service.anchorLayout));
        assertFalse(windows().contains(service.pointerLayout));
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Dragging the move handle moves the pad window by the finger's travel. */
    @Test
    public void dragMovesThePad() {
        int x = service.padLayoutParams.x;
        int y = service.padLayoutParams.y;

        // A down at 300, 400 and a move to 350, 380 make a travel of +50, -20, so the window lands
        // at x + 50, y - 20.
        touch(service.movePadHandle, MotionEvent.ACTION_DOWN, 300, 400);
        touch(service.movePadHandle, MotionEvent.ACTION_MOVE, 350, 380);

        WindowManager.LayoutParams window = (WindowManager.LayoutParams) service.padView.getLayoutParams();
        assertEquals(x + 50, window.x);
        assertEquals(y - 20, window.y);
    }

    /** A slide on the touch area moves the pointer and the effect pointer with the finger. */
    @Test
    public void slideMovesThePointer() {
        // Idling first lets the container be laid out, so its starting x and y are real.
        idle();
        float x = service.pointerContainer.getX();
        float y = service.pointerContainer.getY();

        touch(service.touchAreaView, MotionEvent.ACTION_DOWN, 50, 50);
        // The finger travels from 50, 50 to 80, 30, which is +30 in x and -20 in y.
        touch(service.touchAreaView, MotionEvent.ACTION_MOVE, 80, 30);
        touch(service.touchAreaView, MotionEvent.ACTION_UP, 80, 30);
        idle();

        // A delta of 0 demands exact matches, so the pointer must move one pixel for each pixel
        // the finger moves.
        assertEquals(x + 30, service.pointerContainer.getX(), 0);
        assertEquals(y - 20, service.pointerContainer.getY(), 0);
        assertEquals(x + 30, service.effectPointerImage.getX(), 0);
        assertEquals(y - 20, service.effectPointerImage.getY(), 0);
    }

    /** A tap on the touch area plays the click effect and taps at the pointer. */
    @Test
    public void tapTapsAtThePointer() {
        placePointer(100, 120);

        // A down and an up at the same point with no move is a single tap to the gesture detector.
        touch(service.touchAreaView, MotionEvent.ACTION_DOWN, 50, 50);
        touch(service.touchAreaView, MotionEvent.ACTION_UP, 50, 50);

        // A started click effect leaves an animation set on the effect pointer.
        assertTrue(service.effectPointerImage.getAnimation() != null);
        GestureDescription.StrokeDescription stroke = gestures().get(0).description().getStroke(0);
        // Start and end are both 100, 120: a tap is a stroke that does not move, lasting 100 ms.
        assertTrue(Arrays.equals(new float[]{100, 120, 100, 120}, ends(stroke)));
        assertEquals(100, stroke.getDuration());
        assertTrue(gestures().get(0).callback() instanceof TapGestureCallback);
    }

    /** The long-press button holds a 600 ms stroke at the pointer. */
    @Test
    public void longPressHoldsAtThePointer() {
        placePointer(100, 120);

        // LongPressClickListener passes the pointer's position, so the stroke holds at 100, 120.
        service.longPressButton.performClick();

        GestureDescription.StrokeDescription stroke = gestures().get(0).description().getStroke(0);
        assertTrue(Arrays.equals(new float[]{100, 120, 100, 120}, ends(stroke)));
        assertEquals(600, stroke.getDuration());
    }

    /** Each scroll button swipes a quarter of the screen from the pointer toward its side. */
    @Test
    public void scrollButtonsSwipeTowardTheirSide() {
        placePointer(100, 120);
        // This is the same integer division as SwipeClickListener. For the negative steps,
        // -screenWidth / 4 truncates toward zero and equals -(screenWidth / 4), so the left and up
        // ends match exactly.
        int w = service.screenWidth / 4;
        int h = service.screenHeight / 4;

        service.upScrollButton.performClick();
        service.bottomScrollButton.performClick();
        service.leftScrollButton.performClick();
        service.rightScrollButton.performClick();

        // Rows follow the click order: up, down, left, right. The listener clamps both ends at 0,
        // so these rows hold only while 100 - w and 120 - h are not below 0.
        float[][] expected = {{100, 120, 100, 120 - h}, {100, 120, 100, 120 + h}, {100, 120, 100 - w, 120}, {100, 120, 100 + w, 120}};
        assertEquals(4, gestures().size());
        for (int i = 0; i < 4; i++) {
            assertTrue("swipe " + i, Arrays.equals(expected[i], ends(gestures().get(i).description().getStroke(0))));
        }
    }

    /** Back, home, recents and the notification button perform their global actions. */
    @Test
    public void systemButtonsPerformGlobalActions() {
        service.backButton.performClick();
        service.homeButton.performClick();
        service.recentButton.performClick();
        service.notificationButton.performClick();

        // The actions are recorded in the order the buttons were clicked.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                        AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS),
                shadowOf(service).getGlobalActionsPerformed());
    }

    /** Minimize shows the anchor; dragging it moves its window; a tap on it brings the pad back. */
    @Test
    public void minimizeToTheAnchorAndBack() {
        service.minimizeButton.performClick();
        assertTrue(service.isAnchorMode);
        assertEquals(View.GONE, service.padView.getVisibility());
        assertEquals(View.GONE, service.pointerContainer.getVisibility());
        assertEquals(View.VISIBLE, service.anchorLayout.getVisibility());

        int x = service.anchorLayoutParams.x;
        // A 60 px move along x is beyond the gesture detector's touch slop, so it counts as a
        // drag, not a tap: the window's x gains 60 and the anchor stays shown.
        touch(service.anchorImage, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.anchorImage, MotionEvent.ACTION_MOVE, 160, 100);
        touch(service.anchorImage, MotionEvent.ACTION_UP, 160, 100);
        assertEquals(x + 60, ((WindowManager.LayoutParams) service.anchorLayout.getLayoutParams()).x);
        assertEquals(View.VISIBLE, service.anchorLayout.getVisibility());

        // A down and an up with no movement is a tap, which leaves anchor mode.
        touch(service.anchorImage, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.anchorImage, MotionEvent.ACTION_UP, 100, 100);
        assertFalse(service.isAnchorMode);
        assertEquals(View.VISIBLE, service.padView.getVisibility());
        assertEquals(View.VISIBLE, service.pointerContainer.getVisibility());
        assertEquals(View.GONE, service.anchorLayout.getVisibility());
    }

    /** SETTING_BROADCAST applies the stored values, the last pointer image included. */
    @Test
    public void settingBroadcastAppliesStoredValues() {
        // Reading the values back: padOpacity 30 is expected as alpha 0.7, padSize 10 as 10 * 6 +
        // 200 = 260 px, anchorSize 2 as 2 * 10 + 100 = 120 px, and pointerSize 5 as 5 * 2 + 40 =
        // 50 px.
        store("padColor", 0xFF00FF00);
        store("padOpacity", 30);
        store("padSize", 10);
        store("anchorSize", 2);
        store("pointerSize", 5);
        store("pointerPosition", 11);

        // The broadcast is delivered through the main looper, hence the idle before the checks.
        service.sendBroadcast(new Intent("SETTING_BROADCAST"));
        idle();

        assertEquals(0xFF00FF00, ((ColorDrawable) service.touchAreaView.getBackground()).getColor());
        assertEquals(0.7f, service.padView.getAlpha(), 0.001f);
        assertEquals(10 * PadDefaults.PADMULTIPLIER + PadDefaults.PADSTARTINGSIZE, service.padView.getLayoutParams().width);
        assertEquals(2 * 10 + PadDefaults.ANCHORSTARTINGSIZE, service.anchorImage.getLayoutParams().width);
        assertEquals(5 * PadDefaults.POINTERMULTIPLIER + PadDefaults.POINTERSTARTINGSIZE, service.pointerImage.getLayoutParams().width);
        // A stored pointerPosition of 11 must give the drawable R.drawable.p12.
        assertEquals(R.drawable.p12, shadowOf(service.pointerImage.getDrawable()).getCreatedFromResId());
    }

    /** Reports the keyboard's height as the device would; Robolectric answers 0. */
    @Implements(InputMethodManager.class)
    public static class ShadowKeyboard extends ShadowInputMethodManager {
        /**
         * The field is static, so it keeps its value across tests; each test that uses this shadow
         * sets it first.
         */
        static int height;

        @Implementation
        public int getInputMethodWindowVisibleHeight() {
            return height;
        }
    }

    /** The keyboard minimizes the pad; a Back click once it closes brings the pad back. */
    @Test
    @Config(shadows = ShadowKeyboard.class)
    public void keyboardHidesThePadUntilBack() {
        // A visible keyboard height of 300 together with a window-state change puts the pad into
        // anchor mode.
        ShadowKeyboard.height = 300;
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertEquals(View.GONE, service.padView.getVisibility());
        assertEquals(View.VISIBLE, service.anchorLayout.getVisibility());

        ShadowKeyboard.height = 0;
        // A click event whose text is Back, sent while the keyboard height is 0, restores the pad.
        AccessibilityEvent back = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        back.getText().add("Back");
        service.onAccessibilityEvent(back);
        assertEquals(View.VISIBLE, service.padView.getVisibility());
        assertEquals(View.VISIBLE, service.pointerContainer.getVisibility());
        assertEquals(View.GONE, service.anchorLayout.getVisibility());

        // The pad is out of anchor mode again: a rotation shows the pad, not the anchor.
        service.onConfigurationChanged(orientation(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(View.GONE, service.anchorLayout.getVisibility());
    }

    /**
     * With showKeyboardInLandscapeMode, landscape hides the pad and pointer, portrait shows
     * them, and the screen size is the portrait one again.
     */
    @Test
    public void rotationHidesAndShowsThePad() {
        // The flag is stored straight into the default preferences, the same store the service's
        // settings come from.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("showKeyboardInLandscapeMode", true).commit();
        int width = service.screenWidth;
        int height = service.screenHeight;

        // setQualifiers changes the resources' configuration and metrics, while the Configuration
        // passed to onConfigurationChanged carries the orientation itself.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(orientation(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(View.GONE, service.padView.getVisibility());
        assertEquals(View.GONE, service.pointerContainer.getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        service.onConfigurationChanged(orientation(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(View.VISIBLE, service.padView.getVisibility());
        assertEquals(View.VISIBLE, service.pointerContainer.getVisibility());
        // ScreenSize must be back at the portrait values recorded before rotating, because the
        // static fields carry over into later tests.
        assertEquals(width, ScreenSize.width);
        assertEquals(height, ScreenSize.height);
    }

    /** Key events, releases too, go on to the app. */
    @Test
    public void keyEventsGoOnToTheApp() {
        // false means the event is not consumed, and that holds for both the press and the
        // release.
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    /** In portrait, the pointer is pushed back in at each edge whatever the slide. */
    @Test
    public void portraitEdgesKeepThePointerIn() {
        // The listener is built directly so that onScroll can be called with chosen distances;
        // both MotionEvent arguments are null and only the distances are given.
        PadService.PadGestureListener listener = service.new PadGestureListener();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) service.pointerContainer.getLayoutParams();

        placePointer(0, 0);
        // From 0, 0 a scroll of 10, 10 must leave the margins at 5, 5.
        listener.onScroll(null, null, 10, 10);
        assertEquals(5, params.leftMargin);
        assertEquals(5, params.topMargin);

        // The expected margins sit 30 px in from the right edge and 55 px up from the bottom edge.
        placePointer(service.screenWidth - 25, service.screenHeight);
        listener.onScroll(null, null, -10, -10);
        assertEquals(service.screenWidth - 30, params.leftMargin);
        assertEquals(service.screenHeight - 55, params.topMargin);
    }

    /** In landscape, the pointer reaches the landscape screen's edges and is held at those it has crossed. */
    @Test
    public void landscapeEdgesKeepThePointerIn() {
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(service.getResources().getConfiguration());
        // These are the landscape sizes, read from the resources after the qualifier change, for
        // comparison with the margins and the pointer layer.
        int width = service.getResources().getDisplayMetrics().widthPixels;
        int height = service.getResources().getDisplayMetrics().heightPixels;
        PadService.PadGestureListener listener = service.new PadGestureListener();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) service.pointerContainer.getLayoutParams();

        // From -3, -3 a scroll of 10, 10 lands at 2, 0: x moves by 5 and y is held at the top
        // edge.
        placePointer(-3, -3);
        listener.onScroll(null, null, 10, 10);
        assertEquals(2, params.leftMargin);
        assertEquals(0, params.topMargin);

        // From width, height a scroll of -10, -10 gives width - 5, while y stays at height.
        placePointer(width, height);
        listener.onScroll(null, null, -10, -10);
        assertEquals(width - 5, params.leftMargin);
        assertEquals(height, params.topMargin);
        // The pointer layer's window is expected to match the landscape screen.
        assertEquals(width, service.pointerLayout.getLayoutParams().width);
        assertEquals(height, service.pointerLayout.getLayoutParams().height);

        // ScreenSize outlives the test, so the screen turns back.
        RuntimeEnvironment.setQualifiers("+port");
        service.onConfigurationChanged(service.getResources().getConfiguration());
    }

    /** Hiding a pad whose windows were never added stops the service without throwing. */
    @Test
    public void hidingWithoutWindowsStops() {
        // This service is created but never bound or started, so it has added no windows.
        PadService fresh = Robolectric.buildService(PadService.class).create().get();
        // showPad already set padShow true, so this second click turns it false and the fresh
        // service receives a hide command.
        activity.padButton.performClick();

        fresh.onStartCommand(shadowOf(activity).getNextStartedService(), 0, 1);

        assertTrue(shadowOf(fresh).isStoppedBySelf());
    }

    /** clickNodeAt clicks every node whose bounds hold the point, parents and children alike. */
    @Test
    public void clickNodeAtClicksEveryNodeUnderThePoint() {
        // The point 10, 10 lies inside root, under and leaf, but not inside beside, which starts
        // at 50, 50.
        AccessibilityNodeInfo root = node(0, 0, 100, 100);
        AccessibilityNodeInfo under = node(0, 0, 50, 50);
        AccessibilityNodeInfo beside = node(50, 50, 100, 100);
        AccessibilityNodeInfo leaf = node(5, 5, 20, 20);
        shadowOf(root).addChild(under);
        shadowOf(root).addChild(beside);
        shadowOf(under).addChild(leaf);

        service.clickNodeAt(10, 10, root);

        List<Integer> click = Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK);
        assertEquals(click, shadowOf(root).getPerformedActions());
        assertEquals(click, shadowOf(under).getPerformedActions());
        assertEquals(click, shadowOf(leaf).getPerformedActions());
        assertTrue(shadowOf(beside).getPerformedActions().isEmpty());
    }

    /**
     * Sets each node's bounds in screen coordinates; these are the bounds the point at 10, 10 is
     * tested against.
     */
    private static AccessibilityNodeInfo node(int left, int top, int right, int bottom) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setBoundsInScreen(new Rect(left, top, right, bottom));
        return node;
    }
}
