/*
 * Builds a settings screen that asks the user to add a device and then starts setup for it.
 * onCreateView reads the "add" argument into mSetupProperty, inflates the layout and calls
 * initUpgradeHub. initUpgradeHub picks the message, image and title for that property:
 * "addGlenlivet" and "addRemote" each get their own content, and any other value keeps the
 * layout's defaults. The pair, close and back views all send clicks to onClick, which either
 * passes mSetupProperty to the parent's launchSetup or leaves the screen.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import logitech.HarmonyButton;

public class SettingsUpgradeHubFragment extends SettingsLaunchSetupFragment implements View.OnClickListener {

    private View mView;
    private String mSetupProperty;
    private int mFragmentContainerId;
    private TextView mTitleText;
    HarmonyButton mPairButton;

    /**
     * This method register listener for upgrade hub and set the required data.
     */
    private void initUpgradeHub() {
        TextView messageTxtView = mView.findViewById(R.id.SETTINGS_AddKeyboard);
        TextView remoteAdditionalMessageView = mView.findViewById(R.id.additionalInfo);
        mTitleText = mView.findViewById(R.id.SETTINGS_TITLE_Text);
        // Triple clicks on the title are handled by a TripleClickListener built with the hosting
        // activity.
        mTitleText.setOnClickListener(new TripleClickListener(getActivity()));

        ImageView keyboardImage = mView.findViewById(R.id.SETTINGS_AddKeyboardImg);
        // The match ignores case, so any capitalization of the argument selects this content.
        if ("addGlenlivet".equalsIgnoreCase(mSetupProperty)) {
            messageTxtView.setText(R.string.SETTINGS_AddKeyboardText);
            keyboardImage.setImageResource(R.drawable.addkeyboard);
            mTitleText.setText(R.string.SETTINGS_AddSmartKeyboard);
        } else if ("addRemote".equalsIgnoreCase(mSetupProperty)) {
            //harmony remote item specific
            final TextView learmnMoreTxtView = mView.findViewById(R.id.learnMore);
            // Joins two string resources and appends a closing anchor tag before the text goes
            // through Utils.getHtmlText. LinkMovementMethod, set below, lets a link in the result
            // respond to taps.
            final String fs_learn_more = getString(R.string.learn_more) + getString(R.string.fs_learn_more) + "</a>";
            learmnMoreTxtView.setText(Utils.getHtmlText(fs_learn_more));
            learmnMoreTxtView.setVisibility(View.VISIBLE);
            learmnMoreTxtView.setMovementMethod(LinkMovementMethod.getInstance());

            keyboardImage.setImageResource(R.drawable.addhub_harmonyelite);
            mTitleText.setText(R.string.SETTINGS_AddRemote);
            //text specifc to harmony remote button
            messageTxtView.setText(R.string.Add_remote_instruction);
        }

        // mPairButton must already be looked up when this runs, and onCreateView does that just
        // before calling this method.
        mPairButton.setOnClickListener(this);
        // Returning true consumes every touch on the root view, so taps on empty parts of this
        // screen stop here instead of reaching views beneath it. onCreateView sets the same
        // listener again after this method returns.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The pair button starts setup for whatever property came in the arguments. Nothing here
        // checks that it is one of the two values initUpgradeHub handles.
        if (id == R.id.SETTINGS_AddKeyboardAdd) {
            launchSetup(mSetupProperty);
        } else if (id == R.id.TITLE_MenuClose) {
            activity.finish();
        } else if (id == R.id.TITLE_MenuBack ) {
            getFragmentManager().popBackStack();
        }
    }


    /**
     * This method inflats the layout for upgrade hub
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //tablet
        if (isLaunchedFromTablet) {
            mFragmentContainerId = R.id.menu_container;
        } else {
            mFragmentContainerId = R.id.menu_container;
        }
        // getArguments() must not be null here. If the "add" key is missing the value is null,
        // which matches neither branch in initUpgradeHub.
        mSetupProperty = getArguments().getString("add");
        mView = inflater.inflate(R.layout.settings_upgrade_hub, container, false);
        mPairButton = mView.findViewById(R.id.SETTINGS_AddKeyboardAdd);
        initUpgradeHub();

        mProgress = mView.findViewById(R.id.progress);

        //This now handles the menu close. no hookups needed
        (mView.findViewById(R.id.TITLE_MenuClose)).setOnClickListener(this);
        final ImageView backButton = mView.findViewById(R.id.TITLE_MenuBack);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        mView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        return mView;
    }
}
