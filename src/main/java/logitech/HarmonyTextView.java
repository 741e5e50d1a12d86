/*
 * TextView whose two constructors replace its typeface with the one ViewUtil.getCustomTypeface
 * derives from the context and the current typeface; the margin getters and setters and the width
 * and height setters pass straight to ViewUtil.
 */
package logitech;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnelix.harmonyhub.util.ViewUtil;

/** TextView that uses the app's custom typeface. */
public class HarmonyTextView extends TextView {
    public HarmonyTextView(Context context) {
        super(context);
        setTypeface(ViewUtil.getCustomTypeface(context, getTypeface()));
    }

    public HarmonyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so getTypeface returns the typeface the attributes produced, and
        // ViewUtil works from that.
        setTypeface(ViewUtil.getCustomTypeface(context, getTypeface()));
    }

    public int getMarginLeft() {
        return ViewUtil.getMarginLeft(this);
    }

    public int getMarginRight() {
        return ViewUtil.getMarginRight(this);
    }

    /**
     * Does not call the inherited height setter; the change is left entirely to ViewUtil, and
     * setWidth below works the same way.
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
