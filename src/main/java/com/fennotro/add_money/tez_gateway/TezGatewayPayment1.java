/*
 * Lets the user enter an amount to add and pick a payment route, then creates a gateway order and
 * hands the result to an outside app or a browser tab. On start it asks the server for the minimum
 * amount and shows or hides each route button from boolean intent extras. A button click records
 * the route in selectedPaymentMode and, if the amount passes checkUPIInput, posts the encrypted
 * amount. onResponse picks a parser by SERVER_RESPONSE, which each request sets just before it is
 * sent, and then acts on the recorded route. Each handoff to a payment app or tab finishes the
 * activity.
 */
package com.fennotro.add_money.tez_gateway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class TezGatewayPayment1 extends AppCompatActivity implements ServerResponseListener {

    /**
     * Minimum add amount as a plain decimal string from the server. It stays empty until that
     * reply is parsed, and checkUPIInput treats empty as zero.
     */
    private String MINIMUM_AMOUNT = "";
    private EditText txtUPIAmount;

    private TextView text1;
    private Button btnQr, btnGpay, btnPaytm, btnBhim, btnPhonePe, btnCred, btAmazon;
    /**
     * Tag of the last request sent, compared in onResponse to pick the reply parser. One field
     * serves both requests, so it holds whichever request was sent last.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1, TEZ_GATEWAY_ORDER = 2;

    /**
     * Route chosen by the last button click; onResponse reads it after the order reply to choose
     * the handler. The empty default matches no switch case.
     */
    private String selectedPaymentMode = "";

    /**
     * Route keys; they must stay distinct compile-time constants because onResponse switches on
     * them.
     */
    private static final String QR = "qr";
    private static final String GPAY = "gpay";
    private static final String PAYTM = "paytm";
    private static final String BHIM = "bhim";
    private static final String PHONEPE = "phonepe";
    private static final String CRED = "cred";
    private static final String AMAZONPAY = "amazonpay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tez_gateway_payment1);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        text1 = findViewById(R.id.text1);

        btnQr = findViewById(R.id.btnQr);
        btnGpay = findViewById(R.id.btnGpay);
        btnPaytm = findViewById(R.id.btnPaytm);
        btnBhim = findViewById(R.id.btnBhim);
        btnPhonePe = findViewById(R.id.btnPhonePe);
        btnCred = findViewById(R.id.btnCred);
        btAmazon = findViewById(R.id.btAmazon);

        // Sent before the extras are read; its reply fills MINIMUM_AMOUNT and the text1 hint.
        getMinimumAmount();

        Intent intent = getIntent();

        // Each button changes only when its extra is present; an absent extra leaves the
        // visibility set by the layout.
        if (intent.hasExtra("show_qr")) {
            btnQr.setVisibility(intent.getBooleanExtra("show_qr", false) ? View.VISIBLE : View.GONE);
        }
        if (intent.hasExtra("gpay_app")) {
            btnGpay.setVisibility(intent.getBooleanExtra("gpay_app", false) ? View.VISIBLE : View.GONE);
        }
        if (intent.hasExtra("paytm_app")) {
            btnPaytm.setVisibility(intent.getBooleanExtra("paytm_app", false) ? View.VISIBLE : View.GONE);
        }
        if (intent.hasExtra("bhim_app")) {
            btnBhim.setVisibility(intent.getBooleanExtra("bhim_app", false) ? View.VISIBLE : View.GONE);
        }
        if (intent.hasExtra("phonepe_app")) {
            btnPhonePe.setVisibility(intent.getBooleanExtra("phonepe_app", false) ? View.VISIBLE : View.GONE);
        }
        if (intent.hasExtra("cred_app")) {
            btnCred.setVisibility(intent.getBooleanExtra("cred_app", false) ? View.VISIBLE : View.GONE);
        }
        if (intent.hasExtra("amazon_app")) {
            btAmazon.setVisibility(intent.getBooleanExtra("amazon_app", false) ? View.VISIBLE : View.GONE);
        }

        // All seven route buttons go to ClickGuard.guard, hidden ones included.
        ClickGuard.guard(
                btnQr,
                btnGpay,
                btnPaytm,
                btnBhim,
                btnPhonePe,
                btnCred,
                btAmazon
        );
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * These handlers take a View and no listener is set in this class, so they are reached from
     * outside it. Each stores its route key before onTezOrderCreate so the order reply can be
     * dispatched.
     */
    public void onQRClick(View view) {
        selectedPaymentMode = QR;
        onTezOrderCreate();
    }

    public void onGpayClick(View view) {
        selectedPaymentMode = GPAY;
        onTezOrderCreate();
    }

    public void onPaytmClick(View view) {
        selectedPaymentMode = PAYTM;
        onTezOrderCreate();
    }

    public void onBhimClick(View view) {
        selectedPaymentMode = BHIM;
        onTezOrderCreate();
    }

    public void onPhonepeClick(View view) {
        selectedPaymentMode = PHONEPE;
        onTezOrderCreate();
    }

    public void onCredClick(View view) {
        selectedPaymentMode = CRED;
        onTezOrderCreate();
    }

    public void onAmazonClick(View view) {
        selectedPaymentMode = AMAZONPAY;
        onTezOrderCreate();
    }

    /**
     * Nothing is sent when validation fails. Otherwise the trimmed amount goes through
     * Global.encrypt, and the tag is set before execute so the reply is parsed as an order.
     */
    private void onTezOrderCreate() {
        if (checkUPIInput()) {
            HashMap<String, String> jsonParams = new HashMap<>();
            jsonParams.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));
            SERVER_RESPONSE = TEZ_GATEWAY_ORDER;
            new ServerRequest(this, this, URLPaths.TEZ_GATEWAY_ORDER, jsonParams, this,
                    true).execute();
        }
    }

    /**
     * Unparsable input becomes 0, and an unparsable or empty minimum also becomes 0. With minimum
     * "100": "abc" or "0" gets please_enter_amount, "50" gets the inst_1 message naming 100, and
     * "150" passes. Before the minimum arrives, any positive amount passes.
     */
    private Boolean checkUPIInput() {
        Boolean valid = true;
        String input_amount = txtUPIAmount.getText().toString().trim();

        Double amt = 0.0;
        try {
            amt = Double.parseDouble(input_amount);
        } catch (Exception e) {
            amt = 0.0;
        }

        Double minAmt = 0.0;
        try {
            minAmt = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception e) {
            minAmt = 0.0;
        }

        if (amt.compareTo(0.0) <= 0) {
            valid = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (amt.compareTo(minAmt) < 0) {
            valid = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        }

        return valid;
    }

    /**
     * Sends empty params; the tag is set before execute so the reply reaches the minimum-amount
     * branch.
     */
    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;
        HashMap<String, String> jsonParams = new HashMap<>();
        new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, jsonParams, this,
                true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // A missing or non-numeric fund_request_lock becomes zero. stripTrailingZeros
                // followed by toPlainString turns "100.00" into "100" and "1E+2" into "100", so
                // the hint shows no exponent or trailing zeros.
                BigDecimal min;
                try {
                    min = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    min = BigDecimal.ZERO;
                }

                MINIMUM_AMOUNT = min.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the reply could not be parsed as JSON, and then shows whatever
            // MINIMUM_AMOUNT already held.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(TEZ_GATEWAY_ORDER) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Only status "1" continues; any other status shows the server's message as an
                // error toast.
                if (jsonObject.getString("status").equals("1")) {
                    String checkout_url = jsonObject.getString("url");

                    // Links default to empty so that every route gets a string. If reading data
                    // fails partway, links read before the failure are kept and the rest stay
                    // empty.
                    String gpayLink = "", qrImage = "", phonepeLink = "",
                            paytmLink = "", amazonLink = "", credLink = "", bhimLink = "";

                    if (jsonObject.has("data")) {
                        try {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            if (dataObj.has("bhim_link")) {
                                bhimLink = dataObj.getString("bhim_link");
                            }
                            if (dataObj.has("phonepe_link")) {
                                phonepeLink = dataObj.getString("phonepe_link");
                            }
                            if (dataObj.has("paytm_link")) {
                                paytmLink = dataObj.getString("paytm_link");
                            }
                            if (dataObj.has("gpay_link")) {
                                gpayLink = dataObj.getString("gpay_link");
                            }
                            if (dataObj.has("amazonpay_link")) {
                                amazonLink = dataObj.getString("amazonpay_link");
                            }
                            if (dataObj.has("cred_link")) {
                                credLink = dataObj.getString("cred_link");
                            }
                            if (dataObj.has("qr_image")) {
                                qrImage = dataObj.getString("qr_image");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The QR route opens the top-level url in a tab, the GPAY route shares
                    // qr_image as a file, and each remaining route opens its own link in a fixed
                    // app package.
                    switch (selectedPaymentMode) {
                        case QR:
                            openCustomTabQr(checkout_url);
                            break;
                        case GPAY:
                            shareQRImageOnGpay(qrImage);
                            break;
                        case PAYTM:
                            openLink(paytmLink, "net.one97.paytm");
                            break;
                        case PHONEPE:
                            openLink(phonepeLink, "com.phonepe.app");
                            break;
                        case BHIM:
                            openLink(bhimLink, "in.org.npci.upiapp");
                            break;
                        case CRED:
                            openLink(credLink, "com.dreamplug.androidapp");
                            break;
                        case AMAZONPAY:
                            openLink(amazonLink, "in.amazon.mShop.android.shopping");
                            break;
                    }
                } else {
                    Global.showToast(this, ToastType.ERROR, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the package is installed, the link opens with the intent pinned to that package and the
     * activity finishes. Otherwise the app-store details page for the package opens and this
     * screen stays. Exceptions such as no handler for the intent are only logged.
     */
    private void openLink(String link, String packageName) {
        try {
            if (Global.isAppInstalled(this, packageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.setPackage(packageName);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab toolbar is coloured with color_1, the URL bar hides on scroll and the page title is
     * shown. The activity finishes right after launch.
     */
    private void openCustomTabQr(String checkout_url) {
        int color = ContextCompat.getColor(this, R.color.color_1);

        CustomTabColorSchemeParams params =
                new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(color)
                        .build();

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(params)
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true)
                .build();

        customTabsIntent.launchUrl(this, Uri.parse(checkout_url));
        finish();
    }

    /**
     * Only values starting with data:image are handled; anything else, including an empty string,
     * launches nothing and leaves the screen open. The part after the first comma is decoded, so
     * "data:image/png;base64,<payload>" decodes only <payload>. A decode or save failure shows an
     * error and finishes.
     */
    private void shareQRImageOnGpay(String qrData) {
        if (qrData.startsWith("data:image")) {
            try {
                String base64Image = qrData.substring(qrData.indexOf(",") + 1);
                byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);

                File qrFile = saveToExternalFile(decodedBytes);
                if (qrFile == null) {
                    Global.showToast(this, ToastType.ERROR, "File save error");
                    finish();
                    return;
                }

                openInGPay(qrFile);

            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.ERROR, "QR decode failed");
                finish();
            }
        }
    }

    private File saveToExternalFile(byte[] imageBytes) {
        try {
            // Always the same name in the app's external files directory, so each order overwrites
            // the previous image. Any write failure returns null so the caller can report it.
            File qrFile = new File(getExternalFilesDir(null), "qr.png");

            try (FileOutputStream fos = new FileOutputStream(qrFile)) {
                fos.write(imageBytes);
            }

            return qrFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void openInGPay(File qrFile) {
        try {
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider". A mismatch throws into the catch, which shows an error but does not
            // finish, unlike the success path.
            Uri uri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".fileprovider",
                    qrFile
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage("com.google.android.apps.nbu.paisa.user");
            // Read permission on the content URI is granted to the receiving app, which otherwise
            // could not open this app's file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(shareIntent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, "Failed to open GPay.");
        }
    }
}
