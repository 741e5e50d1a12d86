/*
 * Shows the fix-it device screen as a fragment and asks the host activity to finish on attach when
 * there is no active hub or no config manager. The view is built by FixItDeviceView. Its title
 * close button posts a help-end analytic event and finishes the host, and its back button pops the
 * back stack; each is wired only if the layout contains it.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.widget.FixItDeviceView;

public class FixItDeviceFragment extends BaseFragment
{
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (mSession.getActiveHub() == null || mSession.getActiveHub().getConfigManager() == null)
        {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        FixItDeviceView fixItDeviceView =new FixItDeviceView(getContext());
        final View root = fixItDeviceView.initView(null);
        RelativeLayout titleCloseButton = (RelativeLayout) root.findViewById(R.id.TITLE_MenuClose);
        // Null checks let initView return layouts that lack either title button.
        if (titleCloseButton != null)
        {
            titleCloseButton.setVisibility(View.VISIBLE);
            titleCloseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The event is posted before finish so it is recorded as the screen closes.
                    AnalyticEventManager.postActivityAnalyticEvent("help end");
                    getActivity().finish();
                }
            });
        }
        ImageView titleBackButton = (ImageView) root.findViewById(R.id.TITLE_MenuBack);
        if (titleBackButton != null)
        {
            titleBackButton.setVisibility(View.VISIBLE);
            titleBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Back pops the top back-stack entry rather than closing the host activity.
                    getFragmentManager().popBackStack();
                }
            });
        }
        return fixItDeviceView;
    }
}
