/*
 * Turns a list of raw note maps into CustomNote objects in the same order, skipping any map whose
 * custom_note entry is missing or not a String.
 */
package com.payu.checkoutpro.parser.utils

import com.payu.base.models.CustomNote
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.parser.constants.PayUHybridKeys

object CustomNoteParser {
    fun parseCustomNotes(customNotesList: ArrayList<HashMap<String, Any>>): ArrayList<CustomNote> {
        val parsedList = ArrayList<CustomNote>()
        // toList() walks a copy, so the loop does not iterate the caller's ArrayList itself.
        customNotesList.toList().forEach { customNote ->
            val customNoteText = customNote[PayUHybridKeys.Others.custom_note] as? String
            if (customNoteText != null) {
                val customNoteCategory = ArrayList<PaymentType>()
                val categoryList =
                    customNote[PayUHybridKeys.Others.custom_note_category] as? ArrayList<String>
                categoryList?.forEach {
                    // valueOf throws IllegalArgumentException for a name that is not a PaymentType
                    // constant, which aborts the whole parse. The cast above checks only the list
                    // type, so a non-String element fails here with ClassCastException.
                    customNoteCategory.add(PaymentType.valueOf(it))
                }
                parsedList.add(CustomNote(customNoteText, customNoteCategory))
            }
        }
        return parsedList
    }
}
