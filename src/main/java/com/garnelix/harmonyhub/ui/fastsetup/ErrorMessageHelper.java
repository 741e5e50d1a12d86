/*
 * Holds a static table that maps setup error codes to ErrorCodeInfo entries describing how each
 * error is shown. Each entry gives a message resource, an optional detail resource, whether a
 * retry button appears, whether retry is allowed, and whether OK just dismisses the dialog. The
 * table is filled once in the static initializer through the private factory overloads.
 * getErrorMessage and getTroubleShootInfo resolve a code to text, falling back to the null-key
 * entry and then to the generic unknown string, while getErrorCodeInfo(String) returns the raw
 * entry.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.content.Context;

import com.garnelix.harmonyhub.R;

import java.util.HashMap;
import java.util.Map;

public final class ErrorMessageHelper {

	/**
	 * HashMap allows a null key, which this table uses for its fallback entry.
	 */
	private static Map<String, ErrorCodeInfo> errorCodeMap = new HashMap<String, ErrorCodeInfo>();

	static {
		// This null-key entry is the default used by the message lookups when a code is not in the
		// table.
		errorCodeMap.put(null, getErrorCodeInfo(
				null, R.string.fast_setup_errorcode_Unknown, -1, false, false));
		errorCodeMap
				.put("E2008", getErrorCodeInfo("E2008", R.string.fast_setup_errorcode_Unknown,
						-1, true, false));
		errorCodeMap
				.put("E2009", getErrorCodeInfo("E2009", R.string.fast_setup_errorcode_Unknown,
						-1, true, false));
		errorCodeMap
				.put("E2010", getErrorCodeInfo("E2010", R.string.fast_setup_errorcode_Unknown,
						-1, true, false));
		errorCodeMap
				.put("E2012", getErrorCodeInfo("E2012", R.string.fast_setup_errorcode_E2012,
						-1, true, false));
		errorCodeMap
				.put("D1001", getErrorCodeInfo("D1001", R.string.fast_setup_errorcode_D1001,
						-1, true, true));
		// The sixth argument, true, makes OK only dismiss the dialog, in addition to showing a
		// retry button (false here) and allowing retry.
		errorCodeMap.put("E2014", getErrorCodeInfo(
				"E2014", R.string.fast_setup_errorcode_E2014, -1, false, true,
				true));
		errorCodeMap
				.put("E3005", getErrorCodeInfo("E3005", R.string.fast_setup_errorcode_Unknown,
						-1, true, true));
		errorCodeMap
				.put("E3006", getErrorCodeInfo("E3006", R.string.fast_setup_errorcode_Unknown,
						-1, true, true));
		errorCodeMap
				.put("E3013", getErrorCodeInfo("E3013", R.string.fast_setup_errorcode_Unknown,
						-1, true, true));
		errorCodeMap
				.put("E3014", getErrorCodeInfo("E3014", R.string.fast_setup_errorcode_Unknown,
						-1, true, true));
		errorCodeMap
				.put("E4014", getErrorCodeInfo("E4014", R.string.fast_setup_errorcode_Unknown,
						-1, true, true));
		errorCodeMap
				.put("E2017", getErrorCodeInfo("E2017", R.string.fast_setup_errorcode_E2017,
						-1, true, true));
		errorCodeMap
				.put("E2018", getErrorCodeInfo("E2018", R.string.fast_setup_errorcode_E2012,
						-1, true, true));
		errorCodeMap.put("E2019", getErrorCodeInfo(
				"E2019", R.string.fast_setup_errorcode_E2019_E1600, -1, true,
				true));
		errorCodeMap.put("E1600", getErrorCodeInfo(
				"E1600", R.string.fast_setup_errorcode_E2019_E1600, -1, true,
				true));
		errorCodeMap.put("D1000", getErrorCodeInfo(
				"D1000", R.string.fast_setup_errorcode_D1000, -1, false, true,
				true));
		errorCodeMap
				.put("A1000", getErrorCodeInfo("A1000", R.string.fast_setup_errorcode_A1000,
						-1, false, true));
		errorCodeMap
				.put("A1001", getErrorCodeInfo("A1001", R.string.fast_setup_errorcode_A1000,
						-1, false, true));
		errorCodeMap
				.put("A1002", getErrorCodeInfo("A1002", R.string.fast_setup_errorcode_A1000,
						-1, false, true));
		errorCodeMap
				.put("E1603", getErrorCodeInfo("E1603", R.string.fast_setup_errorcode_Unknown,
						-1, false, true));
		errorCodeMap
				.put("E1700", getErrorCodeInfo("E1700", R.string.fast_setup_errorcode_E1700,
						-1, false, true));
		errorCodeMap
				.put("E2016", getErrorCodeInfo("E2016", R.string.fast_setup_errorcode_E2016,
						-1, false, true));
		
		errorCodeMap
				.put("E1400", getErrorCodeInfo("E1400", R.string.fast_setup_errorcode_Unknown,
						-1, false, false));
		errorCodeMap
		.put("E1401", getErrorCodeInfo("E1401", R.string.fast_setup_errorcode_Unknown,
				-1, false, false));
		errorCodeMap
		.put("E1404", getErrorCodeInfo("E1404", R.string.fast_setup_errorcode_Unknown,
				-1, false, false));
		errorCodeMap
				.put("E5004", getErrorCodeInfo("E5004", R.string.fast_setup_errorcode_E5004,
						-1, false, false, true));
		errorCodeMap
				.put("E5006", getErrorCodeInfo("E5006", R.string.fast_setup_errorcode_E5006,
						-1, false, false, true));
		errorCodeMap
				.put("E4019", getErrorCodeInfo("E4019", R.string.fast_setup_errorcode_Unknown,
						-1, false, false));
		errorCodeMap.put("AT1000", getErrorCodeInfo("AT1000",
				R.string.fast_setup_errorcode_Unknown, -1, false, false, true));
		errorCodeMap
				.put("E1000", getErrorCodeInfo("E1000", R.string.fast_setup_errorcode_E1000,
						-1, false, false));
		errorCodeMap
				.put("E1500", getErrorCodeInfo("E1500", R.string.fast_setup_errorcode_E1000,
						-1, false, false));
		errorCodeMap
				.put("B1000", getErrorCodeInfo("B1000", R.string.fast_setup_errorcode_B1000,
						-1, false, false));
		errorCodeMap
				.put("E4012", getErrorCodeInfo("E4012", R.string.fast_setup_errorcode_E4012_E4013,
						-1, false, false));
		errorCodeMap
				.put("E4013", getErrorCodeInfo("E4013", R.string.fast_setup_errorcode_E4012_E4013,
						-1, false, false));
		errorCodeMap.put("HC1000", getErrorCodeInfo("HC1000",
				R.string.fast_setup_errorcode_HC1000, -1, false, false, true));
		errorCodeMap.put("E1605", getErrorCodeInfo("E1605",
				R.string.fast_setup_errorcode_E1605, -1, false, false, true));
		// This is the first entry with a detail description; for every earlier code,
		// getTroubleShootInfo returns the unknown text.
		errorCodeMap
				.put("E3600", getErrorCodeInfo("E3600", R.string.fast_setup_errorcode_E3600,
						R.string.fast_setup_errorcode_desc_E3600, true, false));
		errorCodeMap
				.put("E3700", getErrorCodeInfo("E3700", R.string.fast_setup_errorcode_E3600,
						R.string.fast_setup_errorcode_desc_E3600, true, false));
		// A message id of -1 makes getErrorMessage fall back to the unknown string, while
		// getTroubleShootInfo returns the minimum-firmware text.
		errorCodeMap
				.put("E3800", getErrorCodeInfo("E3800", -1,
						R.string.FWUPDATE_minRequired_for_remote, false, false));
	}

	/**
	 * Unlike the message lookups, this returns null for an unknown code, so callers must handle
	 * null.
	 */
	public static ErrorCodeInfo getErrorCodeInfo(String errorCode) {
		return errorCodeMap.get(errorCode);
	}

	/**
	 * Five-argument form for entries whose OK action is not just a dismissal; it passes false for
	 * justDismissDialog.
	 */
	private static ErrorCodeInfo getErrorCodeInfo(String errorCode,
			int errMsgResId, int detailDescResId, boolean isRetryButton,
			boolean isOkButton) {
		return getErrorCodeInfo(errorCode, errMsgResId, detailDescResId,
				isRetryButton, isOkButton, false);
	}

	/**
	 * For example, "D1001" gets a retry button (isRetryButton true) and canRetry true, has no
	 * detail id, and keeps justDismissDialog false.
	 */
	private static ErrorCodeInfo getErrorCodeInfo(String errorCode,
			int errMsgResId, int detailDescResId, boolean isRetryButton,
			boolean isOkButton, boolean justDismissDialog) {
		// the OK button is always shown; isOkButton only enables retry
		ErrorCodeInfo errorCodeInfo = new ErrorCodeInfo(errorCode,
				errMsgResId).displayButtons(isRetryButton, true);
		if(isOkButton) {
			errorCodeInfo.allowRetry();
		}
		// -1 means no detail text, so the entry keeps its default of -1.
		if (detailDescResId != -1) {
			errorCodeInfo.setDetailDescResId(detailDescResId);
		}
		if(justDismissDialog) {
			errorCodeInfo.setOkAction(justDismissDialog);
		}
		return errorCodeInfo;
	}

	public static String getErrorMessage(Context context,String key) {
		String errMsg = "";
		if(context != null && errorCodeMap != null){
			ErrorCodeInfo errorCodeInfo = errorCodeMap.get(key);
			// An unknown key falls back to the null-key entry, which gives the unknown message.
			if (errorCodeInfo == null) {
				errorCodeInfo = errorCodeMap.get(null);
			}
			// For example, "E2018" maps to the E2012 message, and "E3800" has -1, which becomes
			// the unknown message.
			int errMsgResId = errorCodeInfo.getErrMsgResId();
			if(errMsgResId == -1) {
				errMsgResId = R.string.fast_setup_errorcode_Unknown;
			}
			errMsg = context.getString(errMsgResId );
		}
		return errMsg;
	}

	public static String getTroubleShootInfo(Context context,String key) {
		String errMsg = "";
		if(context != null && errorCodeMap != null){
			ErrorCodeInfo errorCodeInfo = errorCodeMap.get(key);
			if (errorCodeInfo == null) {
				errorCodeInfo = errorCodeMap.get(null);
			}
			// For example, "E3700" maps to the E3600 detail text, and "E2012" has -1, which
			// becomes the unknown message.
			int detailDescResId = errorCodeInfo.getDetailDescResId();
			if(detailDescResId == -1) {
				detailDescResId = R.string.fast_setup_errorcode_Unknown;
			}
			errMsg = context.getString(detailDescResId );
		}
		return errMsg;
	}

	/**
	 * Mutable description of how one error is presented. Its setters return this, so the factory
	 * can chain them.
	 */
	public static class ErrorCodeInfo {
		public ErrorCodeInfo(String errCode, int errorMessage) {
			this.errorCode = errCode;
			this.errMsgResId = errorMessage;
		}

		public enum DisplayType {
			TOAST, POPUP, SCREEN
		}

		private String errorCode = null;
		private int errMsgResId;
		/**
		 * POPUP is the default, and the factory never changes it.
		 */
		private DisplayType displayType = DisplayType.POPUP;
		private boolean isRetryButton = false;
		/**
		 * The factory always passes true for this field through displayButtons.
		 */
		private boolean isOkButton = true;
		private boolean canRetry= false;
		/**
		 * -1 means no detail text; getTroubleShootInfo replaces it with the unknown string.
		 */
		private int detailDescResId = -1;
		private boolean justDismissDialog = false;

		/**
		 * The factory calls this when its isOkButton argument is true.
		 */
		public ErrorCodeInfo allowRetry() {
			this.canRetry = true;
			return this;
		}
		public boolean canRetry() {
			return this.canRetry;
		}
		
		public ErrorCodeInfo displayButtons(boolean isRetryButton, boolean isOkButton) {
			this.isRetryButton = isRetryButton;
			this.isOkButton = isOkButton;
			return this;
		}

		public int getDetailDescResId() {
			return this.detailDescResId;
		}
		public int getErrMsgResId() {
			return this.errMsgResId;
		}

		public boolean isRetryButton() {
			return this.isRetryButton;
		}

		public boolean justDismissDialog() {
			return this.justDismissDialog;
		}
		public ErrorCodeInfo setDetailDescResId(int resId) {
			this.detailDescResId = resId;
			return this;
		}
		public ErrorCodeInfo setDisplayType(DisplayType type) {
			this.displayType = type;
			return this;
		}

		public ErrorCodeInfo setErrorCode(String errorCode) {
			this.errorCode = errorCode;
			return this;
		}

		/**
		 * The factory calls this only with true, so entries built without the flag keep false.
		 */
		public ErrorCodeInfo setOkAction(boolean justDismissDialog) {
			this.justDismissDialog = justDismissDialog;
			return this;
		}
	}
}
