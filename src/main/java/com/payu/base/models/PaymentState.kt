/*
 * Lists the payment states as enum constants; declaration order sets their ordinals.
 */
package com.payu.base.models

enum class PaymentState {
    MobileEligibility, MCP, RETRY, CardTenureEligibility, CardMobileTenureEligibility, CardnumMobileTenureEligibility, CardnumTenureEligibility, FullCard, BankDetails, VPAEligibility, INTENT, Mobile, Default,MobilePanTenureEligibility
}
