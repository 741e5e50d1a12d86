/*
 * CheckBox whose two constructors replace its typeface with the one ViewUtil.getCustomTypeface
 * derives from the context and the current typeface; the margin getters and setters and the width
 * and height setters pass straight to ViewUtil.
 */
package logitech;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.garnelix.harmonyhub.util.ViewUtil;

/** CheckBox that uses the app's custom typeface. */
public class HarmonyCheckBox extends CheckBox {
    public HarmonyCheckBox(Context context) {
        super(context);
        // Runs after super, so getTypeface returns the typeface the base constructor set, and that
        // is the input ViewUtil works from.
        setTypeface(ViewUtil.getCustomTypeface(context, getTypeface()));
    }

    public HarmonyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ViewUtil.getCustomTypeface(context, getTypeface()));
    }

    public int getMarginLeft() {
        return ViewUtil.getMarginLeft(this);
    }

    public int getMarginRight() {
        return ViewUtil.getMarginRight(this);
    }

    /**
     * Sizing bypasses the inherited setter and goes only through ViewUtil.
     */
    @Override
    public void setHeight(int height) {
        ViewUtil.setHeight(this, height);
    }

    public void setMarginLeft(int marginLeftPixels) {
        ViewUtil.setMarginLeft(this, marginLeftPixels);
    }

    public void setMarginRight(int marginRightPixels) {
        ViewUtil.setMarginRight(this, marginRightPixels);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
    }

    @Override
    public void setWidth(int width) {
        ViewUtil.setWidth(this, width);
    }
}
