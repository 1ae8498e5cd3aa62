package com.fennotro.home.paperless_pan;

import com.fennotro.ui.PlainScreen;

/**
 * Opened from the home dashboard; shows its title and extras.
 */
public class PaperlessMenu extends PlainScreen {
}
