/*
 * Checks a typed PIN against the one kept in the LOGIN_PIN_PREF preferences and, on a match,
 * finishes with a result for the screen that opened it; nothing is saved or changed here.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Global;
import com.fennotro.data.PreferencesKeys;
import com.fennotro.data.ToastType;

/**
 * Asks for the login PIN. A PIN equal to the one saved at login returns RESULT_OK with
 * "Status" = true; a wrong or empty PIN is refused with a message.
 */
public class EnterPIN extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pin);
        setTitle(R.string.enter_pin);

        EditText etPin = findViewById(R.id.etPin);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(v -> {
            // The input is trimmed, so ' 1234 ' matches a saved '1234'.
            String pin = etPin.getText().toString().trim();
            // The saved PIN is read on every tap, not once, so a PIN saved while this screen is
            // open is used; a missing PIN reads as the empty string.
            String loginPin = getSharedPreferences(PreferencesKeys.LOGIN_PIN_PREF, Context.MODE_PRIVATE).getString(PreferencesKeys.LOGIN_PIN, "");
            // Empty input stops here first, so an empty or missing saved PIN can never be matched.
            if (pin.isEmpty()) {
                Global.showToast(this, ToastType.WARNING, getString(R.string.please_enter_pin));
            } else if (!pin.equals(loginPin)) {
                Global.showToast(this, ToastType.ERROR, getString(R.string.wrong_pin));
            } else {
                Intent data = new Intent();
                data.putExtra("Status", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
