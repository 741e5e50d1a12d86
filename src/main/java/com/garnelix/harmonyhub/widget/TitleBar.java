/*
 * Draws a page header whose settings are collected first and applied to views later. The chained
 * setters only store values in fields. build() inflates the titlebar layout, looks up its child
 * views and then calls redraw(), which copies the stored title, subtitle, colours, icons and
 * divider state onto those views. The header shows either a single title or a two-line title with
 * subtitle, and that choice is made once during inflation, so subtitle setters must run before
 * build(). The direct update and accessor methods touch the child views at once, so they need the
 * layout inflated first.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import logitech.HarmonyTextView;

/**
 * This view is used to draw the header on any given page; it also supports a
 * subtitle, shown in a two line title layout instead of the single title.
 * 
 * Example - To change titlebar values from activity class:
 * 		TitleBar titleBar = (TitleBar) v.findViewById(R.id.header);
 * 		titleBar.setTitle(R.string.label_add_device1)	//for title
 *  	titleBar.setTitleColor(color)					//title text color
 *  	titleBar.build()
 * */
public class TitleBar extends RelativeLayout {

	/**
	 * The child view fields stay null until inflateHeader() fills them, so any method that uses
	 * them directly fails before then.
	 */
	private ImageView leftCommand = null;
	private HarmonyTextView titleView = null;
	private ImageView rightCommand = null;
	private View rightLayout = null;
	private View leftLayout = null;
	private View parent = null;
	/**
	 * A value of 0 means no colour was set, and redraw() then keeps the layout's own text colour.
	 */
	private int textColor;

	/**
	 * The value -1 marks no resource; in redraw() a set titleId wins over titleChar.
	 */
	private int titleId = -1;
	private CharSequence titleChar;

	private View dividerLine = null;

	private int leftIcon = 0;

	private int rightIcon = -1;

	/**
	 * The value -1 means unset, and redraw() then falls back to the bg_white resource colour.
	 */
	private int bgColor = -1;

	private int dividerVisibility = View.VISIBLE;

	/**
	 * This is applied after the background, so it overrides bgColor on the left layout only.
	 */
	private int leftIconBgColor = -1;

	private int dividerBgColor = -1;

	private int subTitleId = -1;
	private CharSequence subTitleChar;

	/**
	 * This layout is shown instead of titleView when a subtitle was set before inflation.
	 */
	private RelativeLayout twoLineTitleLayout;

	private HarmonyTextView twoLineTitle1 = null;
	private HarmonyTextView twoLineTitle2 = null;

	private Context context;

	public TitleBar(Context context) {
		super(context);
		this.context = context;
		// Each constructor installs a TripleClickListener on the whole bar, which also makes the
		// bar clickable.
		setOnClickListener(new TripleClickListener(context));
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(new TripleClickListener(context));
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOnClickListener(new TripleClickListener(context));
	}

	/* Get the tag of the right view */
	public Object getRightCommandTag() {
		return rightCommand.getTag();
	}

	/* Get the tag of the left view */
	public Object getLeftCommandTag() {
		return leftCommand.getTag();
	}

	/* Set the tag for left icon */
	public void setLeftCommandTag(int tag) {
		// The tag goes on both the icon and its enclosing layout, and getLeftCommandTag() reads
		// the icon's copy.
		leftCommand.setTag(tag);
		leftLayout.setTag(tag);
	}

	/* Set the visibility for left icon */
	public void setLeftCommandVisibility(int visibility) {
		leftLayout.setVisibility(visibility);
	}

	/* Set the tag for right icon */
	public void setRightCommandTag(int tag) {
		rightCommand.setTag(tag);
		rightLayout.setTag(tag);
	}

	/* Set the visibility for right icon */
	public void setRightCommandVisibility(int visibility) {
		rightLayout.setVisibility(visibility);
	}

	public TitleBar setRightIcon(int rightIconRes) {
		this.rightIcon = rightIconRes;
		return this;
	}

	public TitleBar setLeftIcon(int leftIconRes) {
		this.leftIcon = leftIconRes;
		return this;
	}

	public TitleBar enableAudioIcon(boolean isAudioEnabled) {

		return this;
	}

	public TitleBar audioRequired(boolean isAudioRequired) {


		return this;
	}

	public TitleBar setTitleColor(int titleColor) {
		this.textColor = titleColor;
		return this;
	}

	public TitleBar setTitle(CharSequence titleChar) {
		this.titleChar = titleChar;
		return this;
	}

	public TitleBar setBgColor(int i) {
		this.bgColor = i;
		return this;
	}

	public TitleBar setTitle(int titleId) {
		this.titleId = titleId;
		return this;
	}

	public TitleBar setDividerVisible(int visible) {
		this.dividerVisibility = visible;
		return this;
	}

	public TitleBar setLeftIconBgColor(int res) {
		this.leftIconBgColor = res;
		return this;
	}

	public TitleBar setDividerLineColor(int divColor) {
		this.dividerBgColor = divColor;
		return this;
	}

	public TitleBar setSubTitle(CharSequence id) {
		this.subTitleChar = id;
		return this;
	}

	public TitleBar setSubTitle(int id) {
		this.subTitleId = id;
		return this;
	}

	/**
	 * Inflation must come first, because redraw() does nothing while parent is null.
	 */
	public TitleBar build() {
		inflateHeader();
		redraw();
		return this;
	}

