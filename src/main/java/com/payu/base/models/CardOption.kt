/*
 * Mutable card payment option holding the card entry fields, all of which default to empty
 * strings, plus lookup and currency conversion results. It overrides the inherited
 * additionalCharge and gst, so reads and writes go to private stored values rather than the
 * parent's. Those stored values are seeded once, at construction, from cardBinInfo.
 */
package com.payu.base.models

open class CardOption : PaymentOption() {

    var shouldSaveCard: Boolean = false

    var nameOnCard: String = ""
        get() = field
        set(value) {
            field = value
        }

    var cardAlias: String = ""
        get() = field
        set(value) {
            field = value
        }

    var cardNumber: String = ""
        get() = field
        set(value) {
            field = value
        }

    var cvv: String = ""
        get() = field
        set(value) {
            field = value
        }

    var expiryMonth: String = ""
        get() = field
        set(value) {
            field = value
        }

    var expiryYear: String = ""
        get() = field
        set(value) {
            field = value
        }

    private var storedAdditionalCharge: Double? = null
        get() = field
        set(value) {
            field = value
        }

    private var storedGst: Double? = null
        get() = field
        set(value) {
            field = value
        }
    /**
     * This block runs after the superclass constructor and after the two stored fields above are
     * set to null, so it sees any cardBinInfo the parent set. If cardBinInfo is null, both values
     * stay null, and later changes to cardBinInfo are not copied over.
     */
    init {
        storedAdditionalCharge=cardBinInfo?.additionalCharge
        storedGst=cardBinInfo?.gst
    }
    override var additionalCharge: Double?
        get() = storedAdditionalCharge
        set(value) {
            storedAdditionalCharge = value
        }
    override var gst: Double?
        get() = storedGst
        set(value) {
            storedGst = value
        }
    var lookupId: String = ""
        get() = field
        set(value) {
            field = value
        }

    var convertedAmount: String = ""
        get() = field
        set(value) {
            field = value
        }

    var convertedCurrency: String = ""
        get() = field
        set(value) {
            field = value
        }
}
