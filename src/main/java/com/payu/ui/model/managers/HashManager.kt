/*
 * Asks the host's checkoutProListener to generate hashes and passes the reply on to listener only
 * if it arrives within timeOut. requestHash resets isEnded, schedules this task on a new Timer,
 * then calls generateHash with itself as the callback. If the timer fires first, run marks the
 * request ended and posts a TIMEOUT error to the main thread. For a PaymentViewModel listener, run
 * also sets paymentCompleteBoolean to true. A reply that arrives after that is dropped.
 */
package com.payu.ui.model.managers

import android.os.Handler
import android.os.Looper

import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.payu.ui.model.utils.SdkUiConstants
import com.payu.ui.viewmodel.PaymentViewModel

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class HashManager(val listener: PayUHashGenerationListener) : TimerTask(),
    PayUHashGenerationListener {
    private val timeOut = 10000L
    /**
     * isEnded belongs to this instance's single request. It is volatile so the Timer thread's write
     * is seen by the other threads.
     */
    @Volatile
    private var isEnded: Boolean = false

    private var timer: Timer? = null
    override fun cancel(): Boolean {
        return super.cancel()
    }

    /**
     * Cancelling the timer on a timely reply keeps run from reporting a timeout afterwards.
     */
    override fun onHashGenerated(map: HashMap<String, String?>) {
        if (!isEnded) {
            timer?.cancel()
            listener.onHashGenerated(map)
        }
    }

    fun requestHash(map: HashMap<String, String?>) {
        isEnded = false
        timer = Timer()
        timer?.schedule(this, timeOut)
        SdkUiInitializer.checkoutProListener?.generateHash(map, this)
    }

    override fun run() {

        if (!isEnded) {
            // run on Main thread
            Handler(Looper.getMainLooper()).post {
                SdkUiInitializer.checkoutProListener?.onError(SdkUiConstants.errors.TIMEOUT)
                if (listener is PaymentViewModel)
                    listener.paymentCompleteBoolean.value = true
            }
        }
        isEnded = true
        timer?.cancel()
    }
}
