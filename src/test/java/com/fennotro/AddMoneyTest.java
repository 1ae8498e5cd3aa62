package com.fennotro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.fennotro.add_money.tez_gateway.TezGatewayPayment1;
import com.fennotro.backend.BackendServer;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.factory.HashParamsFactory;
import com.payu.custombrowser.PaymentPage;
import com.payu.ui.SdkUiInitializer;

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
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyTest {
    private HomeActivity home;

    @Before
    public void startApp() throws Exception {
        AppHarness.start(ApplicationProvider.getApplicationContext());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(AppHarness.await(() -> ((GridLayout) home.findViewById(R.id.glOthers)).getChildCount() > 0));
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** Taps Add Money and returns the entries of the menu it opens. */
    private ListView openMenu() throws Exception {
        home.findViewById(R.id.cvAddMoney).performClick();
        assertTrue(AppHarness.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null;
        }));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void addMoneyMenuOpensTheUpiScreenWithTheButtonsTheStatusEnables() throws Exception {
        ListView menu = openMenu();
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("UPI", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TezGatewayPayment1.class.getName(), intent.getComponent().getClassName());
        for (String extra : new String[]{"show_qr", "gpay_app", "paytm_app", "bhim_app", "phonepe_app", "cred_app", "amazon_app"}) {
            assertTrue(extra, intent.getBooleanExtra(extra, false));
        }
    }

    /** Changes one payment gateway status value of the running backend. */
    private static void gatewayStatus(String key, String value) throws Exception {
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(null)).getJSONObject("payment_gateway_status").put(key, value);
    }

    /** Add Money, then the payment gateway entry with this amount. */
    private void payWithGateway(String amount) throws Exception {
        openMenu().performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);
    }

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
        payWithGateway(" ");
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void paymentGatewayOpensTheCheckoutWithTheModesThatAreOn() throws Exception {
        gatewayStatus("pgws_wallet", "0");
        payWithGateway("500");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.payu.ui.view.activities.CheckoutActivity", intent.getComponent().getClassName());
        List<String> modes = new ArrayList<>();
        for (HashMap<String, String> mode : SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getEnforcePaymentList()) {
            modes.add(mode.get("payment_type"));
        }
        assertEquals(Arrays.asList("CARD", "NB", "UPI"), modes);
    }

    /** The hash the app gets from its backend for the payment is the one the payment page checks. */
    @Test
    public void backendHashPassesThePaymentPageCheck() throws Exception {
        payWithGateway("250.50");
        PayUPaymentParams params = SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams();
        HashMap<String, String> hash = new HashMap<>();
        SdkUiInitializer.INSTANCE.getCheckoutProListener().generateHash(
                new HashParamsFactory(params).generateParams("payment_source"), hash::putAll);
        assertTrue(AppHarness.await(() -> hash.containsKey("payment_source")));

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
        gatewayStatus("upi_gateway", "0");
        openMenu().performItemClick(null, 0, 0);
        assertEquals("UPI top-up is paused for maintenance", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        gatewayStatus("pgws_status", "0");
        openMenu().performItemClick(null, 1, 1);
        assertEquals("Card, net banking and wallet top-ups are not open yet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
