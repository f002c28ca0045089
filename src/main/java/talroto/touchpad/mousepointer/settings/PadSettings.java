/*
 * Wraps the context's default SharedPreferences in typed getters and one boolean setter. Every
 * instance reads and writes that same store.
 */
package talroto.touchpad.mousepointer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored settings, in the default SharedPreferences: whether the pad shows, and the
 * colours, opacities and sizes that PadService applies.
 */
public final class PadSettings {
    private final SharedPreferences preferences;

    public PadSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public final int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public final void putBoolean(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
