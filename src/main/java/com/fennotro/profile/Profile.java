package com.fennotro.profile;

import com.fennotro.ui.PlainScreen;

/**
 * Opened from the home dashboard; shows its title and extras.
 */
public class Profile extends PlainScreen {
}
