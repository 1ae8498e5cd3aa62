/*
 * newInstance stores the layout id in the arguments, which the fragment keeps across recreation.
 * onCreateView inflates that id, and onViewCreated then passes the view and this sheet to the
 * activity, if it implements OnBottomSheetListener. Dismissal calls the listener's close hook as
 * well. Under an activity without the listener, nothing binds the view or hears the close.
 */
package com.payu.ui.model.widgets

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet that inflates the layout it was created for and hands the view to the host
 * activity, which binds it.
 */
class RoundedCornerBottomSheet : BottomSheetDialogFragment() {

    interface OnBottomSheetListener {
        fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet)
        fun handleBottomSheetClose()
    }

    /**
     * requireArguments throws when the sheet has no arguments, so it must be created through
     * newInstance.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(requireArguments().getInt(LAYOUT_ID), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? OnBottomSheetListener)?.getInflatedView(view, this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? OnBottomSheetListener)?.handleBottomSheetClose()
    }

    companion object {
        private const val LAYOUT_ID = "layoutId"

        fun newInstance(layoutId: Int): RoundedCornerBottomSheet? =
            RoundedCornerBottomSheet().apply { arguments = Bundle().apply { putInt(LAYOUT_ID, layoutId) } }
    }
}
