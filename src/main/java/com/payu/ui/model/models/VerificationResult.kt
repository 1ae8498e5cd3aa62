/*
 * Data class carrying a verification's pass or fail status, an error message and a result string.
 */
package com.payu.ui.model.models

data class VerificationResult(
    var status: Boolean,
    var errorMessage: String,
    var result: String,
)
