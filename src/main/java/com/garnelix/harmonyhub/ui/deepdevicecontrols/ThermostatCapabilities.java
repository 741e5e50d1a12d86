/*
 * Shows a panel of up to five option buttons for one thermostat capability and reports the tapped
 * option to a registered listener. The "capability" argument picks the option list. onCreateView
 * inflates the layout, then sizes and places the panel from the "width" and "left" arguments.
 * addRows then fills the buttons from the matching argument list. Each option click passes the
 * button text to the listener if one is set, then pops the back stack, so the panel closes either
 * way; a tap outside the panel only closes it.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnelix.harmonyhub.R;

import java.util.ArrayList;

/**
 * Fragment for thermostat capability options 
 *
 */
public class ThermostatCapabilities extends Fragment {
	
	/**
	 * Root of the inflated layout, set in onCreateView; inflateButtons looks up the buttons in it,
	 * so it must be set before addRows runs.
	 */
	private View mParentView;
	/**
	 * Taken from the "selection" argument in every case; the button whose text equals it is drawn
	 * in green.
	 */
	private String currentSelection;
	private FragmentActivity mParentActivity;
	private CapabilitySelectionListener mCapabilityListener;
	
	
	/**
	 * A listener interface which will be notified if one of the capabilities is selected
	 */
	public interface CapabilitySelectionListener {
		public void onCapabilitySelected(int capability, String selection);
	}
	
	/**
	 * Codes read from the "capability" argument and passed back as the first argument to
	 * onCapabilitySelected.
	 */
	public static final class Capability {
		public static final int MODE = 1;
		public static final int FAN = 2;
		public static final int TURNOFF_AWAY = 3;
		public static final int HOLD = 4;
		public static final int UNITS = 5;
	}
	
