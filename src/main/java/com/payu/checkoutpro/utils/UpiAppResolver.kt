package com.payu.checkoutpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.PaymentOption
import com.payu.base.models.UPIOption

object UpiAppResolver {

    fun getUpiApps(context: Context): ArrayList<PaymentOption> {
        val upiApps = ArrayList<PaymentOption>()
        val intent = Intent()
        intent.data = Uri.parse(PayUCheckoutProConstants.CP_UPI_INTENT_PREFIX)
        val packageManager = context.packageManager
        var appName: String
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category. One entry is
        // added per matching activity, so an app with two matching activities appears twice.
        for (activityInfo in packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            try {
                val packageInfo = packageManager.getPackageInfo(activityInfo.activityInfo.packageName, 0)
                packageManager.getApplicationIcon(packageInfo.applicationInfo!!)
                appName = packageManager.getApplicationLabel(packageInfo.applicationInfo!!) as String
                val upi = UPIOption()
                upi.bankName = appName
                upi.packageName = packageInfo.packageName
                upiApps.add(upi)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return upiApps
    }


    fun isUpiAppInstalled(context: Context?, packageName: String?): Boolean {
        if (context == null) return false
        val upiOptions = getUpiApps(context)
        if (!upiOptions.isNullOrEmpty()) {
            for (option in upiOptions) {
                // The comparison ignores case, so com.PhonePe.app matches com.phonepe.app.
                if ((option as? UPIOption)?.packageName.equals(packageName, true)) {
                    return true
                }
            }
        }
        return false
    }
}
