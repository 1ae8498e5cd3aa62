/*
 * On each layout pass, gives the saved-cards view model a height so it can set the visibility of
 * its view-more control, then asks the fragment to update its layout state. A positive height
 * cached in ViewUtils is used first; otherwise the container's measured height is used. Which
 * ViewUtils height applies depends on hasSavedCards.
 */
package com.payu.ui.view.fragments

import android.view.ViewTreeObserver
import com.payu.ui.model.utils.ViewUtils

class LayoutHeightListener(private val fragment: PaymentFormFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // A fragment without a context is not attached, so the pass is skipped.
        if (fragment.context == null) return
        fragment.layoutListener = this
        if (fragment.hasSavedCards) {
            if (ViewUtils.savedCardHeight > 0) {
                fragment.savedCardsViewModel?.updateViewMoreVisibility(ViewUtils.savedCardHeight)
            } else {
                // containerLayout must not be null here, or the !! throws; this branch reads the
                // height again on every pass.
                fragment.savedCardsViewModel?.updateViewMoreVisibility(fragment.containerLayout!!.measuredHeight)
            }
        } else {
            if (ViewUtils.savedCardHeightWithAddCard > 0) {
                fragment.savedCardsViewModel?.updateViewMoreVisibility(
                    ViewUtils.savedCardHeightWithAddCard
                )
            } else {
                // Measure the container only once and reuse the cached height
                if (fragment.savedCardsHeight == 0) {
                    // Example: if the first pass measures 480, then 480 is stored and reused on
                    // later passes even if the container changes size.
                    fragment.savedCardsHeight = fragment.containerLayout!!.measuredHeight
                }
                fragment.savedCardsViewModel?.updateViewMoreVisibility(fragment.savedCardsHeight)
            }
        }
        fragment.updateLayoutState()
    }
}
