/*
 * Reads and flips the static flag that matches MyBoolean.OptionName, then closes. The text shows
 * the state before the switch. The password option first takes a number from the field, and the
 * notification option opens the system access settings if the listener is not connected. Any name
 * that is not listed counts as reset, and reset is only ever set to true.
 */
package com.mivovan.mob_android_finder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The screen of the option named by MyBoolean.OptionName: it shows whether the option is on and
 * switches it. MainActivity.onResume applies the flags set here.
 */
public class Options extends Activity {
    /**
     * Shown only while the password option has no password yet.
     */
    EditText PasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        // The main screen's button stopped detection: going back re-applies the listening rules.
        MyBoolean.stopAndStartRecordAndDetect = true;
        TextView OptionText = findViewById(R.id.OptionText);
        OptionText.setText(MyBoolean.OptionName + ": " + (isOptionOn() ? "on" : "off"));
        PasswordField = findViewById(R.id.PasswordField);
        // Once a password has been set, switching the option never asks for a new one.
        if (MyBoolean.OptionName.equals("password") && !MyBoolean.SetPasswordBoolean) {
            PasswordField.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.Switch).setOnClickListener(v -> switchOption());
    }

    private boolean isOptionOn() {
        // An unlisted name, such as the reset button's, falls to the reset flag.
        switch (MyBoolean.OptionName) {
            case "repeat": return MyBoolean.isOptionRepeatOn;
            case "headphone": return MyBoolean.isOptionHeadphoneOn;
            case "password": return MyBoolean.isOptionPasswordOn;
            case "notification": return MyBoolean.isOptionNotificationOn;
            case "screen": return MyBoolean.isOptionScreenOn;
            case "call": return MyBoolean.isOptionCallOn;
            default: return MyBoolean.isResetOn;
        }
    }

    private void switchOption() {
        // The new state is the inverse of the current one, so every click toggles, except for
        // reset.
        boolean on = !isOptionOn();
        switch (MyBoolean.OptionName) {
            case "repeat": MyBoolean.isOptionRepeatOn = on; break;
            case "headphone": MyBoolean.isOptionHeadphoneOn = on; break;
            case "password":
                // The field text "1234" gives AppPassword 1234. Empty text, non-digits or a number
                // too big for an int throw, and then the toast is shown and the return skips
                // finish, so the screen stays open and the flag is unchanged.
                if (on && !MyBoolean.SetPasswordBoolean) {
                    try {
                        MyBoolean.AppPassword = Integer.parseInt(PasswordField.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MyBoolean.SetPasswordBoolean = true;
                }
                MyBoolean.isOptionPasswordOn = on;
                break;
            case "notification":
                // The flag is set even while access is missing. The settings screen only lets the
                // user grant it.
                if (on && !MyBoolean.isNotificationAccessEnabled) {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
                MyBoolean.isOptionNotificationOn = on;
                break;
            case "screen": MyBoolean.isOptionScreenOn = on; break;
            // The phone listener is built in MainActivity.onCreate, so the app restarts.
            case "call": MyBoolean.isOptionCallOn = on; MyBoolean.reStart = true; break;
            // Reset is set to true on every click and is never switched back here.
            default: MyBoolean.isResetOn = true;
        }
        // Closing returns to MainActivity, whose onResume acts on the flags set above.
        finish();
    }
}
