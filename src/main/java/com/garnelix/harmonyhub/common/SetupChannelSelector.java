package com.garnelix.harmonyhub.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.app.core.IChannelSelector;

/**
 * Dev builds choose the channel of the setup pages before setup starts: the channel is the path
 * segment after the version in the setup URL (".../mobile/2/production/"), and the choice can
 * also stop the setup pages from being loaded ahead of the pairing screens.
 */
public class SetupChannelSelector {

    private static final String PREF_PRELOADING = "pref:SetupPreloading";

    private SetupChannelSelector() {
    }

    public static boolean isPreloadingEnabled(Context context) {
        return prefs(context).getBoolean(PREF_PRELOADING, true);
    }

    /**
     * Lists the channels of R.array.setup_channels: a pick is written into the stored setup URL and
     * the selector (when given) is told. The neutral button switches preloading.
     */
    public static void showChannelDialog(final Activity activity, final IChannelSelector selector) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String[] channels = activity.getResources().getStringArray(R.array.setup_channels);
        final boolean preloading = isPreloadingEnabled(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.setup_channel_title)
                .setItems(channels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setChannel(activity, channels[which]);
                        if (selector != null) {
                            selector.onChannelSelected();
                        }
                    }
                })
                .setNeutralButton(preloading ? R.string.setup_channel_preloading_off
                        : R.string.setup_channel_preloading_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(activity).edit().putBoolean(PREF_PRELOADING, !preloading).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void setChannel(Context context, String channel) {
        SharedPreferences prefs = prefs(context);
        String url = prefs.getString("pref:SetupDefaultUrl", null);
        if (url == null) {
            return;
        }
        String changed = url.replaceFirst("(/mobile/\\d+/)[^/]+", "$1" + channel);
        prefs.edit().putString("pref:SetupDefaultUrl", changed).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE);
    }
}
