/*
 * @Keep shields it from shrinking; balance starts as "-1" and fetchedStatus as -1.
 */
package com.payu.base.models

import androidx.annotation.Keep

@Keep
class SodexoCardOption : CardOption() {

    var isNewCard :Boolean = false

    var walletUrn:String ? = null

    var balance:String="-1"

    var fetchedStatus:Int=-1

}
