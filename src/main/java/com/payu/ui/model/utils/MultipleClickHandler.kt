package com.payu.ui.model.utils

class MultipleClickHandler {
    companion object {
        /**
         * Shared through the companion, so one accepted click blocks clicks everywhere for one
         * second.
         */
        var elapsedLastClickTime: Long = 0

        /**
         * After processing the current click, we record current time i.e newly captured
         * [elapsedLastClickTime]. Before accepting the next click, we calculate how much time
         * elapsed between the last successful click and the current click
         * @return {boolean} - Boolean indicating whether this is safe or not
         */
        fun isSafeOnClickListener(): Boolean {
            // Example: last accepted click at 5000 ms and a click at 5800 ms gives 800, so it is
            // rejected; at 6000 ms it gives 1000 and is accepted. Rejected clicks never move the
            // timestamp.
            with(System.currentTimeMillis() - elapsedLastClickTime) {
                // Not safe since time elapsed between last click and now is less than 1 second
                if (this < 1000L) return false

                // Once elapsedLastClickTime time is more than 1 second then debounce is complete, next click is allowed to go through
                elapsedLastClickTime = System.currentTimeMillis()
                return true
            }

        }
    }
}
