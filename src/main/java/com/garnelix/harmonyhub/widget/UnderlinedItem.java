/*
 * A row view showing text and an optional image, configured from XML attributes. Only the
 * two-argument constructor inflates underlined_item and reads the UnderlinedItem styleable. The
 * other constructors leave itemText and itemImage null, so setImage and setText rely on the
 * two-argument constructor.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

public class UnderlinedItem extends RelativeLayout {

    private TextView itemText;
    private ImageView itemImage;

    public UnderlinedItem(final Context context, final AttributeSet attrs, final int defStyle) {
	super(context, attrs, defStyle);
    }

    public UnderlinedItem(final Context context, final AttributeSet attrs) {
	super(context, attrs);

	final LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.underlined_item, this, true);

	itemText = (TextView) findViewById(R.id.item_name);
	itemImage = (ImageView) findViewById(R.id.image_item);

	final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UnderlinedItem);
	final int count = ta.getIndexCount();
	// getIndexCount and getIndex visit only attributes present in the XML, so absent ones keep the
	// layout defaults.
	for (int i = 0; i < count; ++i) {
	    final int attr = ta.getIndex(i);
	    // attribute indices within R.styleable.UnderlinedItem
	    switch (attr) {
	    case 0: // image
		itemImage.setImageDrawable(ta.getDrawable(attr));
		// Setting an image also makes the image view visible.
		itemImage.setVisibility(View.VISIBLE);
		break;
	    case 1: // text
		itemText.setText(ta.getString(attr));
		break;
	    case 2: // text color
		// A missing colour falls back to transparent.
		itemText.setTextColor(ta.getColor(attr, Color.TRANSPARENT));
		break;
	    case 3: // text size
		// The size is read as whole pixels and applied in px units, so it is not scaled by density
		// a second time.
		itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			ta.getDimensionPixelSize(attr, 0));
		break;
	    }
	}
	// The TypedArray is recycled after the loop and must not be read afterwards.
	ta.recycle();
    }

    public UnderlinedItem(final Context context) {
	super(context);
    }

    public void setImage(final int resId) {
	itemImage.setImageResource(resId);
    }

    public void setText(final int resId) {
	itemText.setText(resId);
    }

}
