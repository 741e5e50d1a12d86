/*
 * EditText built only from XML attributes; its constructor replaces the typeface with the one
 * ViewUtil.getCustomTypeface derives from the context and the current typeface.
 */
package logitech;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garnelix.harmonyhub.util.ViewUtil;

/** EditText that uses the app's custom typeface. */
public class HarmonyEditText extends EditText {
    public HarmonyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so the typeface passed in is the one the base constructor set.
        setTypeface(ViewUtil.getCustomTypeface(context, getTypeface()));
    }

    public int getMarginLeft() {
        return ViewUtil.getMarginLeft(this);
    }

    public int getMarginRight() {
        return ViewUtil.getMarginRight(this);
    }

    /**
     * Sizing bypasses the inherited TextView setter and goes through ViewUtil, as setWidth does;
     * the margin methods likewise read and write through ViewUtil in pixels.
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
