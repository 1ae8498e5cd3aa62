package com.fennotro.add_money;

import com.fennotro.ui.PlainScreen;

/**
 * Opened from the home dashboard; shows its title and extras.
 */
public class AllQR extends PlainScreen {
}
