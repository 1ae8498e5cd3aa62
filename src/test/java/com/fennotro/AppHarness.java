/*
 * Test helpers that prepare each Robolectric test and drive the main looper on wall-clock time.
 * start must run before any activity is built. It starts the backend, installs the keystore
 * provider, empties FileProvider's static root cache and stores the PIN preference. await and
 * settle both idle the main looper in rounds separated by 20 ms sleeps, so work posted from other
 * threads can arrive between rounds. screen walks the decor view of an activity and of the newest
 * showing dialog through dump and idName, and renders visible text, ids and images as an indented
 * outline.
 */
package com.fennotro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.backend.BackendServer;
import com.fennotro.data.PreferencesKeys;

import host.keystore.AndroidKeyStoreProvider;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the backend stand-in: starts it, waits for replies, prints the screen. */
public final class AppHarness {
    public static final String LOGIN_PIN = "4321";

    private AppHarness() { }

    /** Starts a fresh backend and stores the login PIN the app keeps after sign-in. */
    public static void start(Context context) throws Exception {
        BackendServer.start();
        AndroidKeyStoreProvider.install();
        // FileProvider keeps each authority's roots in a static cache; every test has new app directories.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Set back to true on every start, so a value left by an earlier test in the same process
        // does not carry over; CheckoutFromApp turns it off straight after.
        HomeActivity.showAlertImage = true;
        // commit writes synchronously, so the PIN is stored before the first activity is built.
        context.getSharedPreferences(PreferencesKeys.LOGIN_PIN_PREF, Context.MODE_PRIVATE).edit()
                .putString(PreferencesKeys.LOGIN_PIN, LOGIN_PIN).commit();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock, not the looper clock. A condition that is already
        // true returns after one idle, and false means 20 s passed without it ever holding.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle runs only the tasks already due on the main looper; the sleep below lets
            // background threads post more before the next round.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for about ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        // Unlike await there is no early exit, and ms of zero or less runs no round at all.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * True only for a BitmapDrawable that holds a bitmap; a vector or colour drawable, or an
     * ImageView with no drawable, gives false.
     */
    public static boolean hasBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /** Text of the visible views of the activity and of the dialog on top, one per line. */
    public static String screen(Activity activity) {
        // The title line comes first, then the activity's tree. The dialog section is added only
        // for the newest dialog and only while it shows, so a dismissed dialog leaves no trace.
        StringBuilder sb = new StringBuilder("== " + activity.getTitle() + " ==\n");
        dump(activity.getWindow().getDecorView(), sb, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("== dialog ==\n");
            dump(dialog.getWindow().getDecorView(), sb, "");
        }
        return sb.toString();
    }

    private static void dump(View view, StringBuilder sb, String indent) {
        // An invisible or gone view is dropped together with its whole subtree, because children
        // are visited only further down.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up. A missing id gives the empty string, and that empty
        // string later decides whether a group gets a heading and indentation.
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? idName(view) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Tabs become spaces and the id follows the text; for example, a TextView showing Pay
            // with id btnPay prints as Pay  #btnPay.
            sb.append(indent).append(((TextView) view).getText().toString().replace("\t", " ")).append(id).append('\n');
        } else if (view instanceof ImageView && !id.isEmpty()) {
            Drawable d = ((ImageView) view).getDrawable();
            // Images without a resolvable id are left out. A bitmap prints its intrinsic size, as
            // in [image  #ivLogo 48x48]; another drawable prints icon, and no drawable prints
            // empty.
            sb.append(indent).append("[image").append(id)
                    .append(hasBitmap((ImageView) view) ? " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() : d != null ? " icon" : " empty")
                    .append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only a group with a named id indents its children two spaces and gets a heading
            // line. Unnamed wrappers pass the current indent through, so deep layouts stay shallow
            // in the output.
            String inner = id.isEmpty() ? indent : indent + "  ";
            // A TextView that is also a group already printed its id next to its text, so it gets
            // no separate heading.
            if (!id.isEmpty() && !(view instanceof TextView)) sb.append(indent).append(id.trim()).append('\n');
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), sb, inner);
        }
    }

    private static String idName(View view) {
        try {
            String name = view.getResources().getResourceEntryName(view.getId());
            // These framework container ids would add headings to every screen, so they map to the
            // empty string and are treated like unnamed views.
            return name.equals("content") || name.startsWith("action_bar") || name.equals("decor_content_parent") ? "" : "  #" + name;
        } catch (Exception e) {
            return "";
        }
    }
}
