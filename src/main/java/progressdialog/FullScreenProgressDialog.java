/*
 * A progress dialog that fills the window and shows a frame-animated spinner with a message line.
 * The constructor loads the layout and stretches the window to match its parent. It can also post
 * a WindowFlagsRunnable, then finds the title and spinner views. setMessage writes to the title
 * view found during construction.
 */
package progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

public final class FullScreenProgressDialog extends Dialog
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

    public FullScreenProgressDialog(Context context, boolean forceNotFullScreen)
    {
        super(context, R.style.ProgressDialogFullScreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lip_progress_dialog);
        if(getWindow() != null)
        {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // The flag change is posted to a Handler on the constructing thread, so it runs after
            // the constructor returns, and that thread needs a Looper.
            if(forceNotFullScreen)
                (new Handler()).post(new WindowFlagsRunnable(this));
        }
        titleView = (TextView)findViewById(R.id.progressTitle);
        ImageView imageview = (ImageView)findViewById(R.id.spinnerProgress);
        // The spinner drawable must be an AnimationDrawable, because the next line casts the
        // background to that type and starts it.
        imageview.setBackgroundResource(R.drawable.lip_progress_spinner);
        ((AnimationDrawable)imageview.getBackground()).start();
    }
}
