/*
 * Static Android helpers for screen geometry: rounding conversions between dip and pixels using
 * the display density, bar heights read from an activity's window and content view, hiding the
 * soft keyboard, and translating coordinates between a view, the screen and an ancestor. No state
 * is kept between calls.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class HarmonyRemoteDisplay {

    /*
     * Converts a DIP value to pixels
     */
    public static int dipToPixels(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to nearest, e.g. 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dipValue * scale + 0.5f);
    }

    /*
     * Converts a pixel value to DIP
     */
    public static int pixelsToDip(Context context, int pixel) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 25 px at density 2.0 gives 12.5 + 0.5 = 13.0, so 13.
        return (int) ((pixel) / scale + 0.5f);
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Returns the content view's top offset within its parent, or 0 when the activity or its
     * window is null.
     */
    public static int getStatusAndTitleBarHeight(Activity activity){
        int statusBarHeight = 0;
        Window window = activity != null ? activity.getWindow() : null;
        Rect rectangle = new Rect();
        if(window != null) {
            Window win = window;
            win.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        }
        statusBarHeight = window != null ? window.findViewById(Window.ID_ANDROID_CONTENT)
                .getTop() : 0;

        return statusBarHeight;
    }

    /**
     * Uses the top of the window's visible display frame, the first row below the status bar; a
     * null window leaves the Rect empty, giving 0, but the activity itself must not be null.
     */
    public static int getStatusBarHeight(Activity activity){
        int statusBarHeight = 0;
        Window window = activity.getWindow();
        Rect rectangle = new Rect();
        if(window != null) {
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        }
        statusBarHeight = rectangle.top;

        return  statusBarHeight;
    }

    /**
     * Subtracts the visible frame's top from the content view's hit-rect top, e.g. a frame top of
     * 48 and a content top of 104 give 56; with a null activity both Rects stay empty and the
     * result is 0.
     */
    public static int getTitleBarHeight(Activity activity){
        int statusBarHeight = 0;
        Window window = activity != null ? activity.getWindow() : null;
        Rect rectangle = new Rect();
        if(window != null) {
            Window win = window;
            win.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        }
        int statusBarHeight2 = rectangle.top;

        Rect rect1 = new Rect();
        if(window != null) {
            Window win = window;
            win.findViewById(Window.ID_ANDROID_CONTENT).
                    getHitRect(rect1);
        }
        int mTitleBarHeight = rect1.top - statusBarHeight2;
        return mTitleBarHeight;
    }

    public static void hideSoftKeyBoard(Context context,View view) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    /**
     * Turns a screen point in mPos, in place, into coordinates relative to view's top-left, e.g.
     * (300, 500) with the view at (100, 200) becomes (200, 300).
     */
    public static void convertPointFromScreen(int[] mPos,View view){
        int[] lv = new int[2];
        view.getLocationOnScreen(lv);
        mPos[0] -=lv[0];
        mPos[1] -=lv[1];
    }

    /**
     * Starts from view's hit rect, which is in its direct parent's coordinates, and walks up the
     * chain of ancestors adding each one's left/top minus its scroll. The loop breaks after adding
     * parent's own offset, so the rect ends up in the coordinates of parent's container; if parent
     * is never met, the walk runs to the root.
     */
    public static Rect getHitRect(View view ,View parent){

        Rect r = new Rect();

        view.getHitRect(r);

        int[] loc = {0,0};

        View child = view;

        ViewParent vp = child.getParent();

        while ( vp!= null && vp instanceof View){
            child = (View)vp;
            loc[0] += child.getLeft() - child.getScrollX();
            loc[1] += child.getTop() - child.getScrollY();
            vp = child.getParent();
            if(child == parent)
                break;

        }

        r.offset(loc[0],loc[1]);

        return r;
    }
}
