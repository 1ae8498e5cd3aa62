/*
 * Runs a three-step form that collects a PAN application or correction, with personal details,
 * address, and up to five image or PDF files, and posts it as one encrypted multipart request.
 * onCreate wires the views, keeps the name on card in step with the three name fields, and starts
 * a chained lookup of states and then cities. Both lookups and the PAN check return through the
 * single onResponse callback, so SERVER_REQUEST records which request the next reply belongs to.
 * The Next button validates the visible step before moving on. On the last step it reruns all
 * three validators and asks for confirmation before PostRequest sends. Chosen file URIs are held
 * as text in TextViews that are never shown, and both the validators and the multipart builder
 * read them.
 */
package com.fennotro.home.domestic_pan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.DataPart;
import com.fennotro.data.ErrorMessage;
import com.fennotro.data.Global;
import com.fennotro.data.PKDF2Hashing;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.VolleyMultipartRequest;
import com.fennotro.data.VolleySingleton;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServerResponseListener so each ServerRequest started here reports back through
 * onResponse, where SERVER_REQUEST decides how the reply is parsed.
 */
public class DomesticPanForm extends AppCompatActivity implements ServerResponseListener {

    private ServiceStatus serviceStatus;
    /**
     * Comes from the "PanType" extra and also becomes the action bar title. The exact value
     * "CORRECTIONPAN" shows the PAN number field, turns on its validation, and selects the
     * correction operator code. Every other value is treated as a new application.
     */
    private String PanType;
    private TextInputLayout til_pan_number;
    private TextInputEditText firstName, middleName, lastName, nameOnCard,dob,contact, email, aadhaar, father_husband_name,address,area,post_office,pincode,father_last_name, father_middle_name, father_first_name, pan_number;
    private AutoCompleteTextView txtGender, city, state;
    private TextView tvUploadSignature,tvSignature,tvPassport,tvAadhaarFront,tvAadhaarBack,tvOptionalPDF,tvUriOptionalPDF,tvUriPassport,tvUriSignature,tvUriAadhaarFront,tvUriAadhaarBack,tvGender;
    private Button btnNext,btnPrevious,btnSubmit;
    private LinearLayout step1, step2, step3;
    /**
     * Index of the visible step layout, from 1 to 3. Next and Previous change it by one only after
     * updating visibility, so it always matches the layout on screen.
     */
    private int currentStep = 1;
    /**
     * Numeric tag of the last tapped file selector. pickMedia reads it when a result arrives to
     * decide which pair of TextViews to fill. It stays -1 until the first tap.
     */
    int requestCodeClicked = -1;
    /**
     * These codes are compared with the parsed tag of the tapped selector view, so each selector's
     * tag must hold one of these numbers for its result to be stored.
     */
    final int RC_PASSPORT = 101;
    final int RC_SIGNATURE = 102;
    final int RC_AADHAAR_FRONT = 103;
    final int RC_AADHAAR_BACK = 104;
    final int RC_OPTIONAL_PDF = 105;
    /**
     * Kind of the most recently started ServerRequest. It is set just before each request, and
     * onResponse reads it to pick a parser, so a reply is interpreted by whatever value was set
     * last. It is an Integer, which is why the checks use compareTo rather than ==.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_CITIES = 1;
    private final Integer GET_STATES = 2;
    private final Integer CHECK_PAN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout holding views with these ids; a missing
        // id yields null and fails on first use.
        setContentView(R.layout.activity_offline_pan_form);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The status object is stored here only when the extra is present and otherwise stays
        // null.
        if (intent.hasExtra("ServiceStatus"))
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");

        if (intent.hasExtra("PanType")) {
            PanType = intent.getStringExtra("PanType");
            // submitForm later reads this title back as the heading of its confirmation dialog.
            getSupportActionBar().setTitle(PanType);
        }

        firstName = findViewById(R.id.first_name);
        middleName = findViewById(R.id.middle_name);
        lastName = findViewById(R.id.last_name);
        nameOnCard = findViewById(R.id.name_on_card);
        dob = findViewById(R.id.dob);
        contact = findViewById(R.id.contact);
        email = findViewById(R.id.email);
        aadhaar = findViewById(R.id.aadhaar);
        txtGender = findViewById(R.id.txtGender);
        tvGender = findViewById(R.id.tvGender);
        father_husband_name = findViewById(R.id.father_husband_name);
        address = findViewById(R.id.address);
        area = findViewById(R.id.area);
        post_office = findViewById(R.id.post_office);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        pincode = findViewById(R.id.pincode);
        tvUploadSignature=findViewById(R.id.tvUploadSignature);

        father_last_name = findViewById(R.id.father_last_name);
        father_middle_name = findViewById(R.id.father_middle_name);
        father_first_name = findViewById(R.id.father_first_name);
        pan_number = findViewById(R.id.pan_number);
        til_pan_number = findViewById(R.id.til_pan_number);

        tvOptionalPDF=findViewById(R.id.tvOptionalPDF);
        tvPassport = findViewById(R.id.tvPassport);
        tvSignature = findViewById(R.id.tvSignature);

        tvAadhaarFront = findViewById(R.id.tvAadhaarFront);
        tvAadhaarBack = findViewById(R.id.tvAadhaarBack);

        // Off-screen holders for the selected file URIs
        tvUriPassport = new TextView(this);
        // Their text stays empty until a file passes the size check. third_layout_validate treats
        // empty text as "not selected", and addImage parses the text back into a Uri at upload
        // time.
        tvUriSignature = new TextView(this);
        tvUriAadhaarFront = new TextView(this);
        tvUriAadhaarBack = new TextView(this);
        tvUriOptionalPDF = new TextView(this);

        step1 = findViewById(R.id.step1);
        step2 = findViewById(R.id.step2);
        step3 = findViewById(R.id.step3);

        btnNext = findViewById(R.id.btnNext);
        btnPrevious = findViewById(R.id.btnPrevious);

        // One watcher is shared by all three name fields, so an edit to any of them rebuilds the
        // name on card and overwrites whatever was typed there by hand.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The parts are joined with single spaces before trimming, so an empty middle name
                // leaves a double space inside. For example, first "ab", middle "", last "cd"
                // becomes "ab  cd", which is stored as "AB  CD".
                String fullName = getText(firstName) + " " + getText(middleName) + " " + getText(lastName);
                nameOnCard.setText(fullName.trim().toUpperCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        firstName.addTextChangedListener(textWatcher);
        middleName.addTextChangedListener(textWatcher);
        lastName.addTextChangedListener(textWatcher);

        // Each entry pairs the value sent to the server, as "title", with the localized label
        // shown in the dropdown.
        final ArrayList<AdapterObject> genderList = new ArrayList<>();
        genderList.add(new AdapterObject("male", getResources().getString(R.string.male)));
        genderList.add(new AdapterObject("female", getResources().getString(R.string.female)));
        genderList.add(new AdapterObject("transgender", getResources().getString(R.string.other)));

        // ArrayAdapter shows each item through AdapterObject.toString, which is why that method
        // returns the label.
        ArrayAdapter<AdapterObject> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, genderList);
        txtGender.setAdapter(adapter);
        txtGender.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the id goes into the hidden tvGender. The validators and both requests read
                // tvGender, not the dropdown text, so typing into the dropdown without picking an
                // item leaves the gender unset.
                tvGender.setText(genderList.get(i).id);
            }
        });

        // Forward navigation moves only after the current step validates. On step 3 the same
        // button becomes submit and does not change currentStep.
        btnNext.setOnClickListener(view -> {
            if (currentStep == 1) {
                if(first_layout_validate()) {
                    step1.setVisibility(View.GONE);
                    step2.setVisibility(View.VISIBLE);
                    btnPrevious.setVisibility(View.VISIBLE);
                    currentStep++;
                }
            } else if (currentStep == 2) {
                if(second_layout_validate()) {
                    step2.setVisibility(View.GONE);
                    step3.setVisibility(View.VISIBLE);
                    // The label changes on entering step 3, and Previous restores it on the way
                    // back.
                    btnNext.setText(getResources().getString(R.string.submit));
                    currentStep++;
                }
            } else if (currentStep == 3) {
                // A passing step 3 still goes through submitForm, which revalidates steps 1 and 2
                // before showing the confirmation dialog.
                if(third_layout_validate()){
                    submitForm();
                }

            }
        });

        btnPrevious.setOnClickListener(view -> {
           // Previous is hidden on step 1, so only steps 2 and 3 are handled. Going back from 2
           // also hides Previous again.
           if(currentStep == 2) {
               step2.setVisibility(View.GONE);
               step1.setVisibility(View.VISIBLE);
               btnPrevious.setVisibility(View.GONE);
               btnNext.setText(getResources().getString(R.string.next));
               currentStep--;
           }else if(currentStep == 3){
               step3.setVisibility(View.GONE);
               step2.setVisibility(View.VISIBLE);
               btnNext.setText(getResources().getString(R.string.next));
               currentStep--;
           }
        });



        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date comes from a picker, so the value stored in dob always has the
                // dd/MM/yyyy form that the parsing code elsewhere expects.
                onDobClick();
            }
        });

        // Only the correction flow shows the PAN number field. For other types it stays hidden and
        // normally empty, yet it is still sent.
        if(PanType.equals("CORRECTIONPAN")) {
            til_pan_number.setVisibility(View.VISIBLE);
        }
        // The flag must be set before the request is sent, because onResponse reads it to parse
        // the states list and then starts the cities request itself.
        SERVER_REQUEST = GET_STATES;
        new ServerRequest(DomesticPanForm.this, DomesticPanForm.this, URLPaths.DOMESTIC_PAN_GET_STATES, new HashMap<>(), DomesticPanForm.this, true).execute();

    }

    /**
     * The dropdown item type: id is the machine value kept in tvGender, and name is the text shown
     * to the user.
     */
    private class AdapterObject {
        private String id;
        private String name;