	View.OnClickListener onModeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button mode = (Button)v;
			if(mCapabilityListener != null) {
				String modeSelected = mode.getText().toString();
				// A mode whose text matches the heat-cool label string, ignoring case, is reported
				// as "auto"; any other mode is reported with its shown text.
				if(modeSelected.equalsIgnoreCase(getResources().getString(R.string.THERMOSTAT_heatcool))) {
					modeSelected = "auto";
				}
				mCapabilityListener.onCapabilitySelected(Capability.MODE, modeSelected);
			}
			// Runs even when no listener is set, so a click always closes the panel.
			mParentActivity.getSupportFragmentManager().popBackStack();
		}
	};

	View.OnClickListener onTurnOffClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button turnOffAwayButton = (Button)v;
			if(mCapabilityListener != null) {
				mCapabilityListener.onCapabilitySelected(Capability.TURNOFF_AWAY, turnOffAwayButton.getText().toString());
			}
			mParentActivity.getSupportFragmentManager().popBackStack();
		}
	};
	
	View.OnClickListener onUnitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button unitButton = (Button)v;
			if(mCapabilityListener != null) {
				mCapabilityListener.onCapabilitySelected(Capability.UNITS, unitButton.getText().toString());
			}
			mParentActivity.getSupportFragmentManager().popBackStack();
		}
	};
	
	View.OnClickListener onFanClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button fan = (Button)v;
			if(mCapabilityListener != null) {
				mCapabilityListener.onCapabilitySelected(Capability.FAN, fan.getText().toString());
			}
			mParentActivity.getSupportFragmentManager().popBackStack();
		}
	};
	
	View.OnClickListener onHoldClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button hold = (Button)v;
			if(mCapabilityListener != null) {
				mCapabilityListener.onCapabilitySelected(Capability.HOLD, hold.getText().toString());
			}
			mParentActivity.getSupportFragmentManager().popBackStack();
		}
	};
	
	/**
	 * Set on the root view in onCreateView, so a tap outside the options closes the panel without
	 * reporting anything.
	 */
	View.OnClickListener onEmptyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mParentActivity.getSupportFragmentManager().popBackStack();
		}
	};
	
	
	/**
	 * Each capability case chooses its own list key and click handler, but all of them read the
	 * same "selection" key.
	 */
	private void addRows() {
		Bundle arguments = getArguments();
		int capability = arguments.getInt("capability");
		
		Button[] btns = null;
		ArrayList<String> list = null;
		View.OnClickListener listener = null;
		switch (capability) {
		case Capability.MODE :
			list = arguments.getStringArrayList("modes");
			listener = onModeClick;
			currentSelection = arguments.getString("selection");
			btns = inflateButtons(list.size());
			break;

		case Capability.FAN :
			list = arguments.getStringArrayList("fan");
			listener = onFanClick;
			currentSelection = arguments.getString("selection");
			btns = inflateButtons(list.size());
			break;
			
		case Capability.TURNOFF_AWAY :
			list = arguments.getStringArrayList("turnoffaway");
			listener = onTurnOffClick;
			currentSelection = arguments.getString("selection");
			btns = inflateButtons(list.size());
			break;
			
		case Capability.HOLD :
			list = arguments.getStringArrayList("hold");
			listener = onHoldClick;
			currentSelection = arguments.getString("selection");
			btns = inflateButtons(list.size());
			break;
		
		case Capability.UNITS :
			list = arguments.getStringArrayList("units");
			listener = onUnitClick;
			currentSelection = arguments.getString("selection");
			btns = inflateButtons(list.size());
			break;
			
		default :
			break;
		}
		
		
		// The list can hold at most five entries, because inflateButtons returns exactly five
		// buttons. For example, a list of three modes shows buttons one to three and their
		// separators, and the other two are left as the layout sets them.
		for(int i = 0; i< list.size(); i++) {
			Button button = btns[i];
			button.setText(list.get(i));
			// The selection must be non-null here. The matching button also gets the selection as
			// its plain tag.
			if(currentSelection.equals(list.get(i))) {
				button.setTextColor(getResources().getColor(R.color.device_text_green));
				button.setTag(currentSelection);
			}
			
			button.setOnClickListener(listener);
			button.setVisibility(View.VISIBLE);
			// This reads the separator that inflateButtons stored under the R.id.separator key.
			View separator = (View)button.getTag(R.id.separator);
			separator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the same five buttons whatever the size is. Each button is paired with its separator
	 * through a keyed tag, so addRows can show both together.
	 */
	private Button[] inflateButtons(int size) {
		Button btns[] = new Button[5];
		btns[0] = (Button) mParentView.findViewById(R.id.one);
		btns[0].setTag(R.id.separator, mParentView.findViewById(R.id.separator_one));
		btns[1] = (Button) mParentView.findViewById(R.id.two);
		btns[1].setTag(R.id.separator, mParentView.findViewById(R.id.separator_two));
		btns[2] = (Button) mParentView.findViewById(R.id.three);
		btns[2].setTag(R.id.separator, mParentView.findViewById(R.id.separator_three));
		btns[3] = (Button) mParentView.findViewById(R.id.four);
		btns[3].setTag(R.id.separator, mParentView.findViewById(R.id.separator_four));
		btns[4] = (Button) mParentView.findViewById(R.id.five);
		btns[4].setTag(R.id.separator, mParentView.findViewById(R.id.separator_five));
		return btns;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		mParentActivity = this.getActivity();

		// The layout is inflated without a parent. The options view inside it must sit in a
		// RelativeLayout, because its layout params are cast to that type.
		mParentView = View.inflate(mParentActivity, R.layout.thermostat_options, null);
		
		View mainOptionsLayout = mParentView.findViewById(R.id.options);
		int width = arguments.getInt("width");
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainOptionsLayout.getLayoutParams();
		layoutParams.width = width;
		layoutParams.leftMargin = arguments.getInt("left");
		mainOptionsLayout.setLayoutParams(layoutParams);
		mParentView.setOnClickListener(onEmptyClick);
		// This must come after mParentView is assigned, because addRows finds its buttons through
		// it.
		addRows();
		
		return mParentView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Replaces any earlier listener. With null, clicks still close the panel but nothing is
	 * reported.
	 */
	public void setCapabilityListener(CapabilitySelectionListener listener) {
		mCapabilityListener = listener;
	}
}
