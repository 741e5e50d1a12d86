package logitech;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.garnelix.harmonyhub.R;

/**
 * A dialog with a title, a message, a progress bar and OK / cancel buttons (confirmation_dialog);
 * its users fill the views and set the button listeners.
 */
public class ConfirmationDialog extends Dialog {

    public ConfirmationDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirmation_dialog);
        setCancelable(false);
    }
}
