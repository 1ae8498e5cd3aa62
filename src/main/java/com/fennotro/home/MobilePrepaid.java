package com.fennotro.home;

import com.fennotro.ui.PlainScreen;

/**
 * Opened from the home dashboard; shows its title and extras.
 */
public class MobilePrepaid extends PlainScreen {
}
