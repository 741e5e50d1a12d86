/*
 * Reuses every behaviour of SetupBTPairingActivity under its own activity class.
 */
package com.garnelix.harmonyhub.ui.setup;

public class SetupTabletBTPairingActivity extends SetupBTPairingActivity {
}
