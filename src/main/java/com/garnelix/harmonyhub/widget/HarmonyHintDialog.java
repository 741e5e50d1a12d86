package com.garnelix.harmonyhub.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;

public class HarmonyHintDialog extends Dialog {

    private Context mContext;
    private Activity mActivity;

    public HarmonyHintDialog(Context context) {

        super(context);
        mContext = context;
        // Tapping outside or pressing back closes the hint.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Must come before setContentView, because a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set the view
        setContentView(R.layout.custom_hint_dialog);

        // get the activity - Used for checking validity
        // of showing this dialog
        mActivity = (Activity) mContext;
        // Check whether we are running in phone or tablet
        Session session = (Session) mActivity.getApplication();
        // getHandheldType() being true picks the tablet text and false picks the phone text.
        String deviceText = context.getString(session.getHandheldType() ? R.string.tablet
                : R.string.phone);
        TextView txtView = (TextView) findViewById(R.id.message);
        // set the text to indicate the phone or tablet
        txtView.setText(mContext.getString(R.string.TIP_volume, deviceText));

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        // Showing is skipped while the owning activity is finishing, because showing then could
        // fail with a bad window token.
        if (!mActivity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