        public AdapterObject(String id, String name) {
            this.id=id;
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            // ArrayAdapter and the dropdown display each item through toString, so this controls
            // the visible label.
            return this.name;
        }
    }

    /**
     * Opens the picker at the date already in the field when it parses as dd/MM/yyyy, and
     * otherwise at today's date.
     */
    private void onDobClick() {
        Calendar c = Calendar.getInstance();
        if (!dob.getText().toString().trim().equals("")) {
            Date date;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // If the text cannot be parsed, the current date is used instead, so the picker
                // still opens.
                date = sdf.parse(dob.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            c.setTime(date);
        }

        // These come from the Calendar, which holds either the parsed field date or now. The
        // trailing notes hold only in the empty-field case.
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        DatePickerDialog picker = new DatePickerDialog(DomesticPanForm.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            // The picker's month is zero-based, hence the +1. For 5 March 1990 the
                            // picker passes (1990, 2, 5), which builds "5/3/1990". Parsing and
                            // reformatting that gives the zero-padded "05/03/1990".
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date = new Date();
                        }
                        dob.setText(new SimpleDateFormat("dd/MM/yyyy").format(date));
                    }
                }, mYear, mMonth, mDay);
        // Caps the selectable date at the current moment, so no future birth date can be chosen.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    public void onSelectFileClick(View view) {
        // Reads the request code from the view's tag. The tag must be numeric, or parseInt throws.
        requestCodeClicked = Integer.parseInt(view.getTag().toString());
        // Only the optional PDF selector opens the document picker; every other code opens the
        // image-only photo picker.
        if(requestCodeClicked == RC_OPTIONAL_PDF){
            launchPdfPicker();
        }else{
            launchPhotoPicker();
        }
    }

    private void launchPhotoPicker() {
        // Restricts the system photo picker to images. Its result arrives in pickMedia.
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    private void launchPdfPicker() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE and the PDF MIME type limits the chooser to
        // PDF documents that can be opened as streams.
        Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickerIntent.setType("application/pdf");
        pdfPickerLauncher.launch(pickerIntent);
    }

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity reaches the started state. A null uri, meaning the user cancelled, is ignored.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                if (uri != null) {
                    // Reads the display name and byte size from the provider's OpenableColumns. If
                    // either column is missing, or the cursor is empty, the exception is caught
                    // below and the pick is dropped.
                    try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        cursor.moveToFirst();
                        String name = cursor.getString(nameIndex);
                        String imageUri = uri.toString();
                        long sizeInBytes = cursor.getLong(sizeIndex);
                        // Integer division rounds down. 153,700 bytes gives 150 KB and passes,
                        // while 154,624 bytes gives 151 KB and is rejected.
                        long sizeInKB = sizeInBytes / 1024;

                        // A rejected file leaves any earlier selection for the same slot in place.
                        if (sizeInKB > 150) {
                            Global.showToast(this, ToastType.ERROR, "File should be less than 150kb");
                        } else {
                            // Only the four image codes are stored. RC_OPTIONAL_PDF and any
                            // unknown tag fall through with nothing recorded.
                            switch (requestCodeClicked) {
                                case RC_PASSPORT:
                                    tvPassport.setText(name);
                                    tvUriPassport.setText(imageUri);
                                    break;
                                case RC_SIGNATURE:
                                    tvSignature.setText(name);
                                    tvUriSignature.setText(imageUri);
                                    break;
                                case RC_AADHAAR_FRONT:
                                    tvAadhaarFront.setText(name);
                                    tvUriAadhaarFront.setText(imageUri);
                                    break;
                                case RC_AADHAAR_BACK:
                                    tvAadhaarBack.setText(name);
                                    tvUriAadhaarBack.setText(imageUri);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

    ActivityResultLauncher<Intent> pdfPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled document picker returns a result other than RESULT_OK and is
                // ignored, as is a result with no data Uri.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.getData() != null) {
                        Uri pdfUri = data.getData();
                        if (pdfUri != null) {
                            try (Cursor cursor = getContentResolver().query(pdfUri, null, null, null, null)) {
                                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                                cursor.moveToFirst();
                                String name = cursor.getString(nameIndex);
                                String pdfUriString = pdfUri.toString();
                                long sizeInBytes = cursor.getLong(sizeIndex);
                                long sizeInKB = sizeInBytes / 1024;

                                // Applies the same 150 KB limit with the same rounding as the
                                // image picker.
                                if (sizeInKB > 150) {
                                    Global.showToast(this, ToastType.ERROR, "File should be less than 150kb");
                                } else {
                                    // The PDF result needs no requestCodeClicked check, since only
                                    // the optional PDF slot launches this picker.
                                    tvOptionalPDF.setText(name);
                                    tvUriOptionalPDF.setText(pdfUriString);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

    /**
     * Performs one submission. The constructor opens a non-cancelable progress dialog straight
     * away, so an instance should be created only when execute is called right after. Both the
     * success listener and the error listener close that dialog.
     */
    private class PostRequest {
        Dialog pd;

        public PostRequest() {
            showProgressDialog();
        }


        private void showProgressDialog() {
            // The dialog is built once per PostRequest. Its transparent window background lets the
            // custom progress layout set the look.
            if (pd == null) {
                pd = new Dialog(DomesticPanForm.this);
                pd.setContentView(R.layout.progress_dialog);
                pd.setCancelable(false);
                pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            pd.show();
        }

        private void dismissProgressDialog() {
            // Dismisses only a dialog that is still showing. Any exception from dismiss is printed
            // rather than rethrown into the response callback.
            if (pd != null && pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds a multipart POST whose text fields come from getParameters and whose file parts
         * come from getByteData, then adds it to the shared Volley queue.
         */
        public void execute() {
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                    URLPaths.DOMESTIC_PAN_URL, new com.android.volley.Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    dismissProgressDialog();
                    // The body is turned into a String with the platform default charset and then
                    // decrypted. A null result means the response could not be decrypted.
                    String result = new String(response.data);
                    String responseCode = Global.decrypt(result);
                    if (responseCode != null) {
                        // Known response codes are compared as strings. Any other decrypted text
                        // is treated as a JSON object with "status" and "message".
                        if (responseCode.equals(ResponseCodes.INVALID_API_KEY.toString()) || responseCode.equals(ResponseCodes.INVALID_HASH.toString())) {
                            Global.showToast(DomesticPanForm.this, ToastType.WARNING, getResources().getString(R.string.invalid_request));
                        } else if (responseCode.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                            Global.showToast(DomesticPanForm.this, ToastType.WARNING, getResources().getString(R.string.something_went_wrong));
                        } else if (responseCode.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                            // On session timeout EnterPIN is opened on top without finishing this
                            // form, so the entered data is still there when the user comes back.
                            Intent intent = new Intent(DomesticPanForm.this, EnterPIN.class);
                            startActivity(intent);
                        } else if (responseCode.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                            Global.showToast(DomesticPanForm.this, ToastType.WARNING, getResources().getString(R.string.invalid_password));
                            Global.logout(DomesticPanForm.this);
                        } else if (responseCode.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
                            Global.showToast(DomesticPanForm.this, ToastType.WARNING, getResources().getString(R.string.your_account_has_been_deactivated));
                            Global.logout(DomesticPanForm.this);
                        } else if (responseCode.equals(ResponseCodes.LOGOUT.toString())) {
                            Global.logout(DomesticPanForm.this);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(responseCode);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                // Only status "1" counts as success and closes the form. Any other
                                // status shows the server message and keeps the form open for
                                // changes.
                                if (status.equals("1")) {
                                    Global.showToast(DomesticPanForm.this, ToastType.SUCCESS, message);
                                    finish();
                                } else {
                                    Global.showToast(DomesticPanForm.this, ToastType.WARNING, message);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Global.showToast(DomesticPanForm.this, ToastType.WARNING, getResources().getString(R.string.no_response));
                            }
                        }
                    } else {
                        // The URL and the raw undecrypted body are logged before the exception is
                        // recorded, so the crash report shows what could not be decrypted.
                        FirebaseCrashlytics.getInstance().log(URLPaths.DOMESTIC_PAN_URL);
                        FirebaseCrashlytics.getInstance().log(result);
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
                        // Both buttons only dismiss the dialog. The form stays open, so the user
                        // can retry the submission.
                        BottomSheetMaterialDialog mDialog = new BottomSheetMaterialDialog.Builder(DomesticPanForm.this)
                                .setTitle(getResources().getString(R.string.error))
                                .setMessage(getResources().getString(R.string.error_msg))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                                    @Override
                                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                    @Override
                                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .build();
                        mDialog.show();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    // Network errors, timeouts and HTTP error statuses are reported through the
                    // shared ErrorMessage helper, tagged with the submit URL.
                    ErrorMessage.displayErrorMessage(DomesticPanForm.this, error, URLPaths.DOMESTIC_PAN_URL);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return getParameters();
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // Five parts are attempted under the keys the server expects. Each is added
                    // only if its URI can be read, so an unselected optional PDF normally adds
                    // nothing.
                    Map<String, DataPart> dataParts = new HashMap<>();
                    addImage(dataParts, "Photo", tvUriPassport);
                    addImage(dataParts, "sign", tvUriSignature);
                    addImage(dataParts, "AdhaarFront", tvUriAadhaarFront);
                    addImage(dataParts, "AdhaarBack", tvUriAadhaarBack);
                    addImage(dataParts, "fuploadpdf", tvUriOptionalPDF);
                    return dataParts;
                }

                private void addImage(Map<String, DataPart> dataParts, String key, TextView tvUriImage) {
                    // Uri.parse returns a Uri even for empty text, so whether an empty slot is
                    // skipped depends on the three Global lookups below returning null.
                    Uri imageUri = Uri.parse(tvUriImage.getText().toString().trim());
                    if (imageUri != null) {
                        byte[] imageData = Global.getByteArrayFromUri(DomesticPanForm.this, imageUri);
                        String mimeType = Global.getMimeTypeFromUri(DomesticPanForm.this, imageUri);
                        String extension = Global.getExtensionFromUri(DomesticPanForm.this, imageUri);
                        if (imageData != null && mimeType != null && extension != null) {
                            // The uploaded file name is the key, an underscore, the current
                            // millisecond time and the extension, for example "sign_<millis>.png".
                            // This keeps names distinct between submissions.
                            dataParts.put(key, new DataPart(key + "_" + System.currentTimeMillis() + "." + extension, imageData, mimeType));
                        }
                    }
                }
            };
            RequestQueue requestQueue = VolleySingleton.getInstance(DomesticPanForm.this.getApplicationContext()).getRequestQueue();
            // Allows a 60 second timeout with zero retries, so a slow multipart upload is never
            // sent a second time by Volley.
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(volleyMultipartRequest);
        }

        private HashMap<String, String> getParameters() {
            // All fields go into one JSON object. Its string form is encrypted into "data" and
            // separately hashed into "hash", so both params come from the same text.
            HashMap<String, String> params = new HashMap<>();
            JSONObject data = new JSONObject();
            try {
                // The operator code is the only field that changes between correction and new
                // applications; PanNumber is sent in both cases.
                if(PanType.equals("CORRECTIONPAN"))
                    data.put("operator_code", "DP_PAN_CORRECTION");
                else
                    data.put("operator_code", "DP_NEW_PAN");

                // "title" carries the gender id stored from the dropdown ("male", "female" or
                // "transgender"), not the visible label.
                data.put("title", tvGender.getText().toString().trim());
                data.put("fname", firstName.getText().toString().trim());
                data.put("mname", middleName.getText().toString().trim());
                data.put("lname", lastName.getText().toString().trim());
                data.put("ffname", father_first_name.getText().toString().trim());
                data.put("fmname", father_middle_name.getText().toString().trim());
                data.put("flname", father_last_name.getText().toString().trim());
                data.put("name_on_card", nameOnCard.getText().toString().trim());
                String formattedDate = "";
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    // Converts the picker's dd/MM/yyyy to yyyy-MM-dd, for example "05/03/1990" to
                    // "1990-03-05". If parsing fails, an empty string is sent.
                    formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(sdf.parse(dob.getText().toString().trim()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                data.put("dob", formattedDate);
                data.put("mobile", contact.getText().toString().trim());
                data.put("email", email.getText().toString().trim());
                data.put("AdhaarNumber", aadhaar.getText().toString().trim());
                data.put("guardianname", father_husband_name.getText().toString().trim());
                data.put("address", address.getText().toString().trim());
                data.put("village", area.getText().toString().trim());
                data.put("post", post_office.getText().toString().trim());
                data.put("city", city.getText().toString().trim());
                data.put("state", state.getText().toString().trim());
                data.put("pincode", pincode.getText().toString().trim());
                data.put("PanNumber", pan_number.getText().toString().trim());

                // These credentials and tokens are added to every submission along with the form
                // fields, so they are covered by the same encryption and hash.
                data.put("securityToken", BuildConfig.API_KEY);
                data.put("comman_token", Global.TOKEN);
                data.put("customer_id", Global.CUSTOMER_ID);
                data.put("firebase_token", Global.FIREBASE_TOKEN);
                String pass = "";
                // The stored password is taken from "google_login_pref" under "pass" if that key
                // exists, otherwise from "login_pref" under "password", and is decrypted in each
                // case. If neither key exists, an empty string is sent.
                SharedPreferences sharedPreferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
                if (sharedPreferences.contains("pass"))
                    pass = Global.decrypt(sharedPreferences.getString("pass", ""));
                else {
                    SharedPreferences loginPref = getSharedPreferences("login_pref", MODE_PRIVATE);
                    if (loginPref.contains("password"))
                        pass = Global.decrypt(loginPref.getString("password", ""));
                }
                data.put("password", pass);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String encryptedData = Global.encrypt(data.toString());
            String hashData = PKDF2Hashing.generateHash(data.toString());
            params.put("data", encryptedData);
            params.put("hash", hashData);
            return params;
        }
    }

    private void submitForm() {
        // Runs all three validators again, in order, so a submission never goes out while an
        // earlier step fails. The first failure shows its message and no dialog appears.
        if (first_layout_validate() && second_layout_validate() && third_layout_validate()) {
            // Uses the action bar title, set from PanType in onCreate, as the confirmation
            // heading.
            String title = getSupportActionBar().getTitle().toString();
            BottomSheetMaterialDialog mDialog = new BottomSheetMaterialDialog.Builder(DomesticPanForm.this)
                    .setTitle(title)
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_proceed))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // The request, and with it the progress dialog, is created only after
                            // the user confirms.
                            new PostRequest().execute();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build();
            mDialog.show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks step 1 in screen order and stops at the first failure. Text fields get an error and
     * focus; the date and gender, which are set by pickers, get a toast instead. Reaching the end
     * means every check passed.
     */
    private boolean first_layout_validate(){
        boolean valid = true;

        // Both PAN checks apply only in correction mode: first that the number is present, then
        // that Global.validatePanNumber accepts it.
        if(PanType.equals("CORRECTIONPAN") && pan_number.getText().toString().trim().equals("")) {
            pan_number.setError(getResources().getString(R.string.please_enter_pan_number));
            pan_number.requestFocus();
            return false;
        }

        if(PanType.equals("CORRECTIONPAN") && !Global.validatePanNumber(pan_number.getText().toString().trim())) {
            pan_number.setError(getResources().getString(R.string.please_enter_valid_pan_number));
            pan_number.requestFocus();
            return false;
        }

        if (firstName.getText().toString().trim().equals("")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            firstName.requestFocus();
            return false;
        }

        if (lastName.getText().toString().trim().equals("")) {
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            lastName.requestFocus();
            return false;
        }

        if (nameOnCard.getText().toString().trim().equals("")) {
            nameOnCard.setError(getResources().getString(R.string.please_enter_name_on_card));
            nameOnCard.requestFocus();
            return false;
        }

        if (dob.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_dob));
            return false;
        }

        if (tvGender.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_gender));
            return false;
        }

        if (contact.getText().toString().trim().equals("")) {
            contact.setError(getResources().getString(R.string.please_enter_mobile_number));
            contact.requestFocus();
            return false;
        } else if (contact.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(contact.getText().toString().trim())) {
            contact.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            contact.requestFocus();
            return false;
        }

        if (email.getText().toString().trim().equals("")) {
            email.setError(getResources().getString(R.string.please_enter_email_id));
            email.requestFocus();
            return false;
        } else if (!email.getText().toString().trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            email.setError(getResources().getString(R.string.please_enter_valid_email_id));
            email.requestFocus();
            return false;
        }

        if (aadhaar.getText().toString().trim().equals("")) {
            aadhaar.setError(getResources().getString(R.string.please_enter_aadhar_number));
            aadhaar.requestFocus();
            return false;
        } else if (aadhaar.getText().toString().trim().length() != 12) {
            aadhaar.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
            return false;
        }
        return valid;
    }

    /**
     * Validates step 2 in field order and returns false at the first failure, showing the error on
     * that field.
     */
    private boolean second_layout_validate(){
        boolean valid = true;
        if (father_first_name.getText().toString().trim().equals("")) {
            father_first_name.setError(getResources().getString(R.string.please_enter_father_first_name));
            father_first_name.requestFocus();
            return false;
        }

        if (father_last_name.getText().toString().trim().equals("")) {
            father_last_name.setError(getResources().getString(R.string.please_enter_father_last_name));
            father_last_name.requestFocus();
            return false;
        }

        if (father_husband_name.getText().toString().trim().equals("")) {
            father_husband_name.setError(getResources().getString(R.string.please_enter_father_or_husband_name));
            father_husband_name.requestFocus();
            return false;
        }


        if (address.getText().toString().trim().equals("")) {
            address.setError(getResources().getString(R.string.please_enter_address));
            address.requestFocus();
            return false;
        }

        if (area.getText().toString().trim().equals("")) {
            area.setError(getResources().getString(R.string.please_enter_area));
            area.requestFocus();
            return false;
        }


        if (post_office.getText().toString().trim().equals("")) {
            post_office.setError(getResources().getString(R.string.please_enter_post_office));
            post_office.requestFocus();
            return false;
        }

        if (city.getText().toString().trim().equals("")) {
            city.setError(getResources().getString(R.string.please_enter_taluka_or_city));
            city.requestFocus();
            return false;
        }

        if (state.getText().toString().trim().equals("")) {
            state.setError(getResources().getString(R.string.please_enter_state));
            state.requestFocus();
            return false;
        }

        if (pincode.getText().toString().trim().equals("")) {
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            pincode.requestFocus();
            return false;
        }

        // Trimmed copies are compared, so leading or trailing spaces do not make two equal values
        // count as different.
        String addressStr = address.getText().toString().trim();
        String areaStr = area.getText().toString().trim();
        String postOfficeStr = post_office.getText().toString().trim();

        // The three address lines must be pairwise different. The comparison is case-sensitive, so
        // "Main Road" and "main road" count as different and pass.
        if (addressStr.equals(areaStr) || addressStr.equals(postOfficeStr) || areaStr.equals(postOfficeStr)) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.address_area_and_post_office_must_be_different));
            return false;
        }

        return valid;
    }

    /**
     * Only the photo, signature and both Aadhaar images are required. The optional PDF is never
     * checked.
     */
    private boolean third_layout_validate(){
        boolean valid = true;
        if(tvUriPassport.getText().toString().trim().equals("")){
            Global.showToast(this,ToastType.WARNING,getResources().getString(R.string.please_select_passport_photo));
            return false;
        }
        if(tvUriSignature.getText().toString().trim().equals("")){
            Global.showToast(this,ToastType.WARNING,getResources().getString(R.string.please_select_signature));
            return false;
        }
        if(tvUriAadhaarFront.getText().toString().trim().equals("")){
            Global.showToast(this,ToastType.WARNING,getResources().getString(R.string.please_select_aadhaar_front));
            return false;
        }
        if(tvUriAadhaarBack.getText().toString().trim().equals("")){
            Global.showToast(this,ToastType.WARNING,getResources().getString(R.string.please_select_aadhaar_back));
            return false;
        }
        return valid;
    }

    private String getText(TextInputEditText et) {
        // Returns an empty string instead of null so the name joining in the watcher never fails
        // on a field with no Editable.
        return et.getText() != null ? et.getText().toString() : "";
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored for every request type. A failed states lookup therefore never
        // triggers the cities lookup.
        if (!isError) {
            // States arrive as a plain JSON array of strings. If parsing fails partway, the
            // entries read so far are still set as the dropdown list.
            if (SERVER_REQUEST.compareTo(GET_STATES) == 0) {
                ArrayList<String> states = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        states.add(jsonArray.get(i).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(DomesticPanForm.this, android.R.layout.simple_spinner_item, states);
                state.setAdapter(adapter);
                // The cities lookup starts only after the states reply is handled, which keeps the
                // single SERVER_REQUEST flag from being overwritten while states are still
                // pending.
                SERVER_REQUEST = GET_CITIES;
                new ServerRequest(DomesticPanForm.this, DomesticPanForm.this, URLPaths.DOMESTIC_PAN_GET_CITIES, new HashMap<>(), DomesticPanForm.this, true).execute();
            } else if(SERVER_REQUEST.compareTo(GET_CITIES) == 0){
                ArrayList<String> cities = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Cities arrive as objects, and only "city_name" is kept. The list is not
                        // filtered by the chosen state.
                        JSONObject j = jsonArray.getJSONObject(i);
                        cities.add(j.getString("city_name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(DomesticPanForm.this, android.R.layout.simple_spinner_item, cities);
                city.setAdapter(adapter);
            } else if(SERVER_REQUEST.compareTo(CHECK_PAN) == 0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    AlertDialog.Builder builder = new AlertDialog.Builder(DomesticPanForm.this);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a smaller pre-check than the full submission. Each value is encrypted on its own and
     * no hash is added, unlike PostRequest, which encrypts one JSON object.
     */
    public void onCheckBeforeApplyClick(View view) {
        if(checkInput()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("AdhaarNumber", Global.encrypt(aadhaar.getText().toString().trim()));
            String formattedDate = "";
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // Uses the same dd/MM/yyyy to yyyy-MM-dd conversion as the submission. A parse
                // failure sends the encryption of an empty string.
                formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(sdf.parse(dob.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put("dob", Global.encrypt(formattedDate));
            params.put("title", Global.encrypt(tvGender.getText().toString().trim()));
            params.put("fname", Global.encrypt(firstName.getText().toString().trim()));
            params.put("PanNumber", Global.encrypt(pan_number.getText().toString().trim()));
            SERVER_REQUEST = CHECK_PAN;
            new ServerRequest(DomesticPanForm.this, DomesticPanForm.this, URLPaths.DOMESTIC_PAN_CHECK, params, DomesticPanForm.this, true).execute();
        }
    }

    /**
     * Validates only the fields the pre-check sends, in step 1 order, as one else-if chain. The
     * result becomes true only when every branch is passed.
     */
    private Boolean checkInput(){
        boolean valid = false;

        if (PanType.equals("CORRECTIONPAN") && pan_number.getText().toString().trim().equals("")) {
            pan_number.setError(getResources().getString(R.string.please_enter_pan_number));
            pan_number.requestFocus();
        } else if (PanType.equals("CORRECTIONPAN") && !Global.validatePanNumber(pan_number.getText().toString().trim())) {
            pan_number.setError(getResources().getString(R.string.please_enter_valid_pan_number));
            pan_number.requestFocus();
        } else if (firstName.getText().toString().trim().equals("")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            firstName.requestFocus();
        } else if (dob.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_dob));
        } else if (tvGender.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_gender));
        } else if (aadhaar.getText().toString().trim().equals("")) {
            aadhaar.setError(getResources().getString(R.string.please_enter_aadhar_number));
            aadhaar.requestFocus();
        } else if (aadhaar.getText().toString().trim().length() != 12) {
            aadhaar.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
        } else {
            valid = true;
        }
        return valid;
    }
}
