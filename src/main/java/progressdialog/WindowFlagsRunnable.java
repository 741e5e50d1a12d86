/*
 * Sets FLAG_FORCE_NOT_FULLSCREEN on a progress dialog's window when run; the dialog posts it from
 * its constructor.
 */
package progressdialog;

import android.view.WindowManager;

public final class WindowFlagsRunnable implements Runnable
{

    public final void run()
    {
        // Flag and mask are the same constant, so only that bit changes.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public final FullScreenProgressDialog dialog;

    public WindowFlagsRunnable(FullScreenProgressDialog progressDialog)
    {
        super();
        dialog = progressDialog;
    }
}
