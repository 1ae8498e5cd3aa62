package com.fennotro.home.domestic_pan;

import com.fennotro.ui.PlainScreen;

/**
 * Offline PAN menu. Minimal for now: shows its title and extras.
 */
public class DomesticPanMenu extends PlainScreen {
}
