package com.fennotro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.fennotro.add_money.tez_gateway.TezGatewayPayment1;
import com.fennotro.backend.BackendServer;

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

    @Test
    public void entriesThatCannotOpenShowTheServersMessageAndOpenNothing() throws Exception {
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(null)).getJSONObject("payment_gateway_status").put("upi_gateway", "0");
        openMenu().performItemClick(null, 0, 0);
        assertEquals("UPI top-up is paused for maintenance", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        openMenu().performItemClick(null, 1, 1);
        assertEquals("Card, net banking and wallet top-ups are not open yet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
