/*
 * Drives the PAN application form through Robolectric against a local backend that is started
 * before and stopped after every test. Helpers open the form and wait until its state and city
 * suggestions have loaded, fill the step 1 and step 2 fields, answer the step 3 file pickers with
 * generated files, and confirm the submission. Tests then check the field shown for each PAN type,
 * the toast that the backend's reply produces, the checks each step makes before moving on, and
 * the file size limit. One activity holds all steps, so each Next click acts on whichever step is
 * currently shown.
 */
package com.fennotro.home.domestic_pan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.fennotro.AppHarness;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.backend.BackendServer;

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
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DomesticPanFormTest {

    /**
     * Starting and stopping around every test gives each test a backend whose lifetime is its own.
     */
    @Before
    public void startBackend() throws Exception {
        AppHarness.start(ApplicationProvider.getApplicationContext());
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /**
     * The form is built through setup(), so it is created, started and resumed before the wait for
     * its lists begins.
     */
    private static DomesticPanForm open(Intent intent) throws Exception {
        return loaded(Robolectric.buildActivity(DomesticPanForm.class, intent).setup());
    }

    /** The form as DomesticPanMenu opens it, once states and cities have arrived. */
    private static DomesticPanForm loaded(ActivityController<DomesticPanForm> screen) throws Exception {
        DomesticPanForm form = screen.get();
        AutoCompleteTextView city = form.findViewById(R.id.city);
        // The wait depends on the city list alone, up to the limit of AppHarness.await. Once the 7
        // cities are there, the state list is expected to be complete too, with its 3 entries.
        assertTrue(AppHarness.await(() -> city.getAdapter() != null && city.getAdapter().getCount() == 7));
        assertEquals(3, ((AutoCompleteTextView) form.findViewById(R.id.state)).getAdapter().getCount());
        return form;
    }

    private static DomesticPanForm open(String panType) throws Exception {
        return open(new Intent().putExtra("PanType", panType));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void fillStep1(DomesticPanForm form) {
        type(form, R.id.pan_number, "ABCPV1234K");
        type(form, R.id.first_name, "Ravi");
        type(form, R.id.middle_name, "Kumar");
        type(form, R.id.last_name, "Verma");
        form.findViewById(R.id.dob).performClick();
        // The dob click opens a date picker, which is taken here as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 3 means April and the chosen date is 12 April
        // 1990.
        picker.updateDate(1990, 3, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs the click's queued callbacks, so the chosen date reaches the form before the
        // next fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView gender = form.findViewById(R.id.txtGender);
        // What tapping the first entry of the drop-down does.
        gender.setText(gender.getAdapter().getItem(0).toString(), false);
        // Setting the text alone leaves the form without a chosen gender, as the recreated-form
        // test shows. That is why the listener is also called with position 0, the way a tap on
        // the first entry would.
        gender.getOnItemClickListener().onItemClick(null, null, 0, 0);
        type(form, R.id.contact, "9876543210");
        type(form, R.id.email, "ravi@example.com");
        type(form, R.id.aadhaar, "987654321098");
    }

    /**
     * Address, area and post office all differ here; the validation test breaks that by reusing
     * the area as the post office.
     */
    private static void fillStep2(DomesticPanForm form) {
        type(form, R.id.father_first_name, "Mohan");
        type(form, R.id.father_last_name, "Verma");
        type(form, R.id.father_husband_name, "Mohan Verma");
        type(form, R.id.address, "12 Station Road");
        type(form, R.id.area, "Kankarbagh");
        type(form, R.id.post_office, "Patna GPO");
        type(form, R.id.city, "Patna");
        type(form, R.id.state, "Bihar");
        type(form, R.id.pincode, "800020");
    }

    /** Taps an upload row and answers the picker it opens with a file of the given size. */
    private static void pick(DomesticPanForm form, int tag, String name, int size) throws Exception {
        // The files are zero-filled and sized to the byte, so a test decides exactly which side of
        // the size limit each one falls on.
        File file = new File(form.getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[size]);
        // The authority has to match the app's FileProvider, which yields a content URI of the
        // kind a real picker returns.
        Uri uri = FileProvider.getUriForFile(form, "com.fennotro.fileprovider", file);
        // Upload rows are found by tag, the row number as a string from 101 to 105. The captured
        // request is then answered with RESULT_OK and the file's URI.
        form.findViewById(android.R.id.content).findViewWithTag(String.valueOf(tag)).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // settle(50) gives the form time to read and check the file before the caller looks at the
        // label or the toast.
        AppHarness.settle(50);
    }

    private static View viewWithText(View view, String text) {
        // This is a depth-first search that checks a view before its children and returns the
        // first exact text match. It returns null when no view matches, so a caller that clicks
        // the result fails with a NullPointerException if the text is absent.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Fills the three steps, confirms the submission and waits for the backend's reply. */
    private static void fillAndSubmit(DomesticPanForm form) throws Exception {
        fillStep1(form);
        form.findViewById(R.id.btnNext).performClick();
        fillStep2(form);
        form.findViewById(R.id.btnNext).performClick();
        pick(form, 101, "photo.jpg", 20000);
        pick(form, 102, "sign.jpg", 8000);
        pick(form, 103, "front.png", 30000);
        pick(form, 104, "back.png", 30000);
        pick(form, 105, "proof.pdf", 50000);
        assertEquals("photo.jpg", ((TextView) form.findViewById(R.id.tvPassport)).getText().toString());
        form.findViewById(R.id.btnNext).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        viewWithText(confirm.getWindow().getDecorView(), "Yes").performClick();
        // Confirming ends with the form finishing, so this wait lasts until the backend's reply
        // has been handled; the toast checks follow on from it.
        assertTrue(AppHarness.await(form::isFinishing));
    }

    @Test
    public void panCorrectionFromTheHomeTileIsCheckedAndSubmitted() throws Exception {
        // Once the glOthers grid holds its four tiles, the fourth one opens the PAN menu. The test
        // follows each started intent by hand, from the home screen to the menu to the form.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridLayout others = home.findViewById(R.id.glOthers);
        assertTrue(AppHarness.await(() -> others.getChildCount() == 4));
        others.getChildAt(3).performClick();
        Intent menuIntent = shadowOf(home).getNextStartedActivity();
        DomesticPanMenu menu = Robolectric.buildActivity(DomesticPanMenu.class, menuIntent).setup().get();
        menu.findViewById(R.id.btnCorrectionPan).performClick();
        Intent formIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals("CORRECTIONPAN", formIntent.getStringExtra("PanType"));
        DomesticPanForm form = open(formIntent);
        assertEquals(View.VISIBLE, form.findViewById(R.id.til_pan_number).getVisibility());

        fillStep1(form);
        viewWithText(form.getWindow().getDecorView(), "Check before apply").performClick();
        // DatePickerDialog is itself an AlertDialog, and the date picker from step 1 is still the
        // latest dialog. The wait therefore leaves it out, so that it catches the dialog holding
        // the check result.
        assertTrue(AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof DatePickerDialog)));
        // The reply repeats the typed PAN and gives the holder's name in capitals; the neutral
        // button closes it before the form is filled and sent.
        assertEquals("PAN ABCPV1234K belongs to RAVI KUMAR VERMA. A correction can be applied for.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // fillAndSubmit types step 1 again with the same values before moving through the steps.
        fillAndSubmit(form);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().matches("PAN correction application DP\\d+ submitted for RAVI KUMAR VERMA with 5 files"));
    }

    @Test
    public void newPanIsSubmittedWithoutAPanNumber() throws Exception {
        DomesticPanForm form = open("NEWPAN");
        // For a new PAN the number field is hidden, yet fillStep1 still types a number into it.
        assertEquals(View.GONE, form.findViewById(R.id.til_pan_number).getVisibility());
        fillAndSubmit(form);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().matches("New PAN application DP\\d+ submitted for RAVI KUMAR VERMA with 5 files"));
    }

    @Test
    public void eachStepRefusesAMissingOrClashingFieldAndStaysPut() throws Exception {
        // The controller is kept so that the same activity can be recreated below.
        ActivityController<DomesticPanForm> screen = Robolectric.buildActivity(DomesticPanForm.class, new Intent().putExtra("PanType", "NEWPAN")).setup();
        fillStep1(loaded(screen));
        // Recreated (the phone turned), the form still shows the gender but no longer holds the one picked.
        DomesticPanForm form = loaded(screen.recreate());
        assertEquals("Male", ((TextView) form.findViewById(R.id.txtGender)).getText().toString());
        // After recreation, Next stops at the gender check even though the field shows "Male", and
        // step 2 stays hidden.
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.step2).getVisibility());

        // Filling step 1 again picks the gender, so only the blanked last name now fails. It is
        // reported as an error on that field rather than as a toast.
        fillStep1(form);
        type(form, R.id.last_name, "");
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter last name", String.valueOf(((TextView) form.findViewById(R.id.last_name)).getError()));
        assertEquals(View.GONE, form.findViewById(R.id.step2).getVisibility());

        type(form, R.id.last_name, "Verma");
        form.findViewById(R.id.btnNext).performClick();
        fillStep2(form);
        // Setting the post office equal to the area makes two of the three address lines clash.
        type(form, R.id.post_office, "Kankarbagh");
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("Address, area and post office must be different", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.step3).getVisibility());

        type(form, R.id.post_office, "Patna GPO");
        form.findViewById(R.id.btnNext).performClick();
        // There are two clicks here: the first leaves step 2, and the second tries to leave step 3
        // with no files. The passport photo is the file the form names as missing.
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select passport photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesOver150KbAreRefused() throws Exception {
        DomesticPanForm form = open("NEWPAN");
        TextView passport = form.findViewById(R.id.tvPassport);
        String before = passport.getText().toString();
        // 151 × 1024 = 154,624 bytes is refused with a toast, and the label keeps its earlier
        // text. One byte fewer, 154,623, is accepted, which fixes the boundary exactly.
        pick(form, 101, "big.jpg", 151 * 1024);
        assertEquals("File should be less than 150kb", ShadowToast.getTextOfLatestToast());
        assertEquals(before, passport.getText().toString());
        pick(form, 101, "edge.jpg", 151 * 1024 - 1);
        assertEquals("edge.jpg", passport.getText().toString());
        // The document row, tag 105, is refused at 200 × 1024 = 204,800 bytes with the same
        // message.
        pick(form, 105, "big.pdf", 200 * 1024);
        assertEquals("File should be less than 150kb", ShadowToast.getTextOfLatestToast());
    }
}
