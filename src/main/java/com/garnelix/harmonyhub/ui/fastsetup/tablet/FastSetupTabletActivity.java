package com.garnelix.harmonyhub.ui.fastsetup.tablet;

import com.garnelix.harmonyhub.ui.fastsetup.FastSetUpActivity;

/**
 * Tablet form of the fast setup screen; Session maps the fast setup key to it on tablets. The
 * tablet differences (dialogs instead of full screens) live in FastSetUpActivity.
 */
public class FastSetupTabletActivity extends FastSetUpActivity {
}
