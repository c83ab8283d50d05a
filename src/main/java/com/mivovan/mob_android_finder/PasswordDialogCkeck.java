/*
 * Checks a typed number against MyBoolean.AppPassword. Only a match sets PasswordRight and closes
 * the screen. Any other input keeps the screen open and shows a toast.
 */
package com.mivovan.mob_android_finder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

/**
 * This asks for the password before Power off. The right one sets MyBoolean.PasswordRight, and
 * MainActivity.onResume then powers off.
 */
public class PasswordDialogCkeck extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_dialog);
        EditText PasswordField = findViewById(R.id.PasswordField);
        findViewById(R.id.Ok).setOnClickListener(v -> {
            String typed = PasswordField.getText().toString();
            try {
                // Parsing ignores leading zeros, so "01234" also matches 1234.
                if (Integer.parseInt(typed) == MyBoolean.AppPassword) {
                    MyBoolean.PasswordRight = true;
                    finish();
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Empty text fails to parse and gets the empty message. Other unparsable text or a
            // wrong number gets the wrong message.
            Toast.makeText(this, getString(typed.isEmpty() ? R.string.password_empty : R.string.password_wrong), Toast.LENGTH_SHORT).show();
        });
    }
}
