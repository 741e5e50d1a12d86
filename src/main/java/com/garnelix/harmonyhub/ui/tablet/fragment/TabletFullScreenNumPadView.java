/*
 * Builds the tablet numeric keypad from an inflated layout and binds each key to a command of the
 * hub activity that the request listener reports as current. addNumericButtonHandlers looks up the
 * digit commands by index in a string array. It finds the enter and star commands by taking the
 * first ID the activity supports. Each key then either gets a touch listener or is disabled.
 * onEdit and onEditComplete switch an edit flag and rerun that binding, so edit mode disables
 * every key.
 */
package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.tablet.widget.TabletControlTouchListener;
import com.garnelix.harmonyhub.tablet.widget.TabletFullScreenCommandsView;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.KeycodeMapping;

import java.util.Arrays;
import java.util.List;

public class TabletFullScreenNumPadView extends View {

    private ITabletRequestListener mParentActivity;
    private Activity mControlActivity;
    private TabletFullScreenCommandsView mParentView;
    private View mNumPadView;
    private Context mContext;
    private boolean mIsInEditMode;

    /**
     * The context must be an Activity because it is cast for resource lookups, while the view and
     * the keypad use the application context. The keypad is inflated once with no parent, and the
     * caller attaches it through getNumPadView.
     */
    public TabletFullScreenNumPadView(ITabletRequestListener parentActivity,
                                      Context context, TabletFullScreenCommandsView parentView) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mControlActivity = (Activity) context;
        mParentView = parentView;
        mParentActivity = parentActivity;
        mNumPadView = View.inflate(mContext, R.layout.tablet_control_numerics, null);
    }

    /**
     * This method returns the first enter command available in the current activity
     *
     * @return ICommand object, or null if none is found
     */

    private ICommand getEnterCommandID() {
        // Tries each ID of the array in order and returns the first one the current activity
        // knows, so earlier entries take priority. With no current activity or no match, the enter
        // key ends up disabled.
        String[] commandTypes = TabletFullScreenNumPadView.this.getResources()
                .getStringArray(R.array.CTRL_NumpadNumE_Types);
        IHarmonyActivity activity = mParentActivity.getCurrentActivity();
        if (activity != null) {
            for (String commandType : commandTypes) {
                ICommand command = activity.getCommandFromId(commandType);
                if (command != null) {
                    return command;
                }
            }
        }
        return null;
    }

    /**
     * This method returns the first star command available in the current activity
     *
     * @return ICommand object, or null if none is found
     */

    private ICommand getStarCommandID() {
        // Same first-match search as getEnterCommandID, run over the star key's ID array.
        String[] commandTypes = TabletFullScreenNumPadView.this.getResources()
                .getStringArray(R.array.CTRL_NumpadNumSpl_Types);
        IHarmonyActivity activity = mParentActivity.getCurrentActivity();
        if (activity != null) {
            for (String commandType : commandTypes) {
                ICommand command = activity.getCommandFromId(commandType);
                if (command != null) {
                    return command;
                }
            }
        }
        return null;
    }

    /**
     * This method adds the onTouchListener for all numeric commands
     *
     * @return true if a listener was added to at least one button
     */

    public boolean addNumericButtonHandlers() {
        ICommand command;
        String[] commandTypes = mControlActivity.getResources().getStringArray(
                R.array.DEFAULT_CMD_Numeric);
        List<String> cmdTypes = Arrays.asList(commandTypes);
        IHarmonyActivity activity = mParentActivity.getCurrentActivity();
        // Without a current activity the keys are left as the last binding set them, and false is
        // returned.
        if (activity == null) {
            return false;
        }
        // Array entries 1 to 10 map to keys 0 to 9, so entry 0 is bound to no key. The array must
        // hold at least 11 entries, or get throws an IndexOutOfBoundsException.
        KeycodeMapping[] mappings = new KeycodeMapping[]{
                new KeycodeMapping(R.id.CTRL_Num0,
                        activity.getCommandFromId(cmdTypes.get(1))),
                new KeycodeMapping(R.id.CTRL_Num1Txt1,
                        activity.getCommandFromId(cmdTypes.get(2))),
                new KeycodeMapping(R.id.CTRL_Num2Txt1,
                        activity.getCommandFromId(cmdTypes.get(3))),
                new KeycodeMapping(R.id.CTRL_Num3Txt1,
                        activity.getCommandFromId(cmdTypes.get(4))),
                new KeycodeMapping(R.id.CTRL_Num4Txt1,
                        activity.getCommandFromId(cmdTypes.get(5))),
                new KeycodeMapping(R.id.CTRL_Num5Txt1,
                        activity.getCommandFromId(cmdTypes.get(6))),
                new KeycodeMapping(R.id.CTRL_Num6Txt1,
                        activity.getCommandFromId(cmdTypes.get(7))),
                new KeycodeMapping(R.id.CTRL_Num7Txt1,
                        activity.getCommandFromId(cmdTypes.get(8))),
                new KeycodeMapping(R.id.CTRL_Num8Txt1,
                        activity.getCommandFromId(cmdTypes.get(9))),
                new KeycodeMapping(R.id.CTRL_Num9Txt1,
                        activity.getCommandFromId(cmdTypes.get(10))),
                new KeycodeMapping(R.id.CTRL_NumEnter, getEnterCommandID()),
                new KeycodeMapping(R.id.CTRL_NumStar, getStarCommandID()),


        };

        boolean addListener = false;
        ImageButton root = null;
        KeycodeMapping mapping;
        for (int ind = 0; ind < mappings.length; ind++) {
            mapping = mappings[ind];
            root = (ImageButton) mNumPadView.findViewById(mapping.mButtonID);
            // In edit mode every key is disabled and skipped, so the method returns false. A
            // disabled view does not pass touches to the touch listener set in an earlier pass, so
            // those listeners do nothing while editing.
            if (mIsInEditMode) {
                root.setEnabled(false);
                continue;
            }
            command = mapping.mCommand;
            // A key whose command the activity lacks is disabled and given alpha 50 (0.5 times
            // 100).
            if (command == null) {
                root.setEnabled(false);
                ViewUtil.setImageViewAlpha(root, (int) (.5 * 100));

            } else {
                addListener = true;
                root.setEnabled(true);
                // Each pass installs a new listener holding the resolved command, with 3 as the
                // second argument where the slider bar passes 4.
                root.setOnTouchListener(
                        new TabletControlTouchListener((Command) command, 3, mParentActivity, mParentView)
                );
            }
        }
        return addListener;

    }

    public View getNumPadView() {
        return mNumPadView;
    }

    public void onEdit() {
        mIsInEditMode = true;
        addNumericButtonHandlers();
    }

    public void onEditComplete() {
        mIsInEditMode = false;
        // Leaving edit mode rebinds only when an activity is current. Otherwise the keys keep the
        // state the edit pass gave them.
        if (mParentActivity.getCurrentActivity() != null) {
            addNumericButtonHandlers();
        }
    }

}
