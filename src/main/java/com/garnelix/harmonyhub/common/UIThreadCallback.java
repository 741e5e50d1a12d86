/*
 * Relays IRequestCallback events from whichever thread calls them to the UI thread of either a
 * BaseActivity or a BaseFragment. Each constructor sets one target and clears the other. Each
 * callback builds a Runnable that forwards the same event and message to that target, and post
 * hands it to runOnUiThread. For a fragment, no Runnable is made while it has no host activity,
 * and the host is checked again when posting, so events for a detached fragment are dropped rather
 * than queued.
 */
package com.garnelix.harmonyhub.common;

import android.app.Activity;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IRequestCallback;

/**
 * UIThread wrapper class.
 */
public class UIThreadCallback  implements IRequestCallback {
    /**
     * At most one of activity and fragment is non-null; post relies on this and uses fragment
     * whenever activity is null.
     */
    private BaseActivity activity;
    private BaseFragment fragment;

    public UIThreadCallback(BaseActivity activity) {
        fragment = null;
        this.activity = activity;
    }

    public UIThreadCallback(BaseFragment fragment) {
        activity = null;
        this.fragment = fragment;
    }

    @Override
    public void onAdditionalInfoRequired(final int event, final HarmonyMessage info) {
        // runnable stays null when no target can take the event, and post then does nothing.
        Runnable runnable = null;

        if (activity != null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // This runs later on the UI thread, so the activity's handler executes there
                    // rather than on the caller's thread.
                    activity.onAdditionalInfoRequired(event, info);
                }
            };
        } else if (fragment != null) {
            // A fragment without a host activity has no UI thread to post to, so the event is
            // discarded.
            if (fragment.getActivity() != null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        fragment.onAdditionalInfoRequired(event, info);
                    }
                };
            }
        }

        post(runnable);
    }

    /**
     * Same dispatch as onAdditionalInfoRequired, forwarding to onComplete.
     */
    @Override
    public void onComplete(final int event, final HarmonyMessage result) {
        Runnable runnable = null;

        if (activity != null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    activity.onComplete(event, result);
                }
            };
        } else if (fragment != null) {
            if (fragment.getActivity() != null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        fragment.onComplete(event, result);
                    }
                };
            }
        }

        post(runnable);
    }

    /**
     * Same dispatch as onAdditionalInfoRequired, forwarding to onError.
     */
    @Override
    public void onError(final int event, final HarmonyMessage error) {
        Runnable runnable = null;

        if (activity != null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    activity.onError(event, error);
                }
            };
        } else if (fragment != null) {
            if (fragment.getActivity() != null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        fragment.onError(event, error);
                    }
                };
            }
        }

        post(runnable);
    }

    /**
     * Same dispatch as onAdditionalInfoRequired, forwarding to onProgress.
     */
    @Override
    public void onProgress(final int event, final HarmonyMessage progress) {
        Runnable runnable = null;

        if (activity != null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    activity.onProgress(event, progress);
                }
            };
        } else if (fragment != null) {
            if (fragment.getActivity() != null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        fragment.onProgress(event, progress);
                    }
                };
            }
        }

        post(runnable);
    }

    /**
     * Chooses where to run the Runnable from whichever target is set, checking the activity first.
     */
    private void post(Runnable runnable) {
        if (runnable != null) {
            if (activity != null) {
                // runOnUiThread runs the Runnable immediately when already on the UI thread, and
                // otherwise queues it for that thread.
                activity.runOnUiThread(runnable);
            } else {
                // getActivity() is read again here and checked, since the fragment may have been
                // detached after the runnable was made.
                Activity host = fragment.getActivity();
                if (host != null) {
                    host.runOnUiThread(runnable);
                }
            }
        }
    }
}
