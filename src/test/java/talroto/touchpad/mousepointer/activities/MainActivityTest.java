/*
 * Checks MainActivity's toggle under Robolectric. With no stored flag the label reads Show pad;
 * one click stores padShow true, sends an intent naming PadService and changes the label to Hide
 * pad.
 */
package talroto.touchpad.mousepointer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talroto.touchpad.mousepointer.pad.PadService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The button flips padShow, sends PadService its start command and shows the new state. */
    @Test
    public void buttonShowsAndHidesThePad() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Show pad", activity.padButton.getText().toString());

        activity.padButton.performClick();

        // This reads the default preferences directly, the store PadSettings wraps, so it checks
        // the write itself rather than only the label.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("padShow", false));
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(PadService.class.getName(), started.getComponent().getClassName());
        assertEquals("Hide pad", activity.padButton.getText().toString());
    }
}
