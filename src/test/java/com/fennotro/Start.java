/*
 * Prints what screens render against the local backend instead of asserting, for inspecting them
 * by hand. start waits for the grids, the slider image and the first dialog before printing the
 * home screen. checkout follows Add Money through the second list entry and an amount of 500. It
 * then builds the checkout activity from the intent home started and prints it once its options
 * list has filled.
 */
package com.fennotro;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.backend.BackendServer;
import com.payu.ui.view.activities.CheckoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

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
        // The result of await is ignored, so the screen is printed even if loading times out.
        AppHarness.await(() -> ((GridLayout) home.findViewById(R.id.glRecharge)).getChildCount() > 0
                && home.findViewById(R.id.slider_image) != null
                && AppHarness.hasBitmap(home.findViewById(R.id.slider_image))
                && ShadowDialog.getLatestDialog() != null);
        // The extra 500 ms lets late image and dialog callbacks land before the text is captured.
        AppHarness.settle(500);
        System.out.println(AppHarness.screen(home));
    }

    /**
     * From the home screen: Add Money, the payment gateway entry, 500, Proceed; prints the checkout
     * it opens. Run: mvn -B -ntp -q test -Dtest=Start#checkout -Dsurefire.failIfNoSpecifiedTests=false
     */
    @Test
    public void checkout() throws Exception {
        AppHarness.start(ApplicationProvider.getApplicationContext());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHarness.await(() -> ((GridLayout) home.findViewById(R.id.glOthers)).getChildCount() > 0);
        home.findViewById(R.id.cvAddMoney).performClick();
        // The Add Money choice appears as an AlertDialog whose list is polled until it exists.
        AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(AppHarness.screen(home));
        ((EditText) ((ViewGroup) amount.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("500");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);

        // Robolectric records the for-result start without launching it, so its intent is used to
        // build CheckoutActivity directly.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // The checkout's payment options load asynchronously, and having rows in rvOtherOptions
        // marks the screen as ready.
        AppHarness.await(() -> checkout.findViewById(com.payu.ui.R.id.rvOtherOptions) != null
                && ((ViewGroup) checkout.findViewById(com.payu.ui.R.id.rvOtherOptions)).getChildCount() > 0);
        AppHarness.settle(500);
        System.out.println(AppHarness.screen(checkout));
        BackendServer.stop();
    }
}
