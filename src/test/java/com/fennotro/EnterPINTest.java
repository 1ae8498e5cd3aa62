/*
 * Checks that the PIN screen refuses a submit with no PIN, and one with a PIN other than the
 * stored one, by showing a toast each time and staying open.
 */
package com.fennotro;

import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.PreferencesKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class EnterPINTest {

    @Test
    public void emptyOrWrongPinIsRefused() {
        // The PIN must be stored before the activity is built so the screen has a value to compare
        // with. Using commit makes the write finish before the next line runs.
        ApplicationProvider.getApplicationContext().getSharedPreferences(PreferencesKeys.LOGIN_PIN_PREF, 0).edit()
                .putString(PreferencesKeys.LOGIN_PIN, "4321").commit();
        EnterPIN pin = Robolectric.buildActivity(EnterPIN.class).setup().get();
        EditText etPin = pin.findViewById(R.id.etPin);

        pin.findViewById(R.id.btnSubmit).performClick();
        assertEquals(pin.getString(R.string.please_enter_pin), ShadowToast.getTextOfLatestToast());
        etPin.setText("1234");
        pin.findViewById(R.id.btnSubmit).performClick();
        assertEquals(pin.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
    }
}
