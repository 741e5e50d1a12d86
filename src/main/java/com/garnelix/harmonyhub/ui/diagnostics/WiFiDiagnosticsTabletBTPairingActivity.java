/*
 * Supplies empty ViewModel creation extras and otherwise behaves exactly like the Bluetooth
 * pairing diagnostics activity it extends.
 */
package com.garnelix.harmonyhub.ui.diagnostics;

import androidx.lifecycle.viewmodel.CreationExtras;

public class WiFiDiagnosticsTabletBTPairingActivity extends WiFiDiagnosticsBTPairingActivity {

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

}
