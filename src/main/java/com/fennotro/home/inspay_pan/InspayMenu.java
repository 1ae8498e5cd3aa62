package com.fennotro.home.inspay_pan;

import com.fennotro.ui.PlainScreen;

/**
 * Opened from the home dashboard; shows its title and extras.
 */
public class InspayMenu extends PlainScreen {
}
