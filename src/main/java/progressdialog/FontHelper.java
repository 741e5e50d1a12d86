package progressdialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * The app's text font: a font file in the assets ("fonts/<name>") chosen by the account's app
 * configuration, or the platform font (defaultFont).
 */
public class FontHelper {

    /** The platform font: no custom file. */
    public static final String defaultFont = "";

    private static String sCustomFont = defaultFont;
    private static Typeface sTypeface;

    private FontHelper() {
    }

    public static synchronized void setCustomFont(String fontName) {
        String name = fontName != null ? fontName : defaultFont;
        if (!name.equals(sCustomFont)) {
            sCustomFont = name;
            sTypeface = null;
        }
    }

    /** The custom typeface, or null for the platform font or a missing file. */
    public static synchronized Typeface getTypeface(Context context) {
        if (TextUtils.isEmpty(sCustomFont)) {
            return null;
        }
        if (sTypeface == null) {
            try {
                sTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + sCustomFont);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return sTypeface;
    }
}
