package com.garnelix.harmonyhub.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.tablet.ui.ISleepNotification;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.ui.StopHarmonyActivity;
import com.garnelix.harmonyhub.ui.settings.fragment.AboutFragment;
import com.garnelix.harmonyhub.ui.settings.fragment.EditFragment;
import com.garnelix.harmonyhub.ui.settings.fragment.FixItDeviceFragment;
import com.garnelix.harmonyhub.ui.settings.fragment.HarmonySetupFragment;
import com.garnelix.harmonyhub.ui.settings.fragment.HarmonyUpgradeOptionFragment;
import com.garnelix.harmonyhub.ui.settings.fragment.SettingsApplicationFragment;
import com.garnelix.harmonyhub.ui.settings.fragment.SleepTimerFragment;

import java.util.ArrayList;
import java.util.HashMap;

import logitech.HarmonyDialog;

/**
 * The Class MenuFragment.
 */
public class MenuFragment extends BaseFragment implements ISleepNotification, View.OnTouchListener
{
	
	/** The m listview. */
	private ListView mListView;
	
	/** The is sleep timer set. */
	private boolean isSleepTimerSet = false;
	
	/** The timer value. */
	private long timerValue = 0;
	
	/** The position to update. */
	int positionToUpdate = -1;
	
	/** The m hub. */
	private IHub mHub;
	
	Handler handler = new Handler();
	
	/** The number of taps. */
	int numberOfTaps = 0;
	
	/** The last tap time ms. */
	long lastTapTimeMs = 0;
	
	/** The touch down ms. */
	long touchDownMs = 0;

	/** The menu item resource ids. */
	private ArrayList<Integer> mMenuItems = new ArrayList<Integer>();
	
	/** The menu adapter. */
	private MenuAdapter menuAdapter;



	private View tabletlinebreak;
	
	/**
	 * Called when the fragment is first created.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSession.getActiveHub();
	}
	
	/**
	 * The Class MenuAdapter.
	 */
	public class MenuAdapter extends BaseAdapter
	{
		
		/** The m context. */
		private Context mContext;
		
		/** The item string. */
		private ArrayList<String> itemString;
		
		/** The item list. */
		private ArrayList<Integer> itemList;
		/**
		 * Holds the same list the fragment passes in, so a rebuild in onResume reads the
		 * fragment's current ids.
		 */
		private ArrayList<Integer> mMenuItems = null;
		
		/**
		 * Instantiates a new menu adapter.
		 * 
		 * @param context
		 *            the context
		 * @param items
		 *            the items
		 */
		public MenuAdapter(Context context, ArrayList<Integer> items)
		{
			mContext = context;
			setMenuItems(items);
		}
		
