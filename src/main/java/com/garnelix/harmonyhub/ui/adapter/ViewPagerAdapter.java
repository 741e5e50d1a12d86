package com.garnelix.harmonyhub.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garnelix.harmonyhub.ui.fragment.ActivitiesFragment;
import com.garnelix.harmonyhub.ui.fragment.DeviceFragment;

/**
 * The two pages of the home screen: activities at index 0, devices at index 1. Each page is the
 * fragment's shared instance, so getItem hands back the fragment that is shown.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;

    public ViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return (position == 0) ? ActivitiesFragment.newInstance(mContext)
                : DeviceFragment.newInstance(mContext);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
