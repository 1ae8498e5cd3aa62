/*
 * Tests the add-money UPI screen against the local backend. open starts it with the QR and both
 * app buttons enabled, then waits for the minimum amount fetched from the backend. order types an
 * amount, taps a button and returns the first intent the screen starts. The tests cover four
 * paths: the QR button opens a served order page; the Gpay button shares a PNG whose QR code holds
 * a UPI link; the app button chooses between a store page and the installed app; and invalid
 * amounts start nothing.
 */
package com.fennotro.add_money.tez_gateway;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.AppHarness;
import com.fennotro.R;
import com.fennotro.backend.BackendServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TezGatewayPayment1Test {

    @Before
    public void startBackend() throws Exception {
        AppHarness.start(ApplicationProvider.getApplicationContext());
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Polls up to 400 times, running pending main-looper tasks and sleeping 25 ms between checks,
     * which is about ten seconds at most. It then asserts, so a timeout fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Backend replies are handled on the main looper, so they only take effect when it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The screen as the add-money menu opens it, once the minimum amount has arrived. */
    private TezGatewayPayment1 open() throws Exception {
        Intent intent = new Intent().putExtra("show_qr", true).putExtra("gpay_app", true).putExtra("paytm_app", true);
        TezGatewayPayment1 activity = Robolectric.buildActivity(TezGatewayPayment1.class, intent).setup().get();
        TextView text1 = activity.findViewById(R.id.text1);
        // The minimum amount text only appears after the backend has answered, so a test that
        // starts earlier could validate against a missing minimum.
        waitFor(() -> text1.getText().toString().equals("Minimum amount is Rs. 100"));
        return activity;
    }

    private Intent order(TezGatewayPayment1 activity, int button, String amount) throws Exception {
        ((EditText) activity.findViewById(R.id.txtUPIAmount)).setText(amount);
        activity.findViewById(button).performClick();
        // peek leaves the intent in place so that getNextStartedActivity below can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void qrOpensTheOrderPageAndGpayGetsTheOrdersQrCode() throws Exception {
        TezGatewayPayment1 activity = open();
        Intent tab = order(activity, R.id.btnQr, "250");
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The amount is sent with two decimals, so "250" becomes "250.00".
        assertTrue(tab.getDataString(), tab.getDataString().endsWith("?amount=250.00"));
        // The order page is fetched from the URL in the intent, which shows that the backend
        // really serves it.
        HttpURLConnection page = (HttpURLConnection) new URL(tab.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The order id is the last path segment of the tab URL, and the page heading repeats it.
        String order = tab.getData().getLastPathSegment();
        assertTrue(html, html.contains("Order " + order) && html.contains("Rs. 250.00") && html.contains("data:image/png;base64,"));
        // The screen closes after handing the payment to another app or page.
        assertTrue(activity.isFinishing());

        activity = open();
        Intent share = order(activity, R.id.btnGpay, "300");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.google.android.apps.nbu.paisa.user", share.getPackage());
        Uri qr = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's FileProvider authority, not as a raw file path.
        assertEquals("com.fennotro.fileprovider", qr.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(qr)) {
            byte[] signature = new byte[8];
            assertEquals(8, in.read(signature));
            // The first eight bytes must be the standard PNG file signature.
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, signature);
        }
        BufferedImage image;
        // The stream is opened again because the signature check already consumed eight bytes of
        // the first one.
        try (InputStream in = activity.getContentResolver().openInputStream(qr)) {
            image = ImageIO.read(in);
        }
        // Reads the image as packed ARGB ints, which is the form RGBLuminanceSource takes for QR
        // decoding.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The decoded QR text must be a UPI pay link with the amount formatted as "300.00".
        assertTrue(link, link.startsWith("upi://pay?pa=") && link.contains("&am=300.00&"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinkOpensTheInstalledAppOrElseItsStorePage() throws Exception {
        TezGatewayPayment1 activity = open();
        Intent store = order(activity, R.id.btnPaytm, "150");
        // With no app of that package installed, the button opens its store listing, and the
        // screen stays open so the user can return to it.
        assertEquals("market://details?id=net.one97.paytm", store.getDataString());
        assertFalse(activity.isFinishing());

        PackageInfo paytm = new PackageInfo();
        paytm.packageName = "net.one97.paytm";
        shadowOf(activity.getPackageManager()).installPackage(paytm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent app = order(activity, R.id.btnPaytm, "150");
        assertEquals("net.one97.paytm", app.getPackage());
        assertTrue(app.getDataString(), app.getDataString().startsWith("paytmmp://pay?"));
        assertTrue(app.getDataString(), app.getDataString().contains("&am=150.00&"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyZeroAndBelowMinimumAmountsAreRefusedBeforeAnyOrder() throws Exception {
        TezGatewayPayment1 activity = open();
        EditText amount = activity.findViewById(R.id.txtUPIAmount);
        // Empty text and "0" both count as no amount, while 99.5 falls just below the Rs. 100
        // minimum.
        for (String[] c : new String[][]{{"", "Please enter amount"}, {"0", "Please enter amount"}, {"99.5", "Minimum amount is Rs. 100"}}) {
            // Clearing the error first ensures the error checked below comes from this attempt and
            // not from the previous one.
            amount.setError(null);
            amount.setText(c[0]);
            activity.onQRClick(null);
            assertEquals(c[1], String.valueOf(amount.getError()));
        }
        // Idling lets any request the clicks posted run, so a null next intent proves that no
        // order was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
