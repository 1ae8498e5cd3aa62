/*
 * Robolectric tests that drive the Add Money menu on the home screen and follow its two entries,
 * into the UPI screen and into the card checkout. Each test starts the app through AppHarness,
 * waits for the home grid and stops the backend afterwards. Backend state is changed by reflection
 * on BackendServer's static "data" JSON, so a test can switch gateway statuses before the app
 * reads them. Helpers open the menu, enter an amount in the gateway dialog, open the started
 * checkout, find its bottom sheet and read row texts. The tests check the lists, toasts, finishing
 * and hash that follow.
 */
package com.fennotro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.GridLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fennotro.add_money.tez_gateway.TezGatewayPayment1;
import com.fennotro.backend.BackendServer;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.factory.HashParamsFactory;
import com.payu.custombrowser.PaymentPage;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.view.activities.CheckoutActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest {
    /**
     * Built fresh for every test in startApp.
     */
    private HomeActivity home;

    @Before
    public void startApp() throws Exception {
        AppHarness.start(ApplicationProvider.getApplicationContext());
        // The alert image is the dashboard's; shown late, it would cover the menus these tests look for.
        HomeActivity.showAlertImage = false;
        // setup() takes the activity through create, start and resume. The following assertion
        // requires the others grid to have at least one child before any test runs.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(AppHarness.await(() -> ((GridLayout) home.findViewById(R.id.glOthers)).getChildCount() > 0));
    }

    @After
    public void stopBackend() {
        // Runs after each test, so every test starts from a newly started backend.
        BackendServer.stop();
    }

    /** Taps Add Money and returns the entries of the menu it opens. */
    private ListView openMenu() throws Exception {
        home.findViewById(R.id.cvAddMoney).performClick();
        // The latest dialog is used only once it is an AlertDialog that is showing and has a list
        // view, so a dialog still opening is not taken.
        assertTrue(AppHarness.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null;
        }));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void addMoneyMenuOpensTheUpiScreenWithTheButtonsTheStatusEnables() throws Exception {
        ListView menu = openMenu();
        // Two entries, UPI at position 0 and the gateway at position 1: the positions the other
        // tests click.
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("UPI", menu.getAdapter().getItem(0).toString());
        // The click passes a null view and relies only on the position; the started intent is then
        // read from the home activity's shadow rather than launched.
        menu.performItemClick(null, 0, 0);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TezGatewayPayment1.class.getName(), intent.getComponent().getClassName());
        // All seven flags must be true. getBooleanExtra defaults to false, so a missing extra
        // fails with its name as the message.
        for (String extra : new String[]{"show_qr", "gpay_app", "paytm_app", "bhim_app", "phonepe_app", "cred_app", "amazon_app"}) {
            assertTrue(extra, intent.getBooleanExtra(extra, false));
        }
    }

    /** Changes one payment gateway status value of the running backend. */
    private static void gatewayStatus(String key, String value) throws Exception {
        // The field is static, so get(null) reads it. The change goes into the live JSON object
        // and reaches the app only if it reads the status afterwards, which is why tests call this
        // first.
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(null)).getJSONObject("payment_gateway_status").put(key, value);
    }

    /** Add Money, then the payment gateway entry with this amount. */
    private void payWithGateway(String amount) throws Exception {
        // Position 1 is the gateway entry; the amount dialog is taken as the latest dialog right
        // after the click.
        openMenu().performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The amount field is found by searching the dialog's view tree.
        editText(dialog.getWindow().getDecorView()).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when the tree has
     * none. A view that is not a ViewGroup ends the loop at once, because the instanceof check
     * fails.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void paymentGatewayRefusesAnEmptyAmount() throws Exception {
        // A single space is expected to be refused like an empty amount: a toast and no started
        // activity.
        payWithGateway(" ");
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void paymentGatewayOpensTheCheckoutWithTheModesThatAreOn() throws Exception {
        // Turning pgws_wallet off before the amount is entered leaves the four modes checked
        // below, with no wallet entry.
        gatewayStatus("pgws_wallet", "0");
        payWithGateway("500");
        // The amount is shown the same on a device whose locale writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);
        CheckoutActivity checkout = openCheckout();

        assertEquals(Arrays.asList("Credit / Debit Cards", "Net Banking", "UPI", "NEFT/RTGS"), texts(checkout.findViewById(com.payu.ui.R.id.rvOtherOptions)));
        assertEquals("₹500.00", ((TextView) checkout.findViewById(com.payu.ui.R.id.tv_amount)).getText().toString());
        assertTrue(checkout.getToolbarTitle().contains("Fennotro"));
        // The merchant logo must have been loaded into the image view.
        assertTrue(((ImageView) checkout.findViewById(com.payu.ui.R.id.img_merchant_logo)).getDrawable() != null);

        // The order details sheet's rows have no option name, so texts reads each one as a key and
        // a value, giving "Add Money" and then "500".
        checkout.findViewById(com.payu.ui.R.id.llOrderDetails).performClick();
        assertTrue(AppHarness.await(() -> sheet(checkout) != null));
        assertEquals(Arrays.asList("Add Money", "500"), texts(sheet(checkout).findViewById(com.payu.ui.R.id.rcvCardDetails)));
    }

    @Test
    public void backAsksFirstThenCancelReturnsToTheAppWithItsMessage() throws Exception {
        payWithGateway("500");
        CheckoutActivity checkout = openCheckout();

        // The first back press only opens the confirmation sheet; No must close it and leave the
        // checkout running.
        checkout.onBackPressed();
        assertTrue(AppHarness.await(() -> sheet(checkout) != null));
        sheet(checkout).findViewById(com.payu.ui.R.id.btnNo).performClick();
        assertTrue(AppHarness.await(() -> sheet(checkout) == null));
        assertFalse(checkout.isFinishing());

        // The second back press, answered with Yes, finishes the checkout and shows the
        // cancellation toast.
        checkout.onBackPressed();
        assertTrue(AppHarness.await(() -> sheet(checkout) != null));
        sheet(checkout).findViewById(com.payu.ui.R.id.tvYes).performClick();
        assertTrue(AppHarness.await(checkout::isFinishing));
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
    }

    /** The merchant data allows one retry: the first failure offers the options again, the second returns to the app. */
    @Test
    public void aFailedPaymentOffersTheOptionsAgainThenReturnsTheFailure() throws Exception {
        payWithGateway("500");
        CheckoutActivity checkout = openCheckout();

        // After the first failure, the snackbar message must appear and the options list must come
        // back while the activity keeps running.
        payWithDownBank(checkout);
        assertTrue(AppHarness.await(() -> {
            TextView snackBar = checkout.findViewById(com.payu.ui.R.id.tvSnackBarMessage);
            return snackBar != null && snackBar.getText().toString().equals("Payment failed, please try again");
        }));
        assertTrue(AppHarness.await(() -> checkout.findViewById(com.payu.ui.R.id.rvOtherOptions) != null));
        assertFalse(checkout.isFinishing());

        // The same failure a second time finishes the checkout with the failure toast.
        payWithDownBank(checkout);
        assertTrue(AppHarness.await(checkout::isFinishing));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    /** Net banking with the bank the payment stand-in reports down. */
    private static void payWithDownBank(CheckoutActivity checkout) throws Exception {
        // The index found among the row texts is used as a child index, so the match relies on
        // laid-out rows being in the same order as their texts.
        RecyclerView options = checkout.findViewById(com.payu.ui.R.id.rvOtherOptions);
        options.getChildAt(texts(options).indexOf("Net Banking")).performClick();
        assertTrue(AppHarness.await(() -> checkout.findViewById(com.payu.ui.R.id.rvBanks) != null));
        RecyclerView banks = checkout.findViewById(com.payu.ui.R.id.rvBanks);
        int axis = texts(banks).indexOf("Axis Bank");
        // Clicking the row's detail area selects the bank. The proceed button of that same row is
        // clicked only after settling.
        banks.getChildAt(axis).findViewById(com.payu.ui.R.id.rlOptionDetail).performClick();
        AppHarness.settle(200);
        // The selection binds the rows again.
        banks.getChildAt(axis).findViewById(com.payu.ui.R.id.btnProceedToPay).performClick();
    }

    /** The checkout the app started, once it shows its payment options. */
    private CheckoutActivity openCheckout() throws Exception {
        // The checkout is built from the intent home started for a result, so it runs with the
        // same extras. The options list must then have at least one laid-out row.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        assertTrue(AppHarness.await(() -> {
            RecyclerView options = checkout.findViewById(com.payu.ui.R.id.rvOtherOptions);
            return options != null && options.getChildCount() > 0;
        }));
        return checkout;
    }

    private static View sheet(CheckoutActivity checkout) {
        // Null when no fragment has this tag, or when it has no view yet; the back and
        // order-detail tests use this to tell an open sheet from a closed one.
        Fragment sheet = checkout.getSupportFragmentManager().findFragmentByTag("bottomSheetFragment");
        return sheet == null ? null : sheet.getView();
    }

    /** The texts of a list's rows, in order. */
    private static List<String> texts(RecyclerView list) {
        // Only laid-out children are read. An option row adds its name. Any other row must be an
        // order detail row and adds its key and then its value, so it contributes two entries.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(com.payu.ui.R.id.tvPaymentOptionName);
            if (name != null) {
                texts.add(name.getText().toString());
            } else {
                texts.add(((TextView) row.findViewById(com.payu.ui.R.id.tvOrderKey)).getText().toString());
                texts.add(((TextView) row.findViewById(com.payu.ui.R.id.tvOrderValue)).getText().toString());
            }
        }
        return texts;
    }

    /** The hash the app gets from its backend for the payment is the one the payment page checks. */
    @Test
    public void backendHashPassesThePaymentPageCheck() throws Exception {
        // A decimal amount goes through the same path as the whole amounts used elsewhere.
        payWithGateway("250.50");
        PayUPaymentParams params = SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams();
        HashMap<String, String> hash = new HashMap<>();
        // The hash for "payment_source" is requested with params built by HashParamsFactory, and
        // the callback's map is merged into hash. The await lets that callback arrive later.
        SdkUiInitializer.INSTANCE.getCheckoutProListener().generateHash(
                new HashParamsFactory(params).generateParams("payment_source"), hash::putAll);
        assertTrue(AppHarness.await(() -> hash.containsKey("payment_source")));

        // The form carries the transaction fields held in the SDK's params plus the backend's
        // hash; fixed pg and bankcode values choose the payment. The page's JSON reply must report
        // status "success".
        Map<String, String> form = new HashMap<>();
        form.put("key", params.getKey());
        form.put("txnid", params.getTransactionId());
        form.put("amount", params.getAmount());
        form.put("productinfo", params.getProductInfo());
        form.put("firstname", params.getFirstName());
        form.put("email", params.getEmail());
        form.put("hash", hash.get("payment_source"));
        form.put("pg", "NB");
        form.put("bankcode", "SBIB");
        assertEquals("success", new JSONObject(PaymentPage.pay(form)).getString("status"));
    }

    @Test
    public void entriesThatCannotOpenShowTheServersMessageAndOpenNothing() throws Exception {
        // With upi_gateway set to "0", the UPI entry shows the server's message as a toast instead
        // of opening anything.
        gatewayStatus("upi_gateway", "0");
        openMenu().performItemClick(null, 0, 0);
        assertEquals("UPI top-up is paused for maintenance", ShadowToast.getTextOfLatestToast());

        // Advances the main looper by two seconds of fake time before the second menu is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With pgws_status off, the gateway entry also stops at a toast, and no activity has been
        // started by either entry.
        gatewayStatus("pgws_status", "0");
        openMenu().performItemClick(null, 1, 1);
        assertEquals("Card, net banking and wallet top-ups are not open yet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
