/*
 * Holds a snackbar's message, empty by default, and an optional integer icon.
 */
package com.payu.ui.model.models

class SnackBarModel(
    var message: String? = "",
    var icon: Int? = null
)
