/*
 * Standalone callback that receives the eligibility ApiResponse, which is declared non-null.
 */
package com.payu.base.listeners

import com.payu.base.models.ApiResponse

interface VerifyServiceListener {
     fun eligibilityDetails(apiResponse: ApiResponse)
}
