package progressdialog;

/**
 * Applies window flags to the dialog after its constructor returns, when posted to a Handler.
 */
public final class WindowFlagsRunnable implements Runnable
{

    public final void run()
    {
        // 2048 is WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        dialog.getWindow().setFlags(2048, 2048);
    }

    public final ProgressDialog2 dialog;

    public WindowFlagsRunnable(ProgressDialog2 progressDialog)
    {
        super();
        dialog = progressDialog;
    }
}
