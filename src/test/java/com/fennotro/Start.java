package com.fennotro;

import android.widget.GridLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app (HomeActivity with the backend stand-in running) and prints what the screen
 * shows. Run: mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHarness.start(ApplicationProvider.getApplicationContext());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHarness.await(() -> ((GridLayout) home.findViewById(R.id.glRecharge)).getChildCount() > 0
                && home.findViewById(R.id.slider_image) != null
                && AppHarness.hasBitmap(home.findViewById(R.id.slider_image))
                && ShadowDialog.getLatestDialog() != null);
        AppHarness.settle(500);
        System.out.println(AppHarness.screen(home));
    }
}
