/*
 * Builds a full-screen, untitled dialog from a layout that holds a title text and a spinner image.
 * The spinner's frame animation starts as soon as the dialog is constructed. Callers change the
 * text afterwards through setProgressTitle.
 */
package com.garnelix.harmonyhub.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

/**
 * Class for creating custom progress dialog.
 */
public class TransparentProgressDialog extends Dialog {

    TextView  textView;

    /**
     * Resolves a string resource id through the text view's own resources. It works only after the
     * constructor has assigned textView.
     */
    public void setProgressTitle(int i) {
        textView.setText(textView.getResources().getString(i));
    }

    public void setProgressTitle(String string) {
        textView.setText(string);
    }

    public TransparentProgressDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.transparentdialog);

        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        textView = (TextView)findViewById(R.id.progressTitle);

        /*
         * Animation code
         */
        ImageView main = (ImageView)findViewById(R.id.spinnerProgress);
        main.setBackgroundResource(R.drawable.animatespinner);
        // The cast relies on the background set just above being a frame-animation drawable. Any
        // other drawable type there would throw ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable)main.getBackground();
        frameAnimation.start();
    }
}
