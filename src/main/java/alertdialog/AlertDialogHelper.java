/*
 * Holds one Activity and builds a new dialog on it for each showAlert call.
 */
package alertdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message with an OK button that only closes it.
 */
public class AlertDialogHelper {

    private final Activity mActivity;

    public AlertDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void showAlert(String message) {
        // A screen that is closing gets no dialog, so the message is dropped rather than shown on
        // it.
        if (mActivity.isFinishing()) {
            return;
        }
        // setCancelable(true) also lets the back key close the dialog.
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