	/**
	 * Returns false and changes nothing until inflateHeader() has set parent; otherwise it applies
	 * every stored setting and returns true. It can be called again after more setter calls to
	 * refresh the views.
	 */
	public boolean redraw() {
		if (parent == null) {
			return false;
		}

		if (textColor != 0) {
			titleView.setTextColor(textColor);
			twoLineTitle1.setTextColor(textColor);
			twoLineTitle2.setTextColor(textColor);

		}

		// A resource id takes precedence over a CharSequence, e.g. setTitle(R.string.x) followed
		// by setTitle("Home") still shows R.string.x. The title is written to both the single and
		// the two-line views, so whichever is visible shows it.
		if (titleId != -1) {
			titleView.setText(titleId);
			twoLineTitle1.setText(titleId);
		} else if (titleChar != null) {
			titleView.setText(titleChar);
			twoLineTitle1.setText(titleChar);
		}

		// The subtitle only appears in the second line of the two-line layout, again with the id
		// taking precedence over the text.
		if (subTitleId != -1) {
			twoLineTitle2.setText(subTitleId);
		} else if (subTitleChar != null) {
			twoLineTitle2.setText(subTitleChar);
		}

		// Container and left layout share one background, so the left area blends in unless
		// leftIconBgColor overrides it below.
		if (bgColor != -1) {
			parent.setBackgroundColor(bgColor);
			leftLayout.setBackgroundColor(bgColor);
		} else {
			parent.setBackgroundColor(context.getResources().getColor(
					R.color.bg_white));
			leftLayout.setBackgroundColor(context.getResources().getColor(
					R.color.bg_white));
		}

		if (leftIconBgColor != -1) {
			leftLayout.setBackgroundColor(leftIconBgColor);
		}

		// Divider visibility and colour are re-applied on every redraw.
		dividerLine.setVisibility(dividerVisibility);

		dividerLine.setBackgroundColor(dividerBgColor);

		if (leftIcon != -1) {
			leftCommand.setImageResource(leftIcon);
			leftLayout.setVisibility(View.VISIBLE);
		} else {
			leftLayout.setVisibility(View.INVISIBLE);
		}

		if (rightIcon != -1) {
			rightCommand.setImageResource(rightIcon);
			rightLayout.setVisibility(View.VISIBLE);
		} else {
			rightLayout.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	public void initHeader(int leftImageID, int rightImageID, int titleTextID,
			int subTitleTxt, OnClickListener onClickListener) {

	}

	/* This function is used initialize the header view */
	public void inflateHeader() {
		// Inflates into this view as root and then resolves the children. The subtitle check below
		// reads the stored fields, so setSubTitle() must come before this call.
		View.inflate(getContext(), R.layout.titlebar, this);
		parent = findViewById(R.id.title_bar_container);
		leftCommand = (ImageView) findViewById(R.id.left_command);
		titleView = (HarmonyTextView) findViewById(R.id.header_text);
		rightCommand = (ImageView) findViewById(R.id.right_command);
		dividerLine = findViewById(R.id.dividerLine);
		leftLayout = findViewById(R.id.left_command_layout);
		rightLayout = findViewById(R.id.right_command_layout);
		twoLineTitleLayout = (RelativeLayout) findViewById(R.id.twoLineTitleContainer);
		twoLineTitle1 = (HarmonyTextView) findViewById(R.id.header_text1);
		twoLineTitle2 = (HarmonyTextView) findViewById(R.id.header_text2);
		// The two-line layout is used when the subtitle text is non-empty or a subtitle id was
		// set; e.g. setSubTitle("") alone keeps the single title.
		if (TextUtils.isEmpty(subTitleChar) && subTitleId == -1) {
			twoLineTitleLayout.setVisibility(View.GONE);
		} else {
			twoLineTitleLayout.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);

		}

	}

	/**
	 * Writes straight to both title views without storing the text, so a later redraw() overwrites
	 * it whenever titleId or titleChar is set.
	 */
	public void updateTitle(CharSequence title) {
		titleView.setText(title);
		twoLineTitle1.setText(title);
	}

	public void updateSubTitle(CharSequence subtitle) {
		twoLineTitle2.setText(subtitle);
	}

	public void setRightImageResource(int resId) {
		rightCommand.setImageResource(resId);
	}

	public void setLeftImageResource(int resId) {
		leftCommand.setImageResource(resId);
	}

	/**
	 * Applies the colours at once without storing them. The background goes to the title views,
	 * not to the bar container, and a later redraw() re-applies textColor if it is non-zero.
	 */
	public void updateTitleBar(int textColor, int backgroundColor) {
		titleView.setTextColor(textColor);
		titleView.setBackgroundColor(backgroundColor);
		twoLineTitle1.setTextColor(textColor);
		twoLineTitle2.setTextColor(textColor);

		twoLineTitleLayout.setBackgroundColor(backgroundColor);

	}

	// ****Accessibility Testing Start****
	public TextView getTitleTextview() {
		return titleView;
	}

	public View getRighttView() {
		return rightCommand;
	}

	public View getLeftView() {
		return leftCommand;
	}

	public View getLeftLayout() {
		return leftLayout;
	}

	// *******Accessibility Testing End*********

}
