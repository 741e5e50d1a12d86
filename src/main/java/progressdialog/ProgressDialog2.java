package progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

/**
 * Full-screen progress dialog that shows a title and an animated spinner background.
 */
public final class ProgressDialog2 extends Dialog
    implements android.content.DialogInterface.OnDismissListener
{

    public final void onDismiss(android.content.DialogInterface dialog)
    {
    }

    public final void setMessage(String s)
    {
        titleView.setText(s);
    }

    public final TextView titleView;

    public ProgressDialog2(Context context, boolean flag)
    {
        super(context, 0x7f1101a9);
        // Window features must be requested before setContentView, or Dialog throws.
        requestWindowFeature(1);
        setContentView(0x7f0c00ab);
        if(getWindow() != null)
        {
            // -1 is MATCH_PARENT for both width and height, filling the screen.
            getWindow().setLayout(-1, -1);
            if(flag)
                (new Handler()).post(new WindowFlagsRunnable(this));
        }
        titleView = (TextView)findViewById(R.id.progressTitle);
        ImageView imageview = (ImageView)findViewById(R.id.spinnerProgress);
        // The background must be an AnimationDrawable, or the cast on the next line throws
        // ClassCastException.
        imageview.setBackgroundResource(0x7f080266);
        ((AnimationDrawable)imageview.getBackground()).start();
    }
}
