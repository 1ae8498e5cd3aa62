package com.fennotro.banking;

import com.fennotro.ui.PlainScreen;

/**
 * Opened from the home dashboard; shows its title and extras.
 */
public class MoneyTransferInstructions extends PlainScreen {
}
