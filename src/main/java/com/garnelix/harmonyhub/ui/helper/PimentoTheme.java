/*
 * Holds the two text colours used by the device rows. The text colour depends on whether the theme
 * is DARK or WHITE, and the green highlight is the same for both.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;

import com.garnelix.harmonyhub.R;

public class PimentoTheme {

	public static int DARK = 1;
	public static int WHITE = 2;

	private int mTextColor;
	private int mGreenColor;
	private int mTheme;
	private Context context;

	public PimentoTheme(int theme, Context context) {
		mTheme = theme;
		this.context = context;
		mGreenColor = context.getResources().getColor(R.color.device_text_green);
		init(mTheme);
	}

	/**
	 * A theme value other than DARK or WHITE leaves the text colour at 0.
	 */
	private void init(int theme) {

		if (theme == DARK) {

			mTextColor = context.getResources().getColor(R.color.white);

		} else if (theme == WHITE) {

			mTextColor = context.getResources().getColor(R.color.menu_item_divider);

		}

	}

	public int getGreenColor() {
		return mGreenColor;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public int getType() {
		return mTheme;
	}

}
