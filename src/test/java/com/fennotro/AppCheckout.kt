package com.fennotro

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fennotro.backend.BackendServer
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.ui.SdkUiInitializer
import com.payu.ui.view.activities.CheckoutActivity
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Opens the checkout the way the app does: home screen, Add Money, the payment gateway entry, an
 * amount, then the checkout activity the app asked for, once it lists its payment options.
 */
object AppCheckout {

    /**
     * [backend] may change the backend stand-in's data first; [merchant] may change what the app
     * handed to the checkout before the checkout starts, for modes the app's own gateway flags
     * never enforce.
     */
    @JvmStatic
    @JvmOverloads
    fun open(amount: String = "500", backend: (JSONObject) -> Unit = {}, merchant: (PayUbizApiLayer) -> Unit = {}): CheckoutActivity {
        AppHarness.start(ApplicationProvider.getApplicationContext())
        backend(BackendServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(null) as JSONObject)
        host.keystore.AndroidKeyStoreProvider.install()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(AppHarness.await { home.findViewById<GridLayout>(R.id.glOthers).childCount > 0 })
        home.findViewById<View>(R.id.cvAddMoney).performClick()
        assertTrue(AppHarness.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null })
        val menu: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        menu.performItemClick(null, 1, 1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText(amount)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHarness.await { shadowOf(home).peekNextStartedActivityForResult() != null })
        val started = shadowOf(home).nextStartedActivityForResult
        merchant(SdkUiInitializer.apiLayer as PayUbizApiLayer)
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started.intent).setup().get()
        assertTrue(AppHarness.await { (checkout.findViewById<RecyclerView>(com.payu.ui.R.id.rvOtherOptions)?.childCount ?: 0) > 0 })
        return checkout
    }

    @JvmStatic
    fun stop() = BackendServer.stop()

    private fun editText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) editText(view.getChildAt(i))?.let { return it }
        return null
    }

    /** The checkout's bottom sheet view, when one is shown. */
    @JvmStatic
    fun sheet(checkout: CheckoutActivity): View? =
        (checkout.supportFragmentManager.findFragmentByTag("bottomSheetFragment") as? Dialog)?.window?.decorView
            ?: (checkout.supportFragmentManager.findFragmentByTag("bottomSheetFragment") as? androidx.fragment.app.DialogFragment)?.view
}