		/**
		 * Sets the menu items and builds their display strings.
		 * 
		 * @param items
		 *            the menu item resource ids
		 */
		public void setMenuItems(ArrayList<Integer> items)
		{
			// Both lists are rebuilt from scratch on every call, so calling this again from
			// onResume never duplicates rows.
			mMenuItems = items;
			itemString = new ArrayList<String>();
			itemList = new ArrayList<Integer>();
			
			// Each id must name a typed array whose index 0 is the numeric item id and index 1 is
			// the display text.
			for (int i = 0; i < mMenuItems.size(); i++)
			{
				int identifier = mMenuItems.get(i);
				
				TypedArray mTypedArray = mContext.getResources().obtainTypedArray(identifier);
				itemString.add(mTypedArray.getString(1));
				itemList.add(mTypedArray.getInt(0, 0));
				
				/* recycle back to system */
				mTypedArray.recycle();
			}

			
			/* Change the string array to match the variable */
			if (mHub.getCurrentActivity() != null)
			{
				// Row 0 is always the help entry; with an activity running it is titled with that
				// activity's name.
				itemString.set(0, mContext.getString(R.string.MENU_Help, mHub.getCurrentActivity().getName()));
			}
			else
			{
				// With no current activity the sleep timer row is dropped from both lists
				// together, so positions in itemString and itemList stay aligned.
				int idx = itemString.indexOf(mContext.getString(R.string.HAMENU_SleepTitle));
				
				itemList.remove(idx);
				itemString.remove(idx);
				
				// The same row 0 shows the fix title when no activity is running.
				itemString.set(0, mContext.getString(R.string.MENU_Fix));
			}
			
			// The quit row is renamed only for a current activity that is not an HC activity;
			// otherwise it is removed from both lists.
			int idx = itemString.indexOf(mContext.getString(R.string.MENU_QuitActivity));
			if ((mHub.getCurrentActivity() != null) && (!mHub.getCurrentActivity().isHCActivity()))
			{
				itemString.set(idx, mContext.getString(R.string.MENU_QuitActivity, mHub.getCurrentActivity().getName()));
			}
			else
			{
				itemList.remove(idx);
				itemString.remove(idx);
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount()
		{
			return itemString.size();
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position)
		{
			// Rows are identified by the view tag set in getView, not by item or id.
			return 0;
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			
			/* Check if this row has been initiated before */
			if (row == null)
			{
				/* If not, inflate the row layout */
				LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflator.inflate(R.layout.menu_items, null);
			}
			
			TextView txtViewContent = (TextView) row.findViewById(R.id.MENU_MenuText);
			txtViewContent.setText(itemString.get(position));
			
			/* Remember the row of the sleep timer item (id 3) for timer updates */
			int id = itemList.get(position);
			// Id 3 is the sleep timer row; its position is kept so timer callbacks can update that
			// row directly.
			if (id == 3)
			{
				positionToUpdate = position;
			}
			
			// The click listener reads this tag back to choose which screen opens.
			row.setTag(id);
			
			return row;
		}
	}
	
	/* This function gets the menu array, converts to a array list */
	/**
	 * Gets the menu array.
	 */
	private void getMenuArray()
	{
		/* Get the list to be displayed */
		TypedArray mTypedArray = getActivity().getResources().obtainTypedArray(R.array.MENU_FullListNew);
		// The resource ids are copied out before recycle, since the typed array must not be read
		// after it.
		int len = mTypedArray.length();
		// Cleared first so a second onCreateView does not append the ids twice.
		mMenuItems.clear();
		for (int i = 0; i < len; i++)
		{
			int popid = mTypedArray.getResourceId(i, 0);
			mMenuItems.add(popid);
		}
		/* recycle back */
		mTypedArray.recycle();
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.garnelix.harmonyhub.common.BaseFragment#onActivityResult(int, int, android.content.Intent) */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// This result code pops every entry on the fragment back stack, whatever the request code
		// was.
		if (resultCode == 1026)
		{
			FragmentManager fm = getFragmentManager();
			// popBackStack is asynchronous, so the count stays fixed during the loop and one pop
			// is queued per entry.
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i)
			{
				fm.popBackStack();
			}
		}
		else if (requestCode == 9) /* This front is for stopping the activity If the actvity Ends then close te Menu screen */
		{
			/* Close the menu */
			if (!isLaunchedFromTablet)
			{
				getFragmentManager().popBackStack();
				getActivity().finish();
			}
			else /* If the menu is tablet view update it */
			{
				((MenuActivity) getActivity()).onReloadControls();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#getDefaultViewModelCreationExtras()
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	/**
	 * Exit menu.
	 */
	public void exitMenu()
	{
		// On a phone the menu is its own activity and is finished; on a tablet the host
		// MenuActivity closes it.
		if (isLaunchedFromTablet == false)
		{
			getFragmentManager().popBackStack();
			getActivity().finish();
            
		}
		else
		{
			((MenuActivity) getActivity()).onExitMenu();
            
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle) */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.menu_new, container, false);
		
		if (isLaunchedFromTablet) {
			v.findViewById(R.id.Line).setVisibility(View.GONE);
		}
		// The hub is read here rather than in onCreate because the adapter built below needs it.
		mHub = mSession.getActiveHub();

		mFragmentContainerId = R.id.menu_container;

		v.findViewById(R.id.header_menu).setOnTouchListener(this);
		
		RelativeLayout Title_close = (RelativeLayout) v.findViewById(R.id.TITLE_MenuClose);
		Title_close.setVisibility(View.VISIBLE);

		Title_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				exitMenu();
				
			}
		});
		
