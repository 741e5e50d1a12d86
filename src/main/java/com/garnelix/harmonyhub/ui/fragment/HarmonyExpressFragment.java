/*
 * Shows a screen with a title bar and a button that opens a store page through an ACTION_VIEW
 * market link. newInstance attaches the caller's bundle; onCreateView sets up the title bar and
 * the button listener only when arguments are present, so without them the button gets no
 * listener.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.widget.TitleBar;

/**
 * Shows a promotion screen whose button opens the store listing of a companion app.
 */
public class HarmonyExpressFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "HarmonyExpressFragment";
    /**
     * Bundle key for the title string; a missing key gives a null title to the title bar.
     */
    public static final String EXPRESS_TITLE = "express_title";

    /**
     * Sets up the title bar with the given title and hooks up the store button.
     */
    private void initTitleBar(View v, String title) {

        TitleBar titeBar = (TitleBar) v.findViewById(R.id.header_menu);
        // The left icon is set here, but no click handling for it is attached in this class.
        titeBar.setTitle(title).setTitleColor(Color.WHITE)
                .setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                .setLeftIcon(R.drawable.arrow_back_white)
                .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                .build();

        // The status bar gets the same colour as the title bar background.
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        v.findViewById(R.id.harmonyExpress_playStore).setOnClickListener(this);
    }

    /**
     * The bundle is attached as given; put EXPRESS_TITLE in it to get a title bar.
     */
    public static HarmonyExpressFragment newInstance(Bundle args) {
        HarmonyExpressFragment fragment = new HarmonyExpressFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // Only the store button is handled; other ids fall through to the default and nothing
        // happens.
        switch (v.getId()) {
            case R.id.harmonyExpress_playStore:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.expressapp"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the store link; the button does nothing.
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container only supplies layout parameters.
        View view = inflater.inflate(R.layout.harmonyexpress, container, false);

        if (getArguments() != null) {
            String expressTitle = getArguments().getString(EXPRESS_TITLE);
            initTitleBar(view, expressTitle);
        }

        return view;
    }
}
