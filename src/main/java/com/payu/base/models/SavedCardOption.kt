/*
 * Extends CardOption with a token flag, card token and user credential.
 */
package com.payu.base.models

open class SavedCardOption : CardOption() {
    var isTokenTxn: Boolean = false
    var cardToken: String = ""
    var userCredential : String =""
}
