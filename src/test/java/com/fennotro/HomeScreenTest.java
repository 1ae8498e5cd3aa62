/*
 * Drives the dashboard against the backend that AppHarness starts. Each test builds HomeActivity
 * and waits for the Others grid to fill, which shows the service list has arrived. Tiles are found
 * by their label text and clicked. The intents that Robolectric records show which screen each
 * tile opens. restartWith runs the backend on an edited copy of its data and rebuilds the
 * activity. Static state on HomeActivity and Global.user is read directly, and the backend is
 * stopped after every test.
 */
package com.fennotro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.banking.MoneyTransferAEPS;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.home.inspay_pan.InspayMenu;
import com.fennotro.home.paperless_pan.PaperlessMenu;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.WalletSummary;
import com.fennotro.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The controller is kept so a test can drive the first activity's lifecycle, as the balance
     * test does with pause and resume.
     */
    private ActivityController<HomeActivity> screen;
    /**
     * restartWith reassigns this field, so the helpers read the rebuilt screen while screen still
     * controls the first one.
     */
    private HomeActivity home;

    @Before
    public void startApp() throws Exception {
        AppHarness.start(ApplicationProvider.getApplicationContext());
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        // The result of await is asserted, so a load that times out fails here instead of as a
        // confusing tile lookup later.
        assertTrue(AppHarness.await(() -> grid(R.id.glOthers).getChildCount() > 0));
    }

    @After
    public void stopBackend() {
        // This runs even after a failed test, so no backend is left running into the next one.
        BackendServer.stop();
    }

    private GridLayout grid(int id) {
        return home.findViewById(id);
    }

    /**
     * Clicks the first child whose R.id.textView label exactly equals service. A label that is not
     * present fails the test instead of quietly doing nothing.
     */
    private void tap(int gridId, String service) {
        GridLayout grid = grid(gridId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString().equals(service)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(service + " not in grid");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the poll stores what it took;
     * otherwise an intent taken inside the lambda would be lost.
     */
    private Intent nextStarted() throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        AppHarness.await(() -> { next.set(shadowOf(home).getNextStartedActivity()); return next.get() != null; });
        assertNotNull(next.get());
        return next.get();
    }

    /**
     * A ';' follows every label, so two tiles give "Mobile Prepaid;DTH;" and an empty grid gives
     * "". The comparisons therefore check order and count as well as the names.
     */
    private static String names(GridLayout grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void dashboardShowsBalanceGridsTickerAlertAndSliders() throws Exception {
        // The alert dialog and the slider images arrive asynchronously, and the wait covers both
        // bitmaps so the checks below do not race the image loads.
        assertTrue(AppHarness.await(() -> alertDialog() != null
                && AppHarness.hasBitmap(alertDialog().findViewById(R.id.imageView))
                && AppHarness.hasBitmap(home.findViewById(R.id.slider_image))));
        assertEquals("2450.76", ((TextView) home.findViewById(R.id.tvWalletBalance)).getText().toString());
        assertEquals("Mobile Prepaid;DTH;", names(grid(R.id.glRecharge)));
        assertEquals("Electricity;", names(grid(R.id.glBillPayment)));
        assertEquals("Money Transfer;", names(grid(R.id.glFinancialServices)));
        assertEquals("PAN Card;Inspay PAN;Paperless PAN;Offline PAN;", names(grid(R.id.glOthers)));
        // The ticker joins the news items with five tab characters.
        assertEquals("Welcome to Fennotro\t\t\t\t\tElectricity bills now paid instantly",
                ((TextView) home.findViewById(R.id.tvNews)).getText().toString());
        // The carousel's first child holds one view per slide, so two children mean two slides.
        LinearLayout pages = (LinearLayout) ((android.view.ViewGroup) home.findViewById(R.id.carouselView)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
        assertTrue(AppHarness.await(() -> AppHarness.hasBitmap((ImageView) pages.getChildAt(1))));

        Dialog alert = alertDialog();
        alert.findViewById(R.id.ivClose).performClick();
        // Closing the alert must both hide the dialog and clear the static
        // HomeActivity.showAlertImage flag.
        assertTrue(!alert.isShowing() && !HomeActivity.showAlertImage);
    }

    /** The alert-image dialog, whichever dialog was shown last. */
    private static Dialog alertDialog() {
        // Walks Robolectric's list of shown dialogs and returns the first one that is still
        // showing and has an ivClose view. It returns null until the alert appears, which is what
        // the await above polls for.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.ivClose) != null) return dialog;
        }
        return null;
    }

    /** Restarts the backend on a copy of its data changed by edit, and the app with it. */
    private void restartWith(JsonEdit edit) throws Exception {
        restartBackendWith(edit);
        // A fresh activity is needed because the dashboard loads its data when it is set up. The
        // screen controller still refers to the first activity.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(AppHarness.await(() -> grid(R.id.glOthers).getChildCount() > 0));
    }

    private static void restartBackendWith(JsonEdit edit) throws Exception {
        // The data is always read from backend.json in BackendServer.DIR and edited in memory, so
        // the file itself is never changed and edits do not carry over between tests.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(BackendServer.DIR, "backend.json").toPath()), StandardCharsets.UTF_8));
        edit.apply(data);
        // The edited copy goes to a temporary file, and the backend is restarted on that file.
        File file = File.createTempFile("backend", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        BackendServer.start(file);
    }

    /**
     * This is used instead of a standard functional interface so that edit lambdas may throw the
     * checked JSONException.
     */
    private interface JsonEdit {
        void apply(JSONObject data) throws Exception;
    }

    @Test
    public void aTypeWithNoEnabledServiceHidesItsCard() throws Exception {
        restartWith(data -> {
            JSONArray services = data.getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                // Every service of type "2" is switched off. The assertion below shows these are
                // the Bill Payment tiles, so that card has nothing left to show.
                if (services.getJSONObject(i).getString("type").equals("2")) services.getJSONObject(i).put("status", "0");
            }
        });
        assertEquals(View.GONE, home.findViewById(R.id.cvBillPayment).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cvRecharge).getVisibility());
    }

    @Test
    public void whatsAppWithoutLinksShowsTheServerMessage() throws Exception {
        // With an empty social_links array, tapping WhatsApp must show the message the backend
        // returns instead of opening a link.
        restartWith(data -> data.put("social_links", new JSONArray()));
        home.findViewById(R.id.layoutWhatsApp).performClick();
        assertTrue(AppHarness.await(() -> "No support links".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        tap(R.id.glRecharge, "Mobile Prepaid");
        Intent intent = nextStarted();
        assertEquals(MobilePrepaid.class.getName(), intent.getComponent().getClassName());
        // The tile's ServiceStatus travels as a serializable extra, and for Mobile Prepaid it
        // carries service id "1".
        assertEquals("1", ((ServiceStatus) intent.getSerializableExtra("ServiceStatus")).getService_id());

        tap(R.id.glRecharge, "DTH");
        assertEquals(SelectOperator.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.glOthers, "Inspay PAN");
        assertEquals(InspayMenu.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.glFinancialServices, "Money Transfer");
        assertEquals(MoneyTransferAEPS.class.getName(), nextStarted().getComponent().getClassName());

        tap(R.id.glOthers, "PAN Card");
        intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // PAN Card opens a browser view of BASE_URL + "pan/apply" instead of an app screen.
        assertEquals(BuildConfig.BASE_URL + "pan/apply", intent.getDataString());
    }

    /** Taps Paperless PAN, Activate now and enters the login PIN; the returned step hands the PIN screen's result back. */
    private Runnable paperlessPanPin() {
        tap(R.id.glOthers, "Paperless PAN");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The activation charge shown in the dialog comes from the backend data, formatted with
        // two decimals.
        assertEquals("149.00", ((TextView) dialog.findViewById(R.id.tvCharges)).getText().toString());
        dialog.findViewById(R.id.btnActivateNow).performClick();

        ShadowActivity.IntentForResult pinRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EnterPIN.class.getName(), pinRequest.intent.getComponent().getClassName());
        // The isActivateService extra tells the PIN screen it was opened for activating a service,
        // not for logging in.
        assertTrue(pinRequest.intent.getBooleanExtra("isActivateService", false));

        // A real EnterPIN is built from the request intent, and the PIN that AppHarness stored is
        // typed into it.
        EnterPIN pin = Robolectric.buildActivity(EnterPIN.class, pinRequest.intent).setup().get();
        ((EditText) pin.findViewById(R.id.etPin)).setText(AppHarness.LOGIN_PIN);
        pin.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Hands the PIN screen's result code and intent to home as the answer to the original
        // request.
        return () -> shadowOf(home).receiveResult(pinRequest.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
    }

    @Test
    public void inactiveServiceIsActivatedAfterTheLoginPin() throws Exception {
        paperlessPanPin().run();
        // Activation adds service id "7" to the static userActiveServices set, and the test polls
        // for this because the call is asynchronous.
        assertTrue(AppHarness.await(() -> HomeActivity.userActiveServices.contains("7")));
        assertEquals("Paperless PAN activated", ShadowToast.getTextOfLatestToast());

        // Once the service is active, the same tile skips the charges dialog and opens the menu
        // directly.
        tap(R.id.glOthers, "Paperless PAN");
        assertEquals(PaperlessMenu.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedActivationStillLetsTheBalanceRefreshOnReturn() throws Exception {
        Runnable pinResult = paperlessPanPin();
        // Stopping the backend between the PIN and the result makes the activation request fail.
        BackendServer.stop();
        pinResult.run();
        assertTrue(AppHarness.await(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        // Only the backend is restarted, with a balance of "100", so the original activity keeps
        // running. The screen is expected to show "100.00".
        restartBackendWith(data -> data.getJSONObject("balance").put("balance", "100"));
        // Pausing and resuming the first activity acts as a return to it, and the balance must
        // reload even though activation failed.
        screen.pause().resume();
        assertTrue(AppHarness.await(() -> "100.00".equals(((TextView) home.findViewById(R.id.tvWalletBalance)).getText().toString())));
    }

    @Test
    public void whatsAppSupportOpensOnlyTheWhatsAppLink() throws Exception {
        home.findViewById(R.id.layoutWhatsApp).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(BuildConfig.BASE_URL + "support/whatsapp", intent.getDataString());
        // After a 200 ms pause no second intent may appear, so exactly one link was opened.
        AppHarness.settle(200);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cardsOpenTheirScreensAndNewsListShowsTheNews() throws Exception {
        home.findViewById(R.id.cvTransactionHistory).performClick();
        assertEquals(TransactionHistory.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.cvWalletSummary).performClick();
        assertEquals(WalletSummary.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.referEarnLayout).performClick();
        assertEquals(ReferAndEarn.class.getName(), nextStarted().getComponent().getClassName());

        home.findViewById(R.id.tvNews).performClick();
        Intent news = nextStarted();
        // The news list gets both ticker items as a serializable ArrayList of NewsPanel.
        assertEquals(2, ((ArrayList<NewsPanel>) news.getSerializableExtra("NewsList")).size());
        NewsList list = Robolectric.buildActivity(NewsList.class, news).setup().get();
        assertTrue(AppHarness.screen(list).contains("Electricity bills now paid instantly"));

        // The stand-in's customer has KYC pending: the QR card offers the KYC upload instead.
        assertTrue(AppHarness.await(() -> com.fennotro.data.Global.user != null && com.fennotro.data.Global.user.getKyc_status().equals("PENDING")));
        home.findViewById(R.id.cvMyQR).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Intent profile = nextStarted();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        // Profile is opened with is_qr_view set, so it knows it was reached from the QR card.
        assertTrue(profile.getBooleanExtra("is_qr_view", false));
    }
}
