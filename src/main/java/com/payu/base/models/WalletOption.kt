package com.payu.base.models

/**
 * A wallet payment option; the wallet's phone number is the inherited phoneNumber.
 */
class WalletOption : PaymentOption()
