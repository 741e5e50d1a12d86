/*
 * Button whose constructor replaces its typeface with the one ViewUtil.getCustomTypeface derives
 * from the context and the inflated typeface; the margin getters and setters and the width and
 * height setters all hand their work to ViewUtil.
 */
package logitech;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.garnelix.harmonyhub.util.ViewUtil;

/** Button that uses the app's custom typeface. */
public class HarmonyButton extends Button {
    public HarmonyButton(Context context, AttributeSet attrs) {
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
     * Does not call the inherited TextView height setter; the change is left entirely to
     * ViewUtil.setHeight, and setWidth below works the same way.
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
