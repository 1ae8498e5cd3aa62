/*
 * Drives the app from a cold start to an open checkout screen, then offers helpers that act on the
 * checkout's views. The init block runs in a fixed order: harness start, backend data hook, home
 * activity, the Add Money dialog and its list item, the amount dialog, and then the merchant hook.
 * After the hook, a fresh CheckoutActivity is built from the intent the app started. Later helpers
 * combine waiting, finding, clicking and looper idling, and some move the clocks ahead because
 * rows ignore quick repeat taps. stop must run after each test to shut the backend down.
 */
package com.fennotro

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fennotro.backend.BackendServer
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import host.keystore.AndroidKeyStoreProvider
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The checkout as the user reaches it: the app's home screen, Add Money, the payment gateway entry
 * and an amount. Then taps and typing on the checkout's own views.
 */
class CheckoutFromApp @JvmOverloads constructor(
    amount: String,
    backend: (JSONObject) -> Unit = {},
    merchant: (PayUbizApiLayer) -> Unit = {},
    firstScreen: Int = com.payu.ui.R.id.rvOtherOptions,
) {
    val home: HomeActivity
    val checkout: CheckoutActivity

    /**
     * [backend] may change the backend stand-in's data before the app starts; [merchant] may
     * change what the app hands to the checkout before it opens (modes the app's gateway flags
     * never enforce). [firstScreen] is a view of the screen the checkout opens on: the options
     * list, or the one option's own screen when the merchant enforces a single option.
     */
    init {
        AppHarness.start(ApplicationProvider.getApplicationContext())
        // The alert image is the dashboard's; shown late, it would cover the menus looked for here.
        HomeActivity.showAlertImage = false
        // Reads the private static data object by reflection and hands it to the hook, so any
        // edits are in place before the home activity is built.
        backend(BackendServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(null) as JSONObject)
        AndroidKeyStoreProvider.install()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // This await is the member below, so a timeout fails the test at this step instead of
        // letting it go on.
        await { home.findViewById<GridLayout>(R.id.glOthers).childCount > 0 }
        home.findViewById<View>(R.id.cvAddMoney).performClick()
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Read again because the item click leaves the amount dialog as the latest dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // editText searches the dialog's decor view depth-first and returns the first field it
        // finds.
        editText(dialog.window!!.decorView)!!.setText(amount)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Robolectric only records the started intent, so the test builds the checkout from it
        // below.
        await { shadowOf(home).peekNextStartedActivityForResult() != null }
        val started = shadowOf(home).nextStartedActivityForResult
        // The hook runs after the app has set up the shared API layer and before the checkout is
        // built from it, so the checkout sees the hook's changes.
        merchant(SdkUiInitializer.apiLayer as PayUbizApiLayer)
        checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started.intent).setup().get()
        // A RecyclerView counts as ready only once it has bound rows. Any other view is ready as
        // soon as it exists, such as the IFSC field of a single enforced option.
        await { checkout.findViewById<View>(firstScreen)?.let { it !is RecyclerView || it.childCount > 0 } == true }
    }

    fun stop() = BackendServer.stop()

    // Wraps the 20 s harness wait in an assertion, so a condition that never holds fails the test
    // at that call.
    fun await(condition: () -> Boolean) = assertTrue(AppHarness.await { condition() })

    fun list(id: Int): RecyclerView? = checkout.findViewById(id)

    /** The open bottom sheet's view, if any. */
    fun sheet(): View? =
        (checkout.supportFragmentManager.findFragmentByTag("bottomSheetFragment") as? RoundedCornerBottomSheet)?.view

    /** Taps the row of the list whose name text contains the label; rows ignore taps within a second of the last. */
    fun tapRow(listId: Int, label: String, nameId: Int = com.payu.ui.R.id.tvPaymentOptionName, clickId: Int = com.payu.ui.R.id.clOtherOption) {
        await { row(listId, label, nameId) != null }
        // Moves the looper clock two seconds ahead, so the one-second tap guard measured on that
        // clock has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The row is looked up again after idling, as the list may have rebound its children.
        row(listId, label, nameId)!!.findViewById<View>(clickId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps a view of the checkout; rows and header ignore taps within a second of the last (clock and wall time). */
    fun tap(view: View) {
        // settle first lets over a second of real time pass for a guard that reads the wall clock,
        // then idleFor moves the looper clock for a guard that reads that one.
        AppHarness.settle(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun row(listId: Int, label: String, nameId: Int = com.payu.ui.R.id.tvPaymentOptionName): View? {
        val list = list(listId) ?: return null
        // Only attached children are searched, so a row outside the laid-out range is not found.
        // The match is case-insensitive containment, so the first row whose name holds the label
        // wins.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(nameId)?.text?.contains(label, true) == true }
    }

    fun type(id: Int, text: String) {
        // setText runs the field's watchers at once; the idle then runs what they posted, such as
        // validation.
        checkout.findViewById<EditText>(id).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun screen(): String = AppHarness.screen(checkout)

    companion object {
        // Depth-first in child order: returns the first EditText found, or null when the tree has
        // none.
        fun editText(view: View): EditText? {
            if (view is EditText) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) editText(view.getChildAt(i))?.let { return it }
            return null
        }
    }
}
