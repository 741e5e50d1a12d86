/*
 * Hosts the hub firmware upgrade screen in one frame container and picks one of two upgrade
 * fragments from the isJRF intent extra. On the other path it first checks the session's active
 * hub. With no hub it adds nothing and onResume sends the user to the splash screen. With an empty
 * auth token it starts LoginActivity and waits for the result, and otherwise it shows the upgrade
 * fragment at once. A successful login adds the fragment, a cancelled one closes the activity, and
 * the back key is ignored throughout.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.settings.fragment.HubFirmwareUpgradeFragment;
import com.garnelix.harmonyhub.ui.settings.fragment.UltimateHubFirmwareUpgradeFragment;

public class HubFirmwareUpgradeActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These flags are set before super.onCreate so they are in place when the base class's
        // onCreate runs; mShowMenu is set only after it.
        mShowTitleBar = false;
        mIsReconnectionRequired = true;
        super.onCreate(savedInstanceState);
        mShowMenu = true;
        setContentView(R.layout.frame_layout_view);

        // getExtras() is dereferenced directly, so this activity must be started with extras; a
        // missing isJRF key reads as false and takes the regular hub path.
        Boolean checkIsJRF = getIntent().getExtras().getBoolean("isJRF");
        if (!checkIsJRF)
        {
            if (mSession.getActiveHub() == null)
            {
                // Nothing to show; onResume sends the app back to the splash screen.
            }
            else if (TextUtils.isEmpty(mSession.getActiveHub().getHubInfo().getAuthToken()))
            {
                showLogin(true);
            }
            else
            {
                navigateFirmwareUpgradeFragment();
            }
        }
        else
        {
            // The isJRF path skips the hub and token checks entirely.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_container, new UltimateHubFirmwareUpgradeFragment()).addToBackStack(null).commit();

        }
    }

    @Override
    public void onBackPressed()
    {
        // disabled back key
    }

    public void showLogin(boolean isReconnecting)
    {
        if (mSession != null)
        {
            IHub hub = mSession.getActiveHub();
            if (hub != null)
            {
                HubInfo hubInfo = hub.getHubInfo();
                if (hubInfo != null)
                {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

                    intent.putExtra("email", hubInfo.getEmail());
                    intent.putExtra("host_name", hubInfo.getName());
                    intent.putExtra("discoveryServerUri", hubInfo.getDiscoveryServerUri());

                    final String baseUrl = "https://" + hubInfo.getAuthBaseUrl() + "/oauth2/token?";

                    intent.putExtra("base_url", baseUrl);
                    intent.putExtra("remoteId", hubInfo.getRemoteId());

                    intent.putExtra("optin", true);

                    // onActivityResult matches this request code to continue the flow after login.
                    startActivityForResult(intent, 9876);
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Checked on every resume, not only at creation, so the activity closes whenever the
        // session has no hub, including the case onCreate left empty.
        if (mSession.getActiveHub() == null)
        {
            startSplashActivity();
            finish();
        }
    }

    private void navigateFirmwareUpgradeFragment()
    {
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_container, new HubFirmwareUpgradeFragment()).addToBackStack(null).commit();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than OK and CANCELED leave the screen as it is.
        if (requestCode == 9876)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                navigateFirmwareUpgradeFragment();
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                finish();
            }
        }
    }
}
