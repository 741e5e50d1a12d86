/*
 * Builds the settings About screen: a list whose rows come from a string array, plus close and
 * back controls in the title bar. Tapping row 0, 1 or 2 logs an analytics event and adds the
 * version, customer support or privacy policy fragment over the menu container. A one-second guard
 * drops repeated taps.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;

import java.util.ArrayList;

public class AboutFragment extends BaseFragment {

	private ListView mListView;
	private int mFragmentContainerId;
	private ArrayList<Integer> mMenuItems;

	/**
	 * View models created through this fragment's default factory receive no creation extras.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public AboutFragment() {
		mMenuItems = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.menu_new, container, false);

		final boolean bIsTablet = isLaunchedFromTablet;
		mFragmentContainerId = R.id.menu_container;
		RelativeLayout TITLE = (RelativeLayout) v.findViewById(R.id.TITLE_MenuClose);
		TITLE.setVisibility(View.VISIBLE);
		TITLE.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Close finishes the whole host activity, not just this fragment.
				AboutFragment.this.getActivity().finish();
			}
		});

		ImageView back = (ImageView) v.findViewById(R.id.TITLE_MenuBack);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back removes only the top entry of the fragment back stack.
				AboutFragment.this.getFragmentManager().popBackStack();
			}
		});

		mListView = (ListView) v.findViewById(R.id.MENU_List);
		TextView title  =(TextView)v.findViewById(R.id.SETTINGS_TITLE_Text);
		title.setText(R.string.SETTINGS_About);
		mListView.setAdapter(new MenuAdapter(getActivity(), mMenuItems));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Starts at 0, so the first tap passes once the device has been up for more than a
			// second.
			private long lastClickMillis;
			private static final long THRESHOLD_MILLIS = 1000L;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long currentClickMillis = SystemClock.elapsedRealtime();
				// Taps within a second of the last accepted one are dropped; after an accepted tap
				// at 5000 ms, a tap at 5600 ms is ignored and the window is not moved.
				if (currentClickMillis - lastClickMillis < THRESHOLD_MILLIS) {
					return;
				}
				switch (position) {
					case 0:
						AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Settings_About));
						setFragment(new VersionFragment());
						break;
					case 1:
						setFragment(new CustomerSupportFragment());
						AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Settings_Customer_Support));
						break;
					case 2:
						setFragment(new PrivacyPolicyFragment());
						AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Settings_Privacypolicy));
						break;
					default:
						break;

				}
				// Updated for every accepted tap, including positions with no case.
				lastClickMillis=currentClickMillis;
			}
		});
		return v;
	}

	/**
	 * The row count and labels come only from the Settings_about_options array, in array order,
	 * which the click positions in the switch follow.
	 */
	public class MenuAdapter extends BaseAdapter{

		private Context mContext;

		private String[] itemString;

		public MenuAdapter(Context context, ArrayList<Integer> resourceids){
			mContext = context;
			itemString = mContext.getResources().getStringArray(R.array.Settings_about_options);
		}

		@Override
		public int getCount() {
			return itemString.length;
		}

		/**
		 * Click handling uses only the position, so these item and id values are not read here.
		 */
		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when one is given and inflates a new one otherwise.
			if(v == null){
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.menu_items, null);
			}

			TextView titleView = (TextView)v.findViewById(R.id.MENU_MenuText);
			titleView.setText(itemString[position]);
			return v;
		}
	}

	/**
	 * Adds rather than replaces, so this screen's views stay beneath the new fragment, and records
	 * a back stack entry so the back control can pop it. The commit is scheduled, not run at once.
	 */
	public void setFragment(Fragment fragment){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragementTransaction = fragmentManager.beginTransaction();
		fragementTransaction.addToBackStack(null);
		fragementTransaction.add(mFragmentContainerId, fragment, null);
		fragementTransaction.addToBackStack(null);
		fragementTransaction.commit();
	}
}
