/*
 * Passes a back press to the SDK's apiLayer along with the fragment held in the model; nothing
 * happens if the fragment or apiLayer is null.
 */
package com.payu.ui.view.activities

import androidx.fragment.app.Fragment
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.HandleBackPress
import com.payu.ui.model.models.FragmentModel

class BackPressHandler(private val fragmentModel: FragmentModel) : HandleBackPress {
    override fun onBackPressed() {
        fragmentModel.fragment?.let { fragment: Fragment ->
            SdkUiInitializer.apiLayer?.onBackPressed(fragment)
        }
    }
}
