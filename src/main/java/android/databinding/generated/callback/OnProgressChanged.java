/*
 * Forwards each seek bar progress change to a shared Listener and adds the fixed source id, so one
 * listener can serve several seek bars and still tell them apart.
 */
package android.databinding.generated.callback;

import android.databinding.adapters.SeekBarBindingAdapter;
import android.widget.SeekBar;

public final class OnProgressChanged implements SeekBarBindingAdapter.OnProgressChanged {
    // listener field
    final Listener mListener;
    // callback id
    final int mSourceId;
    /**
     * The id is set once here, and every callback from this instance carries it.
     */
    public OnProgressChanged(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        mListener._internalCallbackOnProgressChanged(mSourceId , arg0, arg1, arg2);
    }
    // callbacks
    public interface Listener {
        public void _internalCallbackOnProgressChanged(int sourceId , SeekBar arg0, int arg1, boolean arg2);
    }
}
