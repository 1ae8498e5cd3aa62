/*
 * Carries a fragment to show, with its tag, a back-stack flag that defaults to true, and an
 * optional back-press handler.
 */
package com.payu.ui.model.models

import androidx.fragment.app.Fragment
import com.payu.ui.model.listeners.HandleBackPress

class FragmentModel() {
    var fragment: Fragment? = null
    var tag: String? = null
    var addToBackStack: Boolean = true
    var handleBackPress: HandleBackPress? = null
}
