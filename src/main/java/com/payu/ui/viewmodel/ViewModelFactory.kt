/*
 * Creates the ViewModel that ViewModelProvider requests, passing the stored Application and, to
 * all but PaymentViewModel and PaymentCardViewModel, the parameter map. Branches are tried in
 * order, and each matches when the requested class is that class or a supertype of it; unmatched
 * classes throw.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(mApplication: Application, mParam: Map<String, @JvmWildcard Any>) :
    ViewModelProvider.Factory {

    private val application = mApplication
    private val params = mParam

    /**
     * Creates a new instance of the given `Class`.
     *
     * @param modelClass a `Class` whose instance is requested
     * @return a newly created ViewModel
     */
    @Suppress("UNCHECKED_CAST")
    override fun  <T : ViewModel> create(modelClass: Class<T>) = when {
        // A request for ViewModel itself matches this first branch.
        modelClass.isAssignableFrom(PaymentViewModel::class.java) -> PaymentViewModel(
            application
        ) as T
        modelClass.isAssignableFrom(SavedCardsViewModel::class.java) -> SavedCardsViewModel(
            application,
            params
        ) as T
        modelClass.isAssignableFrom(PaymentInputViewModel::class.java) -> PaymentInputViewModel(
            application,
            params
        ) as T
        modelClass.isAssignableFrom(BankViewModel::class.java) -> BankViewModel(
            application,
            params
        ) as T
        // A request for EmiViewModel does not stop here, since PaymentCardViewModel is not a
        // subtype of it, and reaches the next branch.
        modelClass.isAssignableFrom(PaymentCardViewModel::class.java) -> PaymentCardViewModel(
            application
        ) as T
        modelClass.isAssignableFrom(EmiViewModel::class.java) -> EmiViewModel(
            application,
            params
        ) as T
        modelClass.isAssignableFrom(BeneficiaryViewModel::class.java) -> BeneficiaryViewModel(
            application,
            params
        ) as T
        else -> throw IllegalArgumentException("Unknown ViewModel class")
    }
}
