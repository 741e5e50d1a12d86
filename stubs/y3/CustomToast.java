/*
 * Stand-in for the maker's sign-in library (not served): the toast of its login screens, shown
 * here as an Android Toast. data records the last toast shown: d its activity, e its ToastHolder.
 */
package y3;

import android.app.Activity;
import android.widget.Toast;

public final class CustomToast {
    public static final class Shown {
        public final Activity d;
        public final ToastHolder e;

        Shown(Activity activity, ToastHolder holder) {
            d = activity;
            e = holder;
        }
    }

    private final Activity activity;
    public Shown data;

    public CustomToast(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        ToastHolder holder = new ToastHolder(message, Toast.LENGTH_LONG);
        Toast.makeText(activity, message, holder.duration).show();
        data = new Shown(activity, holder);
    }
}
