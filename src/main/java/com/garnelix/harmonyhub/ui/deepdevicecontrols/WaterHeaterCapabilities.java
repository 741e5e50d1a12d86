/*
 * Shows a popup of up to five choices for one water heater setting (mode, vacation or units),
 * placed by a width and left margin taken from the fragment arguments. onCreateView inflates the
 * layout, sizes the option container, sets the title and calls addRows, which picks the option
 * list and click listener from the "capability" argument. Each raw option value is shown through
 * getLocalizedOption. On tap, the button text is mapped back by getSelectedOption and handed to
 * the registered listener with the capability type, and the fragment then pops itself off the back
 * stack.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnelix.harmonyhub.R;

import java.util.ArrayList;

public class WaterHeaterCapabilities extends Fragment {
    /**
     * Raw value of the option now in effect, read from the "selection" argument; addRows compares
     * it case-insensitively with each option, so it must be non-null.
     */
    private String           currentSelection;
    private View             mParentView;
    private FragmentActivity mParentActivity;
    /**
     * Values of the "capability" argument; each one selects the argument key for the option list
     * and the click listener in addRows, and is echoed back to the listener.
     */
    public static final class Capability {
        public static final int MODE = 1;
        public static final int VACATION = 2;
        public static final int UNITS = 3;
    }
    /**
     * Receives the capability constant and the raw, unlocalized option value, such as
     * "energySaver", not the text shown on the button.
     */
    public interface CapabilitySelectionListener{
        void onCapabilitySelected(int type, String value);
    }
    private CapabilitySelectionListener         mCapabilityListener;

    /**
     * The capability argument must be one of the three constants, or modes stays null when the
     * loop reads its size. The list may hold at most five entries because inflateButtons returns
     * five buttons; buttons past the list length are left as the layout defines them.
     */
    private void addRows() {
        View.OnClickListener listener = null;

        Bundle bundle = getArguments();
        int type = bundle.getInt("capability");
        Button[] items = null;
        ArrayList<String> modes = null;
        switch (type) {
            case Capability.MODE :
                modes = bundle.getStringArrayList("modes");
                listener = onModeClick;
                currentSelection = bundle.getString("selection");
                items = inflateButtons(modes.size());
                break;
            case Capability.VACATION :
                modes = bundle.getStringArrayList("vacation");
                listener = onVactionClick;
                currentSelection = bundle.getString("selection");
                items = inflateButtons(modes.size());
                break;
            case Capability.UNITS :
                modes = bundle.getStringArrayList("units");
                listener = onUnitClick;
                currentSelection = bundle.getString("selection");
                items = inflateButtons(modes.size());
                break;
        }

        int i;
        for (i = 0; i < modes.size(); i++) {
            Button item = items[i];
            item.setText(getLocalizedOption(modes.get(i)));
            // The current option is drawn green. The plain tag is separate from the keyed tag
            // under R.id.separator, so setting it does not hide the separator lookup below.
            if(currentSelection.equalsIgnoreCase(modes.get(i)))
            {
                item.setTextColor(getResources().getColor(R.color.device_text_green));
                item.setTag(currentSelection);
            }
            item.setOnClickListener(listener);
            item.setVisibility(View.VISIBLE);
            // The next statement reads the separator view that inflateButtons stored under the
            // R.id.separator key and makes it visible along with its button.
            item.setTextSize(12);
            ((View) item.getTag(R.id.separator)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The requested count is not used; the method always looks up all five buttons and attaches
     * each matching separator as a keyed tag. mParentView must already be set, which onCreateView
     * does before it calls addRows.
     */
    private Button[] inflateButtons(int numberOfButtons) {
        Button[] buttons = new Button[5];
        buttons[0] = (Button) mParentView.findViewById(R.id.one);
        buttons[0].setTag(R.id.separator, mParentView.findViewById(R.id.separator_one));

        buttons[1] = (Button) mParentView.findViewById(R.id.two);
        buttons[1].setTag(R.id.separator, mParentView.findViewById(R.id.separator_two));

        buttons[2] = (Button) mParentView.findViewById(R.id.three);
        buttons[2].setTag(R.id.separator, mParentView.findViewById(R.id.separator_three));

        buttons[3] = (Button) mParentView.findViewById(R.id.four);
        buttons[3].setTag(R.id.separator, mParentView.findViewById(R.id.separator_four));

        buttons[4] = (Button) mParentView.findViewById(R.id.five);
        buttons[4].setTag(R.id.separator, mParentView.findViewById(R.id.separator_five));

        return buttons;
    }



    /**
     * Turns the localized button text back into the raw value, so the text must be what
     * getLocalizedOption produced. The listener is optional, and the popup closes either way.
     */
    View.OnClickListener  onModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;
            if(mCapabilityListener!=null){
                mCapabilityListener.onCapabilitySelected(Capability.MODE, getSelectedOption(button.getText().toString()));
            }
            mParentActivity.getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * Same flow as onModeClick, reported with the UNITS type.
     */
    View.OnClickListener  onUnitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;
            if(mCapabilityListener!=null){
                mCapabilityListener.onCapabilitySelected(Capability.UNITS, getSelectedOption(button.getText().toString()));
            }
            mParentActivity.getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * Same flow as onModeClick, reported with the VACATION type; addRows attaches it for the
     * VACATION capability.
     */
    View.OnClickListener  onVactionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;
            if(mCapabilityListener!=null){
                mCapabilityListener.onCapabilitySelected(Capability.VACATION, getSelectedOption(button.getText().toString()));
            }
            mParentActivity.getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * Attached to the root view, so a tap outside the option buttons closes the popup without
     * calling the listener.
     */
    View.OnClickListener onEmptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mParentActivity.getSupportFragmentManager().popBackStack();

        }
    };


    /**
     * The "width" and "left" arguments are applied in pixels to the option container, whose layout
     * params are cast to RelativeLayout.LayoutParams. mParentView is assigned before addRows
     * because inflateButtons reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mParentActivity = getActivity();
        View parentView = View.inflate(mParentActivity, R.layout.thermostat_options, null);
        mParentView = parentView;
        View optionContainer = parentView.findViewById(R.id.options);
        int marginLeft = bundle.getInt("width");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optionContainer.getLayoutParams();
        params.width = marginLeft;
        params.leftMargin = bundle.getInt("left");
        optionContainer.setLayoutParams(params);

        parentView.setOnClickListener(onEmptyClick);

        TextView capability = (TextView) parentView.findViewById(R.id.title);
        // The title goes through the same mapping as the options, so "mode" or "units" show
        // localized text and any other title is uppercased.
        capability.setText(getLocalizedOption(bundle.getString("capability_title")));

        addRows();
        return parentView;
    }


    /**
     * Case-insensitive lookup of known raw values; null is returned unchanged, and an unknown
     * value comes back uppercased, for example "eco" becomes "ECO". It needs an attached activity
     * for the resources.
     */
    public String getLocalizedOption(String option)
    {
        if(option==null)return option;

        if (option.equalsIgnoreCase("off"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE_Off);
        } else if (option.equalsIgnoreCase("on"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE_ON);
        } else if (option.equalsIgnoreCase("energySaver"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE_EnergySaver);
        } else if (option.equalsIgnoreCase("performance"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE_Performance);
        } else if (option.equalsIgnoreCase("vacation"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE_Vacation);
        } else if (option.equalsIgnoreCase("mode"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE);
        } else if (option.equalsIgnoreCase("units"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_Unit);
        } else if (option.equalsIgnoreCase("heatPumpOnly"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE_HeatPumpOnly);
        } else if (option.equalsIgnoreCase("highDemand"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE_HighDemand);
        }  else if (option.equalsIgnoreCase("electricOnly"))
        {
            return getActivity().getResources().getString(R.string.WATERHEATER_MODE_ElectricOnly);
        } else {
            return option.toUpperCase();
        }
    }

    /**
     * Reverse of getLocalizedOption, compared against the localized strings in order, so the first
     * equal string wins. Unknown text is lowercased, so an unknown raw value "fastHeat", shown as
     * "FASTHEAT", comes back as "fastheat" with different case.
     */
    public String getSelectedOption(String option)
    {
        if(option==null)return option;

        if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE_Off)))
        {
            return "off";
        } else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE_ON)))
        {
            return "on";
        } else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE_EnergySaver)))
        {
            return "energySaver";
        } else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE_Performance)))
        {
            return "performance";
        } else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE_Vacation)))
        {
            return "vacation";
        } else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE)))
        {
            return "mode";
        } else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_Unit)))
        {
            return "units";
        } else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE_HeatPumpOnly)))
        {
            return "heatPumpOnly";
        } else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE_HighDemand)))
        {
            return "highDemand";
        }  else if (option.equalsIgnoreCase(getActivity().getResources().getString(R.string.WATERHEATER_MODE_ElectricOnly)))
        {
            return "electricOnly";
        } else {
            return option.toLowerCase();
        }
    }



    /**
     * Only calls the superclass; the listener reference is kept after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Must be called before a tap to receive selections; without it, taps only close the popup.
     */
    public void setCapabilityListener(CapabilitySelectionListener mCapabilityListener) {
        this.mCapabilityListener = mCapabilityListener;
    }
}
