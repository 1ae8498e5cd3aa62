/*
 * Finishes hiding the EMI fragment's layout when the animation ends: it sets isLayoutShown to
 * false and makes the layout container GONE. The start and repeat callbacks do nothing.
 */
package com.payu.ui.view.fragments

import android.view.View
import android.view.animation.Animation

class HideLayoutAnimationListener(private val fragment: EmiFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        fragment.isLayoutShown = false
        fragment.layoutContainer?.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
