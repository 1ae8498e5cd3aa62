/*
 * Builds the home dashboard, showing wallet balance, news, a slider, grids of service tiles and a
 * QR card, and sends taps on them to other screens. onCreateView wires the views and asks for
 * payment-gateway status to decide the QR card; each onResume fetches the balance, and the balance
 * reply calls loadData, which fetches user data only while onCreate is true. The user-data reply
 * fills the static lists on HomeActivity and Global, then builds the tiles from them. The field
 * SERVER_RESPONSE tags the request in flight, so onResponse knows how to read the next reply.
 * Activating a service goes from a dialog through a PIN screen to a server call, and a success
 * reloads user data.
 */
package com.fennotro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.R;
import com.fennotro.add_money.AllQR;
import com.fennotro.banking.MoneyTransferAEPS;
import com.fennotro.banking.MoneyTransferInstructions;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetPanUrl;
import com.fennotro.data.GetPanUrlListener;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.PaymentGatewayStatus;
import com.fennotro.data.PaymentGatewayStatusListener;
import com.fennotro.data.PicassoImageGetter;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ShowAddMoneyDialog;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.User;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.home.domestic_pan.DomesticPanMenu;
import com.fennotro.home.inspay_pan.InspayMenu;
import com.fennotro.home.paperless_pan.PaperlessMenu;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.WalletSummary;

