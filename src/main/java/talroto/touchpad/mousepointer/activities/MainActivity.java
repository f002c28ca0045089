/*
 * Shows one toggle button whose label follows the stored padShow flag; a click inverts the flag,
 * sends PadService a plain start intent and relabels the button. The stored flag, not the intent,
 * carries the choice to show or hide.
 */
package talroto.touchpad.mousepointer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import talroto.touchpad.mousepointer.R;
import talroto.touchpad.mousepointer.pad.PadService;
import talroto.touchpad.mousepointer.settings.PadSettings;

/**
 * The app's start, and the target of the service's notification: one button that shows or hides
 * the pad by flipping "padShow" and sending PadService its start command.
 */
public class MainActivity extends Activity {
    public PadSettings settings;
    public Button padButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = new PadSettings(this);
        padButton = findViewById(R.id.padButton);
        showState();
        padButton.setOnClickListener(v -> {
            // The flag is written before the intent goes out, and apply updates the in-memory
            // preferences at once, so any later read in this process sees the new value.
            settings.putBoolean("padShow", !settings.getBoolean("padShow", false));
            startService(new Intent(this, PadService.class));
            showState();
        });
    }

    private void showState() {
        padButton.setText(settings.getBoolean("padShow", false) ? R.string.hide_pad : R.string.show_pad);
    }
}
