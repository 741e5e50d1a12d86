package progressdialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * The app's text font: the first font file of the set chosen by the sign-in library's app
 * configuration ("fonts/<name>" in the assets), or the platform font (defaultFont, no files).
 */
public class FontHelper {

    /** The platform font: no custom file. */
    public static final String[] defaultFont = {};

    private static String sCustomFont = "";
    private static Typeface sTypeface;

    private FontHelper() {
    }

    public static synchronized void setCustomFont(String[] fontSet) {
        String name = fontSet != null && fontSet.length > 0 && fontSet[0] != null ? fontSet[0] : "";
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