import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment3 extends Fragment implements PaymentGatewayStatusListener, ServerResponseListener, GetUserDataListener, GetPanUrlListener {

    /**
     * Set in onAttach and cleared in onDetach; each callback checks it so that a reply arriving
     * after the fragment has detached is dropped.
     */
    private Context mContext;

    /**
     * Tag of the last request sent through ServerRequest. It must be set before execute(), because
     * onResponse takes its branch from this value alone.
     */
    private Integer SERVER_RESPONSE = 0;
    /**
     * Request kinds compared against SERVER_RESPONSE in onResponse.
     */
    private final Integer USER_DATA = 1, GET_BALANCE = 2, WHATSAPP_LINK = 3, ACTIVATE_SERVICE = 4;

    private TextView tvTodaysSale, tvCommission, tvWalletBalance, tvNews;

    private LinearLayout referEarnLayout, layoutWhatsApp;

    /**
     * onCreate means the next balance reply should also reload user data. qr means the next
     * payment-gateway status reply is for the QR card, not the add-money menu.
     */
    private Boolean onCreate = false, qr = false;

    private ShimmerFrameLayout shimmer_layout, shimmer_layout_1, shimmer_layout_2, shimmer_layout_3;

    private CardView cvRecharge, cvFinancialServices, cvBillPayment, cvOthers, cvAddMoney, cvWalletSummary, cvTransactionHistory, cvMyQR;

    private GridLayout glRecharge, glFinancialServices, glBillPayment, glOthers;

    /**
     * News items with alert_type "1" from the last user-data reply, handed to NewsList when the
     * ticker is tapped.
     */
    private ArrayList<NewsPanel> newsPanelList= new ArrayList<>();

    /**
     * Cashfree VPA from the QR status reply, passed to AllQR. It is kept only when cashfree_qr was
     * true.
     */
    private String cashfree_vpa = "";

    private CarouselView carouselView;
    /**
     * QR flags cached from the first status reply, read when the My QR card is tapped.
     */
    private Boolean icici_qr = false, cashfree_qr = false;
    /**
     * Receives the EnterPIN result that starts a service activation.
     */
    private ActivityResultLauncher<Intent> pinActivityLauncher;

    /**
     * Service shown in the activation dialog. The PIN result handler reads it to build the
     * activation request, so it must be set before EnterPIN is launched.
     */
    private ServiceStatus selectedServiceStatus;

    /**
     * True from a confirmed PIN until the activation reply arrives. While it is true, onResume
     * skips the balance request, so that request cannot overwrite SERVER_RESPONSE.
     */
    private boolean isActivatingService = false;

    public HomeFragment3() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout and caches every view the callbacks later show, hide or fill.
        View v = inflater.inflate(R.layout.fragment_home3, container, false);

        tvWalletBalance = v.findViewById(R.id.tvWalletBalance);
        referEarnLayout = v.findViewById(R.id.referEarnLayout);
        layoutWhatsApp = v.findViewById(R.id.layoutWhatsApp);

        cvAddMoney = v.findViewById(R.id.cvAddMoney);
        cvMyQR = v.findViewById(R.id.cvMyQR);
        cvTransactionHistory = v.findViewById(R.id.cvTransactionHistory);
        cvWalletSummary = v.findViewById(R.id.cvWalletSummary);
        cvFinancialServices = v.findViewById(R.id.cvFinancialServices);
        glFinancialServices = v.findViewById(R.id.glFinancialServices);
        shimmer_layout = v.findViewById(R.id.shimmer_layout);
        carouselView = v.findViewById(R.id.carouselView);

        cvRecharge = v.findViewById(R.id.cvRecharge);
        glRecharge = v.findViewById(R.id.glRecharge);
        shimmer_layout_1 = v.findViewById(R.id.shimmer_layout_1);
        cvBillPayment = v.findViewById(R.id.cvBillPayment);
        glBillPayment = v.findViewById(R.id.glBillPayment);
        shimmer_layout_2 = v.findViewById(R.id.shimmer_layout_2);
        cvOthers = v.findViewById(R.id.cvOthers);
        glOthers = v.findViewById(R.id.glOthers);
        shimmer_layout_3 = v.findViewById(R.id.shimmer_layout_3);

        tvNews = v.findViewById(R.id.tvNews);

        // Marks the first load, so the first balance reply in onResume also fetches user data.
        onCreate = true;


        // The QR card stays hidden until the status reply shows that at least one QR provider is
        // on.
        cvMyQR.setVisibility(View.GONE);
        getQRStatus();

        cvAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same status request as getQRStatus. qr is false by then, so
                // onStatusResponse opens the add-money menu instead of touching the QR card.
                new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), HomeFragment3.this, true).sendRequest();

            }
        });

        cvTransactionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(requireContext() , TransactionHistory.class);
                startActivity(i);
            }
        });

        cvWalletSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(requireContext() , WalletSummary.class);
                startActivity(i);
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(requireContext(), NewsList.class);
                // Passes the list held at tap time. That is the list from the last user-data
                // reply, or empty before the first one.
                i.putExtra("NewsList", newsPanelList);
                startActivity(i);
            }
        });

        // A selected TextView is what lets a marquee ellipsize scroll, so the ticker can move.
        tvNews.setSelected(true);

        cvMyQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QR codes are offered only to users whose KYC status equals VERIFIED; anyone else
                // gets the upload-KYC sheet.
                if (Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    ArrayList<Integer> qrList = new ArrayList<>();

                    // The list holds 1 when icici_qr is set and 3 when cashfree_qr is set. With
                    // both set it is [1, 3].
                    if (icici_qr) {
                        qrList.add(1);
                    }

                    if (cashfree_qr) {
                        qrList.add(3);
                    }

                    Intent i = new Intent(requireContext(), AllQR.class);
                    i.putExtra("QRList", qrList);
                    i.putExtra("vpa", cashfree_vpa);
                    startActivity(i);
                } else {
                    showKYCVerificationDialog();
                }

            }
        });

        referEarnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(requireContext(), ReferAndEarn.class);
                startActivity(i);
            }
        });

        layoutWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before execute() so that onResponse takes the WhatsApp-link branch for this
                // reply.
                SERVER_RESPONSE = WHATSAPP_LINK;
                new ServerRequest(requireContext(), requireActivity(), URLPaths.SOCIAL_MEDIA_LINKS, new HashMap<>(), HomeFragment3.this, true).execute();
            }
        });

        ClickGuard.guard(tvNews, cvAddMoney, cvTransactionHistory, cvWalletSummary, cvMyQR);

        // Registered during view creation, before the fragment reaches STARTED, as the
        // activity-result library requires. Inside the lambda, `this` is the fragment, which is
        // then passed as the listener.
        pinActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                // EnterPIN reports success through the boolean extra "Status". A cancelled or
                // failed PIN sends no request.
                if (data.getBooleanExtra("Status", false)) {
                    isActivatingService = true;
                    SERVER_RESPONSE = ACTIVATE_SERVICE;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("service_id", Global.encrypt(selectedServiceStatus.getService_id()));
                    // Sends the service id, encrypted by Global.encrypt, of the service chosen in
                    // the dialog. The reply arrives in onResponse under ACTIVATE_SERVICE.
                    new ServerRequest(requireContext(), requireActivity(), URLPaths.ACTIVATE_SERVICE, params, this, true).execute();
                }
            }
        });
        
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from EnterPIN triggers onResume. Skipping here keeps SERVER_RESPONSE at
        // ACTIVATE_SERVICE until the activation reply is handled.
        if (isActivatingService) return;
        HashMap<String, String> map = new HashMap<>();
        SERVER_RESPONSE = GET_BALANCE;
        // The balance reply leads on to loadData, so this single call also drives the user-data
        // load whenever onCreate is set.
        new ServerRequest(requireContext(), requireActivity(), URLPaths.BALANCE_URL, map, HomeFragment3.this, false).execute();
    }

    private void getQRStatus() {
        // Raised first so that onStatusResponse treats this reply as the QR setup; it is cleared
        // there after one use.
        qr = true;
        new PaymentGatewayStatus(requireContext(), requireActivity(), URLPaths.PAYMENT_GATEWAY_STATUS, new HashMap<>(), this, true).sendRequest();
    }

    @Override
    public void onStatusResponse(Boolean is_upi_in_app, String upi_msg, Boolean is_ift_in_app, String ift_msg, Boolean is_phonepe_active, String phonepe_msg, Boolean is_icici_custom, Boolean is_icici_intent, Boolean is_icici_qr, Boolean is_icici_vpa, Boolean is_icici_credit_card, String icici_msg, String icici_intent_msg, String icici_qr_msg, String icici_vpa_msg, String icici_credit_card_msg, Boolean is_phonepe_custom, Boolean is_phonepe_intent, String phonepe_custom_msg, Boolean is_rzp_active, String rzp_msg, Boolean is_rzp_credit_card, Boolean is_rzp_debit_card, Boolean is_rzp_netbanking, Boolean is_rzp_upi_apps, Boolean is_rzp_wallet, String rzp_nb_msg, String rzp_cc_msg, String rzp_dc_msg, String rzp_upi_msg, String rzp_wallet_msg, Boolean is_upi_gateway, String upi_gateway_msg, Boolean is_cashfree_active, String cashfree_msg, Boolean is_cf_credit_card, Boolean is_cf_debit_card, Boolean is_cf_netbanking, Boolean is_cf_upi_apps, Boolean is_cf_wallet, String cf_nb_msg, String cf_cc_msg, String cf_dc_msg, String cf_upi_msg, String cf_wallet_msg, Boolean is_hdfc_custom, String hdfc_msg, Boolean cashfree_qr, String cashfree_vpa, Boolean is_hdfc_intent, Boolean is_qpay, Boolean icici_qr, String hdfc_intent_msg, String qpay_msg, Boolean pgws_is_active, String pgws_msg, Boolean pgws_nb_active, Boolean pgws_cc_active, Boolean pgws_dc_active, Boolean pgws_upi_active, Boolean pgws_wallet_active, String pgws_nb_msg, String pgws_cc_msg, String pgws_dc_msg, String pgws_upi_msg, String pgws_wallet_msg, Boolean is_abc_active, String abc_msg, Boolean is_abc_intent, String abc_intent_msg, Boolean is_abc_qr, String abc_qr_msg, Boolean is_abc_link, String abc_link_msg, Boolean is_ewm_active, String ewm_msg, Boolean is_ewm_qr, String ewm_qr_msg, Boolean is_ewm_link, String ewm_link_msg, Boolean is_ewm_intent, Boolean is_ewm_custom, Boolean is_abc_app, Boolean is_abc_custom, Boolean is_smart_app, Boolean is_device_bind, Boolean is_intent_vpa) {
        // Replies that arrive after onDetach are ignored.
        if (mContext != null) {
            // The first status response after getQRStatus() only configures the QR card
            if (qr) {
                this.icici_qr = icici_qr;
                this.cashfree_qr = cashfree_qr;

                // The card is shown if either provider has QR enabled. The VPA is kept only for
                // Cashfree, because AllQR uses it for that entry.
                if (icici_qr || cashfree_qr) {
                    cvMyQR.setVisibility(View.VISIBLE);

                    if (cashfree_qr) {
                        this.cashfree_vpa = cashfree_vpa;
                    }
                } else {
                    cvMyQR.setVisibility(View.GONE);
                }

                // Later status replies, from the add-money card, take the else branch.
                qr = false;
            } else {
                // Passes every gateway flag and message through unchanged; ShowAddMoneyDialog
                // decides which payment options to show.
                ShowAddMoneyDialog.showAddMoneyMenu(requireContext(), is_upi_in_app, upi_msg, is_ift_in_app, ift_msg, is_phonepe_active, phonepe_msg, is_icici_custom, is_icici_intent, is_icici_qr, is_icici_vpa, is_icici_credit_card, icici_msg, icici_intent_msg, icici_qr_msg, icici_vpa_msg, icici_credit_card_msg, is_phonepe_custom, is_phonepe_intent, phonepe_custom_msg, is_rzp_active, rzp_msg, is_rzp_credit_card, is_rzp_debit_card, is_rzp_netbanking, is_rzp_upi_apps, is_rzp_wallet, rzp_nb_msg, rzp_cc_msg, rzp_dc_msg, rzp_upi_msg, rzp_wallet_msg, is_upi_gateway, upi_gateway_msg, is_cashfree_active, cashfree_msg, is_cf_credit_card, is_cf_debit_card, is_cf_netbanking, is_cf_upi_apps, is_cf_wallet, cf_nb_msg, cf_cc_msg, cf_dc_msg, cf_upi_msg, cf_wallet_msg, is_hdfc_custom, hdfc_msg, cashfree_qr, cashfree_vpa, is_hdfc_intent, is_qpay, icici_qr, hdfc_intent_msg, qpay_msg, pgws_is_active, pgws_msg, pgws_nb_active, pgws_cc_active, pgws_dc_active, pgws_upi_active, pgws_wallet_active, pgws_nb_msg, pgws_cc_msg, pgws_dc_msg, pgws_upi_msg, pgws_wallet_msg, is_abc_active, abc_msg, is_abc_intent, abc_intent_msg, is_abc_qr, abc_qr_msg, is_abc_link, abc_link_msg, is_ewm_active, ewm_msg, is_ewm_qr, ewm_qr_msg, is_ewm_link, ewm_link_msg, is_ewm_intent, is_ewm_custom, is_abc_app, is_abc_custom, is_smart_app, is_device_bind, is_intent_vpa);
            }
        }
    }

    /**
     * Handles every ServerRequest reply, picking the branch from SERVER_RESPONSE. The chain is
     * this: GET_BALANCE leads to loadData, loadData sets USER_DATA, and that reply leads to
     * parseJSON. The WhatsApp and activation branches read a "status" field and treat "1" as
     * success.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // Any reply to the activation, an error or not, ends it, so onResume refreshes the
        // balance again.
        if (SERVER_RESPONSE.compareTo(ACTIVATE_SERVICE) == 0) isActivatingService = false;
        // Error replies are otherwise ignored for every request kind.
        if (!isError) {
            if (mContext != null) {
                // The user-data reply removes the shimmer placeholders that loadData showed and
                // reveals the grids before they are rebuilt.
                if (SERVER_RESPONSE.compareTo(USER_DATA) == 0) {
                    glRecharge.setVisibility(View.VISIBLE);
                    glBillPayment.setVisibility(View.VISIBLE);
                    glOthers.setVisibility(View.VISIBLE);
                    glFinancialServices.setVisibility(View.VISIBLE);
                    shimmer_layout.setVisibility(View.GONE);
                    shimmer_layout_1.setVisibility(View.GONE);
                    shimmer_layout_2.setVisibility(View.GONE);
                    shimmer_layout_3.setVisibility(View.GONE);
                    // Fills Global.user and the HomeActivity lists and builds the service tiles.
                    parseJSON(response);
                    // Fetches user data again through GetUserData; onUserResponse receives the
                    // result.
                    new GetUserData(requireContext(), requireActivity(), this, false).sendRequest();
                    // Cleared so that later onResume balance refreshes do not reload user data. It
                    // is set true again only after a successful activation.
                    onCreate = false;
                } else if (SERVER_RESPONSE.compareTo(GET_BALANCE) == 0) {
                    // loadData does nothing unless onCreate is set, so most resumes only refresh
                    // the balance.
                    parseBalanceJSON(response);
                    loadData();
                } else if (SERVER_RESPONSE.compareTo(WHATSAPP_LINK) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // A reply like {"status":"1","data":[{"media":"WHATSAPP","link":"..."}]}
                        // opens the link. Any other status shows the server's "message" as an
                        // error toast.
                        if (status.equals("1")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String media = object.getString("media");
                                // Every entry whose media is exactly "WHATSAPP" starts a view
                                // intent, so two such entries open two screens.
                                if (media.equals("WHATSAPP")) {
                                    String link = object.getString("link");
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                }
                            }
                        } else {
                            String message = jsonObject.getString("message");
                            Global.showToast(getContext(), ToastType.ERROR, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (SERVER_RESPONSE.compareTo(ACTIVATE_SERVICE) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        // On success the user data is reloaded, so the newly active service
                        // appears in HomeActivity.userActiveServices and its tile opens its menu.
                        if (status.equals("1")) {
                            Global.showToast(requireContext(), ToastType.SUCCESS, message);

                            // Setting onCreate lets loadData pass its guard and resets
                            // SERVER_RESPONSE to USER_DATA.
                            onCreate = true;
                            loadData();
                        } else {
                            Global.showToast(requireContext(), ToastType.ERROR, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the user-data reply into shared static state and then into the views. The order of
     * steps matters: the service list is started fresh, then DMT, AePS and the "services" array
     * are added, fillGridView builds the tiles, and Refer & Earn is appended last. A JSONException
     * at any step skips everything after it but keeps what was already done, and the options menu
     * is still invalidated.
     */
    private void parseJSON(String response) {
        try {
            // Replaced, not cleared, so each reply rebuilds the list from scratch instead of
            // appending duplicates.
            HomeActivity.service_status_list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONObject customerDetails = jsonObject.getJSONObject("customer_details");

            // Fields besides email and business_name are required; if any is missing, a
            // JSONException ends the parse before Global.user is set.
            User user = new User();
            user.setFname(customerDetails.getString("first_name"));
            user.setLname(customerDetails.getString("last_name"));
            user.setId(customerDetails.getString("customer_display_id"));
            user.setMobile(customerDetails.getString("mobile"));
            user.setType(customerDetails.getString("customer_type"));

            // Optional fields are set only when present, leaving the User defaults otherwise.
            if (customerDetails.has("email")) {
                user.setEmail(customerDetails.getString("email"));
            }

            if (customerDetails.has("business_name")) {
                user.setBusiness_name(customerDetails.getString("business_name"));
            }
            Global.user = user;

            FirebaseCrashlytics.getInstance().setUserId(Global.user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", Global.user.getFname() + " " + Global.user.getLname());

            Global.subscribeToTopic(Global.getTopicName(user));

            // DMT and AePS entries are added only when their keys are present. A value of "1"
            // means enabled; onMoneyTransferClick later reads them by name.
            if (customerDetails.has("money_transfer_status")) {
                String status = customerDetails.getString("money_transfer_status");
                ServiceStatus serviceStatus = new ServiceStatus("DMT", status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            if (customerDetails.has("aeps_status")) {
                String status = customerDetails.getString("aeps_status");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", status.equals("1"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // The "notifications" array is required; if it is absent, the news, alert image,
            // services and slider steps are all skipped.
            JSONArray notifications = jsonObject.getJSONArray("notifications");

            newsPanelList = new ArrayList<>();

                // Holds the html_code of the last notification whose alert_type is not "1". An
                // empty string means no alert image.
                String imageName = "";

                for (int i = 0; i < notifications.length(); i++) {

                    JSONObject object = notifications.getJSONObject(i);
                    String alert_type = object.getString("alert_type");

                    // Example:
                    // [{"alert_type":"1","html_code":"A"},{"alert_type":"2","html_code":"x.png"},{"alert_type":"1","html_code":"B"}]
                    // gives two news panels, "A" and "B", and imageName "x.png".
                    if (alert_type.equals("1")) {
                        NewsPanel panel = new NewsPanel();
                        panel.setNews(object.getString("html_code"));
                        newsPanelList.add(panel);
                    } else {
                        // Later non-news entries overwrite earlier ones, so only one alert image
                        // is ever downloaded per parse.
                        imageName = object.getString("html_code");
                    }
                }



            // Shared through Global so that other screens see the same news.
            Global.newsPanelList = newsPanelList;

            // The news items are joined into one HTML string for the scrolling ticker. Using the
            // earlier example, the result is "A" followed by five tab characters and then "B".
            String news = "";

            for (int i = 0; i < Global.newsPanelList.size(); i++) {
                if (!news.equals("")) {
                    // The separator goes only between items, never before the first or after the
                    // last.
                    news = news + "\t\t\t\t\t";
                }

                news = news+Global.newsPanelList.get(i).getNews();
            }

            // Rendering errors are caught here so that a bad HTML snippet cannot stop the services
            // and sliders from loading.
            try {
                PicassoImageGetter imageGetter = new PicassoImageGetter(requireContext(), tvNews);
                // The flags overload of Html.fromHtml exists only from API 24 (N); older devices
                // use the legacy overload. Both let PicassoImageGetter load the images embedded in
                // the ticker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvNews.setText(Html.fromHtml(news, Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
                } else {
                    tvNews.setText(Html.fromHtml(news, imageGetter, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The alert image is offered only while HomeActivity.showAlertImage is true;
            // DownloadAlertImageTask clears it after showing.
            if (HomeActivity.showAlertImage) {
                SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);

                // A stored "show_image" preference must be true for the download to start. With no
                // preference saved, the image is shown whenever one exists.
                if (sharedPreferences.contains("show_image")) {
                    Boolean value = sharedPreferences.getBoolean("show_image", false);
                    if (value && !imageName.equals("")) {
                        new DownloadAlertImageTask().execute(BuildConfig.IMAGE_PATH + imageName);
                    }
                } else {
                    // No saved preference: showing the image is the default.
                    if (!imageName.equals("")) {
                        new DownloadAlertImageTask().execute(BuildConfig.IMAGE_PATH + imageName);
                    }
                }
            }

            // Each service's status "1" becomes the enabled flag, and its type decides which grid
            // gets the tile in fillGridView.
            JSONArray services = jsonObject.getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                JSONObject obj = services.getJSONObject(i);
                ServiceStatus serviceStatus = new ServiceStatus(obj.getString("service"), obj.getString("status").equals("1"), obj.getString("service_id"), obj.getString("image"), obj.getString("type"), obj.getString("charges"));
                HomeActivity.service_status_list.add(serviceStatus);
            }

            // Ids of services this user has already activated. onServiceClick checks this list
            // before opening the PAN menus.
            HomeActivity.userActiveServices = new ArrayList<>();
            JSONArray active_services = jsonObject.getJSONArray("active_services");
            for (int i = 0; i < active_services.length(); i++) {
                HomeActivity.userActiveServices.add(active_services.getString(i));
            }

            // Reset even when "auth" is absent, so codes from a previous reply do not carry over.
            HomeActivity.customer_access_code_list = new ArrayList<>();
            if (jsonObject.has("auth")) {
                JSONArray auth = jsonObject.getJSONArray("auth");
                for (int i = 0; i < auth.length(); i++) {
                    HomeActivity.customer_access_code_list.add(auth.get(i).toString());
                }
            }

            // Runs after the services are read but before Refer & Earn is added, so the tiles come
            // only from the entries added so far.
            fillGridView();

            // The "refer_earn" object is required; its status "1" marks Refer & Earn as enabled in
            // the shared list.
            JSONObject referObject = jsonObject.getJSONObject("refer_earn");
            String refer_earn_status = referObject.getString("status");
            ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", refer_earn_status.equals("1"));
            HomeActivity.service_status_list.add(serviceStatus);

            JSONArray sliders = jsonObject.getJSONArray("sliders");
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < sliders.length(); i++) {
                JSONObject slider = sliders.getJSONObject(i);
                urls.add(slider.getString("slider_image"));
            }

            // The carousel is configured only when at least one slider exists; otherwise it keeps
            // its earlier state.
            if (urls.size() > 0) {
                carouselView.setSize(urls.size());
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView imageListView = view.findViewById(R.id.slider_image);

                        // Each bound page downloads its image on its own, so scrolling back to a
                        // page downloads it again.
                        new DownloadImageTask(imageListView).execute(BuildConfig.SLIDE + urls.get(position));
                    }
                });
                carouselView.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called outside the try, so the activity rebuilds its options menu even when parsing
        // stopped early.
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onUserResponse(Boolean status) {
        if (status) {
            // Nothing further to do once the user data is refreshed
        }
    }

    /**
     * Shows the wallet balance rounded to two decimals. A balance that BigDecimal cannot parse is
     * shown as 0.00. The sale and commission values are parsed the same way, but only the balance
     * reaches a view.
     */
    private void parseBalanceJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String balance = jsonObject.getString("balance");

            BigDecimal balanceValue;
            try {
                // Example: "abc" falls back to zero and shows "0.00".
                balanceValue = new BigDecimal(balance);
            } catch (Exception e) {
                balanceValue = BigDecimal.ZERO;
            }
            // HALF_UP rounding turns "1234.565" into "1234.57". toPlainString avoids exponent
            // notation, so "1E+3" shows as "1000.00".
            String balanceString = balanceValue.setScale(2, RoundingMode.HALF_UP).toPlainString();
            tvWalletBalance.setText(balanceString);

            // Sale and commission are optional keys; a missing key skips its block.
            if (jsonObject.has("sale")) {
                BigDecimal saleValue;
                String sale = jsonObject.getString("sale");
                try {
                    saleValue = new BigDecimal(sale);
                } catch (Exception e) {
                    saleValue = BigDecimal.ZERO;
                }
                saleValue.setScale(2, RoundingMode.HALF_UP).toPlainString();
            }

            if (jsonObject.has("commission")) {
                BigDecimal commissionValue;
                String commission = jsonObject.getString("commission");
                try {
                    commissionValue = new BigDecimal(commission);
                } catch (Exception e) {
                    commissionValue = BigDecimal.ZERO;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the user-data request only when onCreate is set. Grids are hidden and shimmer
     * placeholders shown until the USER_DATA reply reverses both.
     */
    private void loadData() {
        if (onCreate) {
            HashMap<String, String> hashMap = new HashMap<>();
            SERVER_RESPONSE = USER_DATA;

            // The grids stay hidden until onResponse makes them visible again after the reply.
            glRecharge.setVisibility(View.GONE);
            glBillPayment.setVisibility(View.GONE);
            glOthers.setVisibility(View.GONE);
            glFinancialServices.setVisibility(View.GONE);
            shimmer_layout.setVisibility(View.VISIBLE);
            shimmer_layout_1.setVisibility(View.VISIBLE);
            shimmer_layout_2.setVisibility(View.VISIBLE);
            shimmer_layout_3.setVisibility(View.VISIBLE);
            new ServerRequest(requireContext(), requireActivity(), URLPaths.USER_DATA_URL, hashMap, this, false).execute();
        }
    }

    /**
     * Rebuilds the four service grids from HomeActivity.service_status_list. Type "1" goes to
     * recharge, "2" to bill payment, "4" to others and "3" to financial services. Only enabled
     * entries get a tile, and a grid left with no tiles hides its card. Any exception stops the
     * rebuild at the grid where it happened.
     */
    private void fillGridView() {
        try {
            glRecharge.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                // Disabled services are skipped, so a type "1" service with status false never
                // appears in the grid.
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("1")) {
                    View myView = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = myView.findViewById(R.id.imageView);
                    TextView textView = myView.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    myView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    ClickGuard.guard(myView);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    // Width 0 with column weight 1 makes the tiles in a row share its width
                    // equally.
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    glRecharge.addView(myView, param);
                }

            }

            // Hides the recharge card when no enabled type "1" service exists.
            if (glRecharge.getChildCount() == 0) {
                cvRecharge.setVisibility(View.GONE);
            }

            glBillPayment.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("2")) {
                    View myView = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = myView.findViewById(R.id.imageView);
                    TextView textView = myView.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    myView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    ClickGuard.guard(myView);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    glBillPayment.addView(myView, param);
                }
            }
            if (glBillPayment.getChildCount() == 0) {
                cvBillPayment.setVisibility(View.GONE);
            }

            glOthers.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("4")) {
                    View myView = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = myView.findViewById(R.id.imageView);
                    TextView textView = myView.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    myView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onServiceClick(serviceStatus);
                        }
                    });
                    ClickGuard.guard(myView);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    glOthers.addView(myView, param);
                }
            }

            if (glOthers.getChildCount() == 0) {
                cvOthers.setVisibility(View.GONE);
            }

            glFinancialServices.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                // Financial-services tiles ignore which service they show; every one of them
                // routes to onMoneyTransferClick.
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("3")) {
                    View myView = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = myView.findViewById(R.id.imageView);
                    TextView textView = myView.findViewById(R.id.textView);

                    Global.loadImage(requireContext(), imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    myView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The target depends on the DMT and AePS flags, not on this tile's own
                            // service.
                            onMoneyTransferClick();
                        }
                    });
                    ClickGuard.guard(myView);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    glFinancialServices.addView(myView, param);
                }

            }

            if (glFinancialServices.getChildCount() == 0) {
                cvFinancialServices.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes a tile tap by service id. Prepaid opens MobilePrepaid. PAN fetches an application URL
     * that onPanUrlResponse then opens. The three PAN menus open only if the id is in
     * userActiveServices, and otherwise offer activation. Any other id opens SelectOperator.
     */
    private void onServiceClick(ServiceStatus serviceStatus) {
        if (serviceStatus.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            Intent intent = new Intent(requireContext(), MobilePrepaid.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        } else if (serviceStatus.getService_id().equals(ServiceType.PAN_ID.toString())) {
            new GetPanUrl(requireContext(), requireActivity(), URLPaths.GET_PAN_APPLICATION_URL, new HashMap<>(), this, true).sendRequest();
        } else if (serviceStatus.getService_id().equals(ServiceType.INSPAY_PAN_ID.toString())) {
            // Not yet activated: the dialog leads through PIN entry to activation, and success
            // reloads the list this check reads.
            if (HomeActivity.userActiveServices.contains(ServiceType.INSPAY_PAN_ID.toString())) {
                Intent intent = new Intent(requireContext(), InspayMenu.class);
                intent.putExtra("ServiceStatus", serviceStatus);
                startActivity(intent);
            } else {
                showActivateServiceDialog(serviceStatus);
            }
        } else if (serviceStatus.getService_id().equals(ServiceType.PAPERLESS_PAN_ID.toString())) {
            if (HomeActivity.userActiveServices.contains(ServiceType.PAPERLESS_PAN_ID.toString())) {
                Intent intent = new Intent(requireContext(), PaperlessMenu.class);
                intent.putExtra("ServiceStatus", serviceStatus);
                startActivity(intent);
            } else {
                showActivateServiceDialog(serviceStatus);
            }
        } else if (serviceStatus.getService_id().equals(ServiceType.OFFLINE_PAN_ID.toString())) {
            if (HomeActivity.userActiveServices.contains(ServiceType.OFFLINE_PAN_ID.toString())) {
                Intent intent = new Intent(requireContext(), DomesticPanMenu.class);
                intent.putExtra("ServiceStatus", serviceStatus);
                startActivity(intent);
            } else {
                showActivateServiceDialog(serviceStatus);
            }
        } else {
            // Default for every service id not matched above.
            Intent intent = new Intent(requireContext(), SelectOperator.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        }
    }

    /**
     * Shows the service's image, name and charges with an Activate button that leads to the PIN
     * screen. The activation request itself is sent from the pinActivityLauncher callback.
     */
    private void showActivateServiceDialog(ServiceStatus serviceStatus) {
        // Stored before the PIN screen opens, because the result callback builds the request from
        // it.
        this.selectedServiceStatus = serviceStatus;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(R.string.activat_service);
        View newView = LayoutInflater.from(requireContext()).inflate(R.layout.activate_service_view1, null);
        ImageView serviceImage = newView.findViewById(R.id.ivServiceImage);
        TextView serviceName = newView.findViewById(R.id.tvServiceName);
        TextView charges = newView.findViewById(R.id.tvCharges);
        TextView activate = newView.findViewById(R.id.btnActivateNow);

        Global.loadImage(requireContext(), serviceImage, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
        serviceName.setText(serviceStatus.getService_name());
        charges.setText(serviceStatus.getCharges());

        builder.setView(newView);
        AlertDialog activateDialog = builder.create();
        activateDialog.show();

        // The listener is attached after show(); it only needs the dialog reference to dismiss it.
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateDialog.dismiss();
                // The extra tells EnterPIN it is confirming an activation; its result returns to
                // pinActivityLauncher.
                Intent i = new Intent(requireContext(), EnterPIN.class);
                i.putExtra("isActivateService", true);
                pinActivityLauncher.launch(i);
            }
        });

        ClickGuard.guard(activate);
    }

    @Override
    public void onPanUrlResponse(String url) {
        // Opens the PAN application URL in an external viewer; a malformed URL or no matching app
        // only prints the exception.
        if (mContext != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the context so that asynchronous callbacks can check that the fragment is still
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Clearing the context makes every pending callback return without touching views.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Opens the money-transfer screen when DMT or AePS is enabled for this user, and the
     * instructions screen when neither is.
     */
    private void onMoneyTransferClick() {
        // Both flags come from the entries parseJSON adds when money_transfer_status or
        // aeps_status is present.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.service_status_list) || ServiceStatus.getServiceStatus("AePS", HomeActivity.service_status_list)) {
            startActivity(new Intent(requireContext(), MoneyTransferAEPS.class));
        } else {
            startActivity(new Intent(requireActivity(), MoneyTransferInstructions.class));
        }
    }

    /**
     * Downloads the alert image off the main thread, then shows it in a non-cancelable dialog that
     * closes only from its close icon.
     */
    private class DownloadAlertImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlDisplay = strings[0];
            Bitmap bmp = null;

            try {
                URL url = new URL(urlDisplay);
                // try-with-resources closes the stream even when decoding throws. Any failure
                // leaves bmp null.
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bmp = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Skips the dialog if the fragment detached while downloading.
            if (mContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View newView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = newView.findViewById(R.id.ivClose);
                ImageView viewImage = newView.findViewById(R.id.imageView);

                viewImage.setImageBitmap(bitmap);

                builder.setView(newView);
                // Back presses and outside taps do not close it; only ivClose dismisses it.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();

                // A transparent window background leaves only the inflated layout visible around
                // the image.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Cleared once shown, so later parseJSON calls do not download the alert image
                // again while the flag stays false.
                HomeActivity.showAlertImage = false;

            }
        }
    }

    /**
     * Downloads one slider image off the main thread into the ImageView it was created with. A
     * failed download sets a null bitmap.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlDisplay = strings[0];
            Bitmap bmp = null;

            try {
                URL url = new URL(urlDisplay);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bmp = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap is applied only while the fragment is attached.
            if (mContext != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Shown when an unverified user taps My QR; the positive button opens the profile for KYC
     * upload.
     */
    private void showKYCVerificationDialog() {
        BottomSheetMaterialDialog dialog = new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.qr_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        // The "is_qr_view" extra tells Profile that the user came from the QR
                        // card.
                        Intent i = new Intent(requireContext(), Profile.class);
                        i.putExtra("is_qr_view", true);
                        startActivity(i);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build();
        dialog.show();
    }
}
