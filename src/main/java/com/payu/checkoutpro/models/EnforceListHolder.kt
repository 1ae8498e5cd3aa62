/*
 * Builds the net-banking and UPI state resolvers from one enforce list, substituting an empty list
 * when it is null, so both resolvers are set after construction.
 */
package com.payu.checkoutpro.models

class EnforceListHolder(private var enforcelist: java.util.ArrayList<HashMap<String, String>>?) {
    var nbStateResolver: NbStateResolver? = null
    var upiStateResolver: UpiStateResolver? = null

    init {
        nbStateResolver = NbStateResolver(enforcelist ?: ArrayList())
        upiStateResolver = UpiStateResolver(enforcelist ?: ArrayList())
    }
}
