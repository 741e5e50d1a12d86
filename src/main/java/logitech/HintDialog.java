/*
 * Cancelable hint dialog over the custom_hint_dialog layout; its close button dismisses it. One
 * constructor builds the volume tip with a tablet or phone word inserted, and the other shows a
 * given string resource. Both cast the context to an Activity and its application to Session, so
 * the context must be an Activity of that application. show is skipped once that activity is
 * finishing.
 */
package logitech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;

public class HintDialog extends Dialog {

    private Activity activity;
    public HintDialog(final Context context) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_hint_dialog);

        activity = (Activity) context;

        // isTablet on the Session picks R.string.tablet or R.string.phone, and that word is passed
        // as the format argument of R.string.TIP_volume.
        final String tabletOrPhone = context.getString(((Session)(activity).getApplication()).isTablet() ? R.string.tablet : R.string.phone);
        final String volTip = context.getString(R.string.TIP_volume, tabletOrPhone);

        TextView theMessage = (TextView) findViewById(R.id.message);
        theMessage.setText(volTip);
        View button2 = findViewById(R.id.close);

        button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                HintDialog.this.dismiss();
            }
        });

    }

    public HintDialog(final Context context, final int streaming_tip_msg) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_hint_dialog);

        activity = (Activity) context;

        final String tabletOrPhone = context.getString(((Session)(activity).getApplication()).isTablet() ? R.string.tablet : R.string.phone);

        TextView theMessage = (TextView) findViewById(R.id.message);
        // streaming_tip_msg is a string resource id and is passed straight to setText.
        theMessage.setText(streaming_tip_msg);

        View button2 = findViewById(R.id.close);

        button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                HintDialog.this.dismiss();
            }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // Showing is skipped for a finishing activity.
        if (!activity.isFinishing()) {
            super.show();
        }
    }
}
