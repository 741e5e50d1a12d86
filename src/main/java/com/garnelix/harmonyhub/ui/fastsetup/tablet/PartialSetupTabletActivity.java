package com.garnelix.harmonyhub.ui.fastsetup.tablet;

import com.garnelix.harmonyhub.ui.fastsetup.PartialSetupActivity;

/**
 * Tablet form of the partial setup screen; Session maps the partial setup key to it on tablets.
 * The tablet differences live in PartialSetupActivity.
 */
public class PartialSetupTabletActivity extends PartialSetupActivity {
}
