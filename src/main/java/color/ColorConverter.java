package color;

import android.graphics.Color;

/**
 * Converts an sRGB colour to the CIE 1931 xy chromaticity that colour lights take in "xy" mode.
 */
public final class ColorConverter {

    private ColorConverter() {
    }

    /**
     * @param color an sRGB colour int (alpha ignored)
     * @return {x, y}; black, which has no chromaticity, gives {0, 0}
     */
    public static float[] rgbToXy(int color) {
        double r = linear(Color.red(color) / 255.0);
        double g = linear(Color.green(color) / 255.0);
        double b = linear(Color.blue(color) / 255.0);
        // sRGB (D65) primaries to CIE XYZ
        double x = r * 0.4124 + g * 0.3576 + b * 0.1805;
        double y = r * 0.2126 + g * 0.7152 + b * 0.0722;
        double z = r * 0.0193 + g * 0.1192 + b * 0.9505;
        double sum = x + y + z;
        if (sum == 0) {
            return new float[] {0f, 0f};
        }
        return new float[] {(float) (x / sum), (float) (y / sum)};
    }

    /** The same conversion as {@link #rgbToXy(int)}, under the name the setup screen calls. */
    public static float[] colorToXy(int color) {
        return rgbToXy(color);
    }

    // undoes the sRGB gamma curve
    private static double linear(double c) {
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }
}
