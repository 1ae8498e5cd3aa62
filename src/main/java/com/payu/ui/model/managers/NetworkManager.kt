/*
 * Listens for connectivity-change broadcasts and dismisses the snackbar once internet is available
 * again. registerReceiver installs a fresh NetworkChangeReceiver. The first broadcast that finds a
 * connection makes the receiver unregister itself and then dismiss the snackbar.
 */
package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.payu.ui.model.utils.ViewUtils

object NetworkManager {
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    private const val CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"

    fun registerReceiver(context: Context?) {
        networkChangeReceiver = NetworkChangeReceiver()
        context?.registerReceiver(
            networkChangeReceiver,
            IntentFilter(CONNECTIVITY_CHANGE)
        )
    }

    fun unRegisterReceiver(context: Context?) {
        // The field is cleared after unregistering, so a repeat call does nothing.
        if (networkChangeReceiver != null) {
            context?.unregisterReceiver(networkChangeReceiver)
            networkChangeReceiver = null
        }
    }

    class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // Assumes the broadcast supplies a non-null context; a broadcast without internet
            // leaves the receiver registered.
            if (ViewUtils.isInternetAvailable(context!!)) {
                unRegisterReceiver(context)
                ViewUtils.dismissSnackBar()
            }

        }

    }
}
