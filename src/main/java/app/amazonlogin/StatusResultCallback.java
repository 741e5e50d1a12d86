package app.amazonlogin;

import com.google.android.gms.common.api.Status;

import f2.o_2;
import f2.p_2;

/**
 * Receives a status result and ignores it.
 */
public final class StatusResultCallback implements p_2 {
	@Override
	public final void onResult(final o_2 apiResult) {
		// The cast fails if the result is not a Status; otherwise the result is ignored.
		Status status = (Status) apiResult;
	}
}
