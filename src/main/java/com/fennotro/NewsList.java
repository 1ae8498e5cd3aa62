package com.fennotro;

import com.fennotro.ui.PlainScreen;

/**
 * Opened from the home dashboard; shows its title and extras.
 */
public class NewsList extends PlainScreen {
}
