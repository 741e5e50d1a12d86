/*
 * Shows the sleep timer choices as a list and sends the chosen one to the active hub. getMenuArray
 * fills sleepTimerOptions from an integer array resource, picking a variant with a cancel entry
 * when a timer is known to be running. MenuAdapter turns each entry into a row label, and the item
 * click listener reads the same list by position. A choice of 0 cancels a running timer, any other
 * value sets a new one, and either way the screen pops off the back stack.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.IHub;

import java.util.ArrayList;

public class SleepTimerFragment extends BaseFragment {
    private IHub mHub;
    private ListView mListView;
    /**
     * Once true it stays true for this fragment instance, so the cancel variant is used on later
     * view creation even if the session no longer reports a live timer.
     */
    private boolean isSleepTimerSet = false;
    long timerValue = 0;
    TypedArray menu = null;
    ArrayList<Object> sleepTimerOptions = new ArrayList<>();

    /**
     * This method gets the array of time for sleep timer menu.
     */
    private void getMenuArray() {
        if (isSleepTimerSet || mSession.isSleepTimerAlive()) {
            isSleepTimerSet = true;
            menu = getActivity().getResources().obtainTypedArray(R.array.SleepTimer_Options_Cancel);
        } else
            menu = getActivity().getResources().obtainTypedArray(R.array.SleepTimer_Options);

        // Each entry is read as an int with 0 as the default, and the TypedArray is then recycled.
        // The list is rebuilt on each call, so repeated view creation does not duplicate entries.
        if (menu != null) {
            sleepTimerOptions = new ArrayList<>();
            for (int i = 0; i < menu.length(); i++) {
                sleepTimerOptions.add(menu.getInt(i, 0));
            }
            menu.recycle();
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.menu_new, container, false);

        mListView = (ListView) view.findViewById(R.id.MENU_List);
        mHub = mSession.getActiveHub();

        // Must run before the adapter is set, because getCount and getView read sleepTimerOptions.
        getMenuArray();
        //Check for the top bar and deal with the close and hookup
        final TextView topText = view.findViewById(R.id.SETTINGS_TITLE_Text);
        topText.setText(getString(R.string.MENU_SleepTimerTitle));
        mListView.setAdapter(new MenuAdapter(getActivity()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // sets the time for the particular menu
                int hours = (int)sleepTimerOptions.get(i);
                // 0 is the cancel entry. The hub gets -1 only when the session says a timer is
                // alive; otherwise nothing is sent.
                if (hours == 0) {
                    if (mSession.isSleepTimerAlive()) {
                        mHub.setSleepTimer(null, -1);
                    }
                } else {
                    isSleepTimerSet = true;
                    // The entry is multiplied by 60 before it is sent, so an entry of 2 goes to
                    // the hub as 120.
                    mHub.setSleepTimer(null, hours * 60);
                }
                // Runs for every choice, including cancel with no live timer, so any tap leaves
                // the screen.
                getFragmentManager().popBackStack();
            }
        });
        final ImageView homeImage = (ImageView) view.findViewById(R.id.TITLE_MenuBack);
        homeImage.setVisibility(View.VISIBLE);
        homeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();
            }
        });
        ((RelativeLayout) view.findViewById(R.id.TITLE_MenuClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }



    public class MenuAdapter extends BaseAdapter {
        private Context mContext;

        /**
         * Class Constructor
         *
         * @param context context used to inflate the rows
         */
        public MenuAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return sleepTimerOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered. Inflating with a null
            // parent means the row root's layout params from the XML are not applied.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.menu_items, null);
            }
            TextView menuText = (TextView) convertView
                    .findViewById(R.id.MENU_MenuText);
            // Compares the entry's text with "0". The cancel entry gets MENU_SleepCancel, and any
            // other value fills MENU_SleepTimer_item with its number, so 2 gives the item string
            // with "2".
            menuText.setText(sleepTimerOptions.get(position).toString().equalsIgnoreCase("0") ?
                    mContext.getResources().getString(R.string.MENU_SleepCancel) :
                    mContext.getResources().getString(R.string.MENU_SleepTimer_item,
                            sleepTimerOptions.get(position).toString()));
            return convertView;
        }
    }
}