		// An empty click listener keeps taps on blank space from reaching views underneath.
		v.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				
			}
		});
		
		mListView = (ListView) v.findViewById(R.id.MENU_List);
		/* get the menu array (renders the resources as array), and build the list */
		getMenuArray();
		
		menuAdapter = new MenuAdapter(getActivity(), mMenuItems);
		mListView.setAdapter(menuAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			// Clicks less than a second apart are ignored, e.g. a second tap at 600 ms opens
			// nothing.
			private static final long THRESHOLD_MILLIS = 1000;
			private long lastClickMillis;
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				long curMillis = SystemClock.elapsedRealtime();
				if ((curMillis - lastClickMillis) < THRESHOLD_MILLIS)
				{
					return;
				}
				/* the row tag holds the menu item id */
				int tagValue = Integer.parseInt(arg1.getTag().toString());

				// If the hub went away, the user is sent back to the hub list instead of opening a
				// screen.
				if (mSession.getActiveHub() == null)
				{
					mSession.setActiveHub(null);
					mSession.getGlobalUIListener().notifySwitchHub();
					mSession.showHubListScreen(getActivity(), true);
					return;
				}

				switch (tagValue)
				{
				case 7:
					
					setFragment(new AboutFragment());
					break;
				case 1:
					
					String category ="Power Off";
					String label = "activity_name";
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("account_id", mSession.getActiveHub().getHubInfo().getAccountId());
					// An id of "-1" is treated as no real activity, so only the account id and
					// default label are logged.
					if (mHub.getCurrentActivity() != null && !mHub.getCurrentActivity().getId().equalsIgnoreCase("-1")) {
							parameters.put("activity_id", mHub.getCurrentActivity().getId());
							parameters.put("activity_name", mSession.getActiveHub().getConfigManager()
									.getActivityFromId(mHub.getCurrentActivity().getId()).getName());
							category = mSession.getActiveHub().getConfigManager().getActivityFromId(mHub.getCurrentActivity().getId()).getType().toString();
							label = "activity_type";
					}
					parameters.put(label, category);
					AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Help_Screen),parameters);
					setFragment(new FixItDeviceFragment());
					
					break;

				case 3:
					
					setFragment(new SleepTimerFragment());
					break;


				case 4:
					
					setFragment(new EditFragment());
					break;

				case 2:
					
					DeviceFragment deviceFragment = (DeviceFragment) getFragmentManager().findFragmentByTag("Device_Fragment");
					if (deviceFragment != null)
					{
						deviceFragment.fragmentNotify();
					}
					// Switching hubs disconnects the current hub before clearing it and telling
					// listeners.
					mSession.getActiveHub().disconnect();
					mSession.setActiveHub(null);
					mSession.getGlobalUIListener().notifySwitchHub();
					mSession.setInstaller(false);
					break;
				case 5:
				
					setFragment(new HarmonySetupFragment());
					break;

				case 6:

					setFragment(new SettingsApplicationFragment());
					break;

				case 8:

					onStopActivity(mHub.getCurrentActivity());
					break;

				case 10:


					setFragment(new HarmonyUpgradeOptionFragment());
					break;

				}
				// The time is updated only after a handled click, so ignored clicks do not extend
				// the debounce window.
				lastClickMillis = curMillis;
			}
		});
		
		return v;
	}

	private void onStopActivity(IHarmonyActivity activity)
	{
		IHarmonyActivity harmonyActivity = activity;

		if (harmonyActivity == null)
		{
			exitMenu();
		}
		else if ((!harmonyActivity.isHCActivity()) && !harmonyActivity.getId().toString().equalsIgnoreCase("-1"))
		{
			Intent intent = new Intent(getActivity(), StopHarmonyActivity.class);
			// Set before starting the stop screen so the session can tell this stop came from the
			// app.
			Session.mSelfActivityStop = true;
			
			intent.putExtra("key:ActivityID", harmonyActivity.getId());
			intent.putExtra("key:ActivityName", harmonyActivity.getName());
			
			startActivityForResult(intent, 9);
		}
	}

	private void setFragment(Fragment fragment)
	{
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ftHelper = fragmentManager.beginTransaction();

		ftHelper.addToBackStack(null);
		ftHelper.add(mFragmentContainerId, fragment, null);
		ftHelper.addToBackStack(null);
		ftHelper.commit();
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.garnelix.harmonyhub.common.BaseFragment#onResume() */
	@Override
	public void onResume()
	{
		// Rebuilding on resume picks up a change of current activity while another screen was on
		// top.
		super.onResume();
		/* Register for sleep timer notification */
		mSession.registerSleepNotification(this);
		/* Rebuild the menu items */
		menuAdapter.setMenuItems(mMenuItems);
		menuAdapter.notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.garnelix.harmonyhub.common.BaseFragment#onPause() */
	@Override
	public void onPause()
	{
		super.onPause();
		/* UnRegister for sleep timer notification */
		mSession.unRegisterSleepNotification(this);
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.garnelix.harmonyhub.tablet.ui.ISleepNotification#onSleepTimerCancelled() */
	@Override
	public void onSleepTimerCancelled()
	{
		isSleepTimerSet = false;
		updateView();
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.garnelix.harmonyhub.tablet.ui.ISleepNotification#onUIupdate(long) */
	@Override
	public void onUIupdate(long value)
	{
		isSleepTimerSet = true;
		timerValue = value;
		updateView();
	}
	
	/**
	 * Sets the value on the text field.
	 */
	private void updateView()
	{
		// Nothing happens until getView has recorded the sleep timer row.
		if (positionToUpdate != -1)
		{
			// The row index among visible children is the adapter position minus the first visible
			// position.
			if ((positionToUpdate - mListView.getFirstVisiblePosition()) != -1)
			{
				View view = mListView.getChildAt(positionToUpdate - mListView.getFirstVisiblePosition());
				/* The row is not currently shown */
				if (view == null)
				{
					return;
				}
				/* Hide the progress bar */
				ProgressBar progBar = (ProgressBar) view.findViewById(R.id.MENU_progressBar);
				progBar.setVisibility(View.GONE);
				
				TextView textView = (TextView) view.findViewById(R.id.MENU_extra);
				
				if (isSleepTimerSet)
				{
					textView.setVisibility(View.VISIBLE);
					// Under one minute, 60,000 ms, the countdown turns red.
					if (timerValue < (1 * 60 * 1000)) /* Less than a minute set it to red */
					{
						textView.setTextColor(Color.RED);
					}
					else
					{
						textView.setTextColor(getActivity().getResources().getColor(R.color.menu_text));
					}
					
					textView.setText("" + Utils.formatTime(timerValue));
				}
				else
				{
					textView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent) */
	@Override
	public boolean onTouch(final View v, MotionEvent event)
	{
		// The header counts quick taps; three in a row send diagnostic logs.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			touchDownMs = System.currentTimeMillis();
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			handler.removeCallbacksAndMessages(null);
			// A press held longer than the tap timeout resets the tap count.
			if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout())
			{
				// it was not a tap
				
				numberOfTaps = 0;
				lastTapTimeMs = 0;
				break;
			}
			
			// A tap counts toward the series only if it follows the last one within the double tap
			// timeout.
			if ((numberOfTaps > 0) && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout())
			{
				numberOfTaps += 1;
			}
			else
			{
				numberOfTaps = 1;
			}
			
			lastTapTimeMs = System.currentTimeMillis();
			
			if (numberOfTaps == 3)
			{
				HarmonyDialog dlg = new HarmonyDialog(getActivity(), 32);
				dlg.setTitleAndMessageText(getContext().getString(R.string.CUSTSPRT_AlertTitle), getContext().getString(R.string.CUSTSPRT_AlertMsg));
				dlg.setLeftAndRightButtonText(R.string.COMMON_OK_BTN, -1);
				dlg.show();
				/*1. capture logs from hub */
				if(mSession.getActiveHub()!=null) {
					mSession.getActiveHub().sendLogInfo();
				}
				/*2. capture  mobile site logs */
				mSession.getJavaScriptInterface().sendMSLog(); 
				Loggly.post(v.getContext(), "D1001", "Posting log by header tap","Triple Tap", "information", null, true, false);
				
			}
			
			else if (numberOfTaps == 2)
			{
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						// Nothing to do on a double tap
					}
				}, ViewConfiguration.getDoubleTapTimeout());
			}
		}
		}
		// Returning true consumes every event so the up event is always delivered here.
		return true;
	}

	private int mFragmentContainerId;

}
