/*
 * Starts the animation set again on the checkout activity's offer arrow icon after each run ends,
 * waiting two seconds first. Only the end callback does any work.
 */
package com.payu.ui.view.activities

import android.os.Handler
import android.view.animation.Animation
import android.view.animation.AnimationSet

class DelayedAnimationListener(val activity: CheckoutActivity, val animationSet: AnimationSet) :
    Animation.AnimationListener {

    private fun startDelayedAnimation(activity: CheckoutActivity, animationSet: AnimationSet) {
        // Nothing is started when offerArrowIcon is null.
        activity.offerArrowIcon?.startAnimation(animationSet)
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    // Restarts the animation set on the activity's icon two seconds after it ends
    override fun onAnimationEnd(animation: Animation?) {
        // Handler() uses the calling thread's Looper, so the restart runs on the thread that
        // delivered the end callback.
        val handler = Handler()
        handler.postDelayed({
            startDelayedAnimation(activity, animationSet)
        }, 2000)
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
