/*
 * Static helpers that read or change a view's layout params, background, alpha and typeface. The
 * margin helpers act only on MarginLayoutParams, the size setters create params when the view has
 * none yet, and every layout setter goes through setLayoutParams so the change is laid out.
 */
package com.garnelix.harmonyhub.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import progressdialog.FontHelper;

/**
 * Small helpers for views: layout sizes and margins, backgrounds, alpha and the app's typeface.
 */
public class ViewUtil {

    /**
     * No instances; every member is static.
     */
    private ViewUtil() {
    }

    /**
     * The app's custom font (FontHelper) in the style of the given typeface; the given one when
     * no custom font is set or its file is missing.
     */
    public static Typeface getCustomTypeface(Context context, Typeface typeface) {
        Typeface custom = FontHelper.getTypeface(context);
        if (custom == null) {
            return typeface;
        }
        // The custom font takes the style of the given typeface, e.g. a bold typeface yields the
        // custom font in bold, and a null typeface yields it in normal style.
        return Typeface.create(custom, typeface != null ? typeface.getStyle() : Typeface.NORMAL);
    }

    public static Drawable getDrawable(Resources resources, int id) {
        // Passes a null theme, so theme attributes in the drawable are not resolved.
        return resources.getDrawable(id, null);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Alpha from 0 (clear) to 255 (opaque). */
    public static void setImageViewAlpha(View view, int alpha) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageAlpha(alpha);
        } else {
            // Other views take a 0 to 1 float, so 128 becomes about 0.502.
            view.setAlpha(alpha / 255f);
        }
    }

    public static int getMarginLeft(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Zero when the view has no params or its params carry no margins.
        return lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).leftMargin : 0;
    }

    public static int getMarginRight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).rightMargin : 0;
    }

    public static void setMarginLeft(View view, int pixels) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Without margin params the call does nothing, even for a nonzero value.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = pixels;
            view.setLayoutParams(lp);
        }
    }

    public static void setMarginRight(View view, int pixels) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = pixels;
            view.setLayoutParams(lp);
        }
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet in a layout gets new params, with wrap-content width.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        }
        lp.height = height;
        // Setting the params back makes the view lay out again with the new height.
        view.setLayoutParams(lp);
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without params gets new ones, with wrap-content height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.width = width;
        view.setLayoutParams(lp);
    }
}
