/*
 * Checks that ClickGuard.guard keeps the view's existing click listener, drops a second tap that
 * comes straight after the first, and lets a tap through once the clock has moved on by 1500 ms.
 */
package com.fennotro.data;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {

    @Test
    public void keepsTheListenerAlreadySetAndDropsAQuickSecondTap() {
        View view = new View(ApplicationProvider.getApplicationContext());
        AtomicInteger clicks = new AtomicInteger();
        view.setOnClickListener(v -> clicks.incrementAndGet());
        ClickGuard.guard(view);

        view.performClick();
        view.performClick();
        assertEquals(1, clicks.get());

        // The clock is advanced without waiting, and the guard reads this time to decide whether a
        // tap is too soon.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        view.performClick();
        assertEquals(2, clicks.get());
    }
}
