package com.fennotro.reports;

import com.fennotro.ui.PlainScreen;

/**
 * Opened from the home dashboard; shows its title and extras.
 */
public class TransactionHistory extends PlainScreen {
}
