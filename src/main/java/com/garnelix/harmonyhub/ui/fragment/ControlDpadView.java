/*
 * Builds a remote-control D-pad panel: it inflates a layout into a host container, sizes the
 * shaped arrow buttons and a grid, and binds each button to a hub command that it looks up through
 * ControlsView. setControlList must run before initDpadView, because getCommand and
 * enableDisableControls read mControlsList. initDpadView sets dpadView, mHub and the created flag
 * that the later methods rely on. initDpadCommands picks the commands for a drag-and-drop page,
 * either the defaults from resources or saved customizations with stale entries pruned. Two touch
 * listeners are provided: one sends press and release commands to the hub, the other starts and
 * cancels drags.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.data.SendCommands;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.widget.ControlsView;
import com.garnelix.harmonyhub.widget.ShapedImageButton;
import com.garnelix.harmonyhub.widget.dragdrop.CommandLayout;
import com.garnelix.harmonyhub.widget.dragdrop.DragController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Extends View, but the visible buttons live in dpadView, which is inflated into the host layout;
 * this object mostly holds state and listeners.
 */
public class ControlDpadView extends View {

	/**
	 * Set true only at the end of initDpadView. Until then enableDisableControls returns false
	 * immediately, so an earlier setControlList changes no button state.
	 */
	private boolean mCreated = false;
	private View dpadView;
	private GridView dpadGridView;
	private ArrayList<String> mControlsList;
	private IHub mHub;
	private Context mContext;
	private ControlsView mControlsView;
	/**
	 * SHAPED_BUTTON_ARRAY, SHAPED_BUTTON_IMAGEID, SHAPED_BUTTON_RESOURCE, dpadHight and dpadWidth
	 * are parallel arrays in the order up, right, left, down. Reordering one means reordering all
	 * of them.
	 */
	private final int[] SHAPED_BUTTON_ARRAY = { R.id.CTRL_DPadUpImgBtn,
			R.id.CTRL_DPadRightImgBtn, R.id.CTRL_DPadLeftImgBtn,
			R.id.CTRL_DPadDownImgBtn };
	private final int[] SHAPED_BUTTON_IMAGEID = { R.drawable.dpad_up,
			R.drawable.dpad_right, R.drawable.dpad_left, R.drawable.dpad_down };
	/**
	 * These buttons get a touch handler from setCommandButtonHandler rather than a SendCommands
	 * tag like the arrows.
	 */
	private final int[] NORMAL_BUTTON_ARRAY = { R.id.CTRL_DPadOKImgBtn,
			R.id.CTRL_DPADPageBackImgBtn, R.id.CTRL_DPADPageUpImgBtn,
			R.id.CTRL_DPADPageDownImgBtn };

	/**
	 * Filled by initArray. Slots 0 and 3 (up, down) take the shaped height and the D-pad width;
	 * slots 1 and 2 (right, left) take the D-pad width as height and the shaped height as width.
	 */
	int[] dpadHight = new int[4];
	int[] dpadWidth = new int[4];
	private int mScreenWidth;

	private final int[] SHAPED_BUTTON_RESOURCE = {
			R.drawable.control_directionup, R.drawable.control_directionright,
			R.drawable.control_directionleft,
			R.drawable.control_directiondown };

	public ControlDpadView(Context context, ControlsView controlsView) {
		super(context);
		this.mContext = context;
		this.mControlsView = controlsView;
	}

	/**
	 * Always reports the container id, whatever setId was given.
	 */
	@Override
	public int getId() {
		return R.id.CTRL_DPadContainer;
	}

	private DragController mDragController;

	public void setDragController(DragController controller) {
		this.mDragController = controller;
	}

	/**
	 * Returns true when at least one OK or arrow control is supported; otherwise the inflated view
	 * is set to GONE and false is returned.
	 */
	public boolean initDpadView(int screenWidth, ViewGroup root) {
		mScreenWidth = screenWidth;
		// The application context must be a Session, or this cast throws.
		mHub = ((Session) mContext.getApplicationContext()).getActiveHub();

		Logger.info("ControlDpadFragment", "onCreateView", "In");
		ViewGroup dpadViewContainer = (ViewGroup) root
				.findViewById(R.id.DpadView);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Because a root is given, inflate attaches the layout to the container and returns the
		// container, so dpadView is the container and findViewById searches its children.
		dpadView = inflater.inflate(R.layout.control_dpad_with_grid,
				dpadViewContainer);
		dpadGridView = (GridView) dpadView.findViewById(R.id.dpadGrid);

		initArray(getResources());
		TextView okButtonText = (TextView) dpadView
				.findViewById(R.id.CTRL_DPadOKText);
		okButtonText.setText("OK");

		for (int i = 0; i < SHAPED_BUTTON_ARRAY.length; i++) {
			View viewGroup = dpadView.findViewById(R.id.CTRL_DPadLayout);

			ShapedImageButton dpadButton = (ShapedImageButton) viewGroup
					.findViewById(SHAPED_BUTTON_ARRAY[i]);
			setImageResource(getResources(), dpadButton, i);

			dpadButton.setBackgroundImageID(SHAPED_BUTTON_IMAGEID[i],
					dpadHight[i], dpadWidth[i], mContext);
			// Set the command sender as the button's tag.
			ICommand command = getCommand(dpadButton.getId());
			// An arrow whose command ControlsView cannot resolve gets no SendCommands tag.
			if (null != command) {
				dpadButton.setTag(R.id.command_id, new SendCommands(mHub,
						command, dpadButton));
			}
		}

		// Integer division happens before the multiply: a 1080-pixel screen gives a grid 270 wide
		// and 810 tall.
		dpadGridView.getLayoutParams().width = mScreenWidth / 4;
		dpadGridView.getLayoutParams().height = (mScreenWidth / 4) * 3;

		ICommand command;
		ArrayList<Command> supportedCommands = new ArrayList<Command>();
		for (int i = 0; i < NORMAL_BUTTON_ARRAY.length; i++) {
			ImageButton imageBtn = (ImageButton) dpadView
					.findViewById(NORMAL_BUTTON_ARRAY[i]);

			command = getCommand(NORMAL_BUTTON_ARRAY[i]);
			// Only the OK button has an alternate, WiiA, used when Select is absent.
			if (command == null) {
				command = getAlternateCommand(NORMAL_BUTTON_ARRAY[i]);
			}
			// A button with no resolvable command gets no touch handler.
			if (command != null && imageBtn != null) {
				setCommandButtonHandler(mHub, imageBtn, command);
			}
			if (NORMAL_BUTTON_ARRAY[i] != R.id.CTRL_DPadOKImgBtn) {
				if (command != null && imageBtn != null)
					supportedCommands.add((Command) command);
			}
		}
		mCreated = true;

		if (dpadViewContainer != null) {
			dpadViewContainer.getLayoutParams().width = screenWidth;
			dpadViewContainer.requestLayout();
		}

		// Run after mCreated is set, otherwise it would return false and hide the pad.
		boolean showDPad = enableDisableControls(dpadView);
		if (!showDPad)
			dpadView.setVisibility(View.GONE);

		return showDPad;
	}

	/**
	 * In device mode the defaults are always used. In activity mode, status "new" or "changed"
	 * uses the defaults and "nochange" loads saved customizations. Any other status, including the
	 * empty string when there is no model, leaves the list empty.
	 */
	public void initDpadCommands(int pageIndex) {
		ArrayList<Command> dpadCommands = new ArrayList<Command>();

		if (!mControlsView.isDeviceMode()) {
			IHarmonyActivity activity = mControlsView.getParentActivity()
					.getCurrentActivity();

			HarmonyActivityModel activityModel = (HarmonyActivityModel) activity
					.getCustomObject();

			String activityStatus = "";
			if (activityModel != null)
				activityStatus = activityModel.getActivityStatus();

			if ("new".equals(activityStatus)
					|| "changed".equals(activityStatus)) {
				dpadCommands = getDpadPageCommands(mContext);
			} else if ("nochange".equals(activityStatus)) {
				dpadCommands = CustomizationDao.getCustomizedButtons(
						activity.getId(), "DPAD");

				// Saved commands that the hub's device command set lacks and whose action type is
				// 0 are pruned from the list and from the database, except those also in the
				// default layout.
				if (dpadCommands.size() > 0) {
					// Remove the paused/hidden commands from the list
					// to save in db...
					Commands defaultCommands = AppUtils
							.getAllDeviceCommands(mHub);

					Commands commandsToRemove = new Commands();
					// To remove the paused hidden commands.
					if (defaultCommands.size() > 0) {
						for (Command c : dpadCommands) {
							if (defaultCommands.findCommand(c.getID()) == null
									&& c.getActionType() == 0) {
								commandsToRemove.add(c);
							}
						}
					}

					// Keep the default D-pad page commands out of the
					// removal list
					ArrayList<Command> dpadLayout = getDpadPageCommands(mContext);
					for (Command c : dpadLayout) {
						commandsToRemove.remove(c);
					}

					if (commandsToRemove.size() > 0) {
						// Drop them from the list and delete them from the db
						dpadCommands.removeAll(commandsToRemove);
						for (Command c : commandsToRemove) {
							CustomizationDao.deleteSingleCommand(
									mHub.getHubUID(), activity.getId(), c.getID());
						}
					}

				}
				// If pruning or the database leaves nothing, the defaults are used. A first entry
				// with id DummyCommand (any case) clears the list, so the page is built empty.
				if (dpadCommands.size() == 0) {
					dpadCommands = getDpadPageCommands(mContext);
				} else {
					if (dpadCommands.get(0).getID().equalsIgnoreCase("DummyCommand")) {
						dpadCommands.removeAll(dpadCommands);
					}
				}

			}
		} else {
			// Device mode
			dpadCommands = getDpadPageCommands(mContext);
		}
		// Every command is tagged DPAD before handoff. setDragController must have been called
		// first, or mDragController is null here.
		for (Command c : dpadCommands) {
			c.setCommandType("DPAD");
		}
		mDragController.createDpadCommandPage(dpadView, pageIndex,
				dpadCommands);
	}

	/**
	 * Get the list of commands
	 * 
	 * @param ctx
	 * @return List - list of commands
	 */
	private ArrayList<Command> getDpadPageCommands(Context ctx) {
		// One entry is produced per resource name, so the result always has as many commands as
		// the resource array.
		String[] dpad_commands = ctx.getResources().getStringArray(
				R.array.DEFAULT_DpadCommand);
		List<String> dpadCommandArray = Arrays.asList(dpad_commands);

		Commands commands = new Commands();

		for (int i = 0; i < dpadCommandArray.size(); i++) {
			Command c = null;
			String commandToSearch = null;

			if (dpadCommandArray.get(i).equals("Back")) {
				// The Back slot tries Back, PageBack, Return, Exit, Cancel in that order, which
				// differs from getCommand's PageBack-first order for the page-back button.
				if (mControlsList.contains("Back")) {
					commandToSearch = "Back";
				} else if (mControlsList.contains("PageBack")) {
					commandToSearch = "PageBack";
				} else if (mControlsList.contains("Return")) {
					commandToSearch = "Return";
				} else if (mControlsList.contains("Exit")) {
					commandToSearch = "Exit";
				} else if (mControlsList.contains("Cancel")) {
					commandToSearch = "Cancel";
				}

				c = (Command) mControlsView.getCommandFromID(commandToSearch);
			} else {
				commandToSearch = dpadCommandArray.get(i);
				c = (Command) mControlsView.getCommandFromID(commandToSearch);
			}

			// If the hub has no matching command, a Command is built from the resource name so the
			// slot still exists.
			if (c == null) {
				c = new Command(dpadCommandArray.get(i));
			}
			commands.add(c);
		}

		// setting them DPad buttons commands to store in database, for this we
		// need commandType
		CustomizationDao.setScreenAndCommandTypes(commands, "CONFIG", "DPAD");

		return commands;
	}

	/**
	 * Anything setting Enable/disable state on the UI controls should get
	 * factored through here.
	 * 
	 * @param v
	 */
	private boolean enableDisableControls(View v) {
		// Only Select or WiiA for OK and the four directions count; page up, page down and page
		// back never make hasControl true.
		boolean hasControl = false;

		if (!mCreated) {
			return hasControl;
		}

		// A null view falls back to the inflated D-pad view, whose children are searched for the button ids.
		if (null == v) {
			v = dpadView;
		}

		if (mControlsList.contains("Select")) {
			hasControl = true;
		} else if (mControlsView.checkForWiiACommand()) {
			hasControl = true;
		} else {
			disableControl(v.findViewById(R.id.CTRL_DPadOKImgBtn));
			v.findViewById(R.id.CTRL_DPadOKText).setEnabled(false);
		}

		if (mControlsList.contains("DirectionDown")) {
			hasControl = true;
		} else {
			disableControl(v.findViewById(R.id.CTRL_DPadDownImgBtn));
		}

		if (mControlsList.contains("DirectionLeft")) {
			hasControl = true;
		} else {
			disableControl(v.findViewById(R.id.CTRL_DPadLeftImgBtn));
		}

		if (mControlsList.contains("DirectionRight")) {
			hasControl = true;
		} else {
			disableControl(v.findViewById(R.id.CTRL_DPadRightImgBtn));
		}

		if (mControlsList.contains("DirectionUp")) {
			hasControl = true;
		} else {
			disableControl(v.findViewById(R.id.CTRL_DPadUpImgBtn));
		}

		return hasControl;
	}

	/**
	 * mutate keeps the alpha of 50 out of 255 on this button alone instead of on every view
	 * sharing the drawable.
	 */
	private void disableControl(View v) {
		v.setEnabled(false);
		v.getBackground().mutate().setAlpha(50);
	}

	public void setCommandButtonHandler(final IHub hub, final View button,
			final ICommand command) {
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves the event unconsumed, so the button's own press handling
				// still runs.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// On release or cancel the hold helper for this button is stopped and
					// analytics are logged, even in edit mode; only the hub release is skipped
					// there.
					ActionHoldButton a = ActionHoldButton.getInstance(button,
							command, mHub);
					a.stop();

					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("account_id", mHub.getHubInfo()
							.getAccountId());
					// activity_type is added only while the hub has a current activity.
					if (mHub.getCurrentActivity() != null) {
						parameters.put("activity_type", mHub.getConfigManager()
								.getActivityFromId(mHub.getCurrentActivity().getId())
								.getType().toString());
					}
					parameters.put("button_pressed", command.getID());
					AnalyticsManager.genericLogEvent(
							getResources().getString(R.string.FLURRY_DPAD_USED),
							parameters);

					if (!((Session) mContext.getApplicationContext())
							.isInEditMode()) {
						mHub.fireReleaseCommand(command);
					}
					break;
				// A press sends Press to the hub and starts the hold helper, except in edit mode.
				case MotionEvent.ACTION_DOWN:
					if (!((Session) mContext.getApplicationContext())
							.isInEditMode()) {
						mHub.fireCommand(command, ICommand.CommandState.Press);

						ActionHoldButton actionHolder = ActionHoldButton
								.getInstance(button, command, mHub);
						actionHolder.start();
					}
					break;
				}

				return false;
			}
		});
	}

	/**
	 * Fixed names are used for the arrows and page up/down. OK needs Select in mControlsList, and
	 * page back takes the first present of PageBack, Back, Return, Exit, Cancel. Returns null for
	 * an unknown id or an unresolved name.
	 */
	public ICommand getCommand(int id) {
		String command = null;
		switch (id) {
		case R.id.CTRL_DPadUpImgBtn:
			command = "DirectionUp";
			break;

		case R.id.CTRL_DPadDownImgBtn:
			command = "DirectionDown";
			break;

		case R.id.CTRL_DPadLeftImgBtn:
			command = "DirectionLeft";
			break;

		case R.id.CTRL_DPadRightImgBtn:
			command = "DirectionRight";
			break;

		case R.id.CTRL_DPadOKImgBtn:
			if (mControlsList.contains("Select")) {
				command = "Select";
			}
			break;

		case R.id.CTRL_DPADPageBackImgBtn:
			if (mControlsList.contains("PageBack")) {
				command = "PageBack";
			} else if (mControlsList.contains("Back")) {
				command = "Back";
			} else if (mControlsList.contains("Return")) {
				command = "Return";
			} else if (mControlsList.contains("Exit")) {
				command = "Exit";
			} else if (mControlsList.contains("Cancel")) {
				command = "Cancel";
			}

			break;

		case R.id.CTRL_DPADPageUpImgBtn:
			command = "PageUp";
			break;

		case R.id.CTRL_DPADPageDownImgBtn:
			command = "PageDown";
			break;
		}

		ICommand cmd = null;

		if (command != null)
			cmd = mControlsView.getCommandFromID(command);

		return cmd;
	}

	public ICommand getAlternateCommand(int id) {
		String command = null;
		switch (id) {
		case R.id.CTRL_DPadOKImgBtn:
			if (mControlsView.checkForWiiACommand())
				command = "WiiA";
			break;
		}

		return mControlsView.getCommandFromID(command);
	}

	public void setImageResource(Resources inRes, ShapedImageButton btn,
			int inArrayPosition) {
		int idHeight, idWidth;

		// The icon size comes from this view's resources, while the drawable is loaded from inRes.
		idHeight = (int) getResources().getDimension(R.dimen.CTRL_ArrowHight);
		idWidth = (int) getResources().getDimension(R.dimen.CTRL_ArrowWidth);

		btn.setImageDrawable(Utils.createScaledDrawable(inRes,
				SHAPED_BUTTON_RESOURCE[inArrayPosition], idWidth, idHeight));
	}

	public void initArray(Resources inRes) {

		int idHeight = (int) inRes
				.getDimension(R.dimen.CTRL_DPadShapedImgHeight);
		// Both normal dimensions read CTRL_DPadWidth, and both shaped ones read
		// CTRL_DPadShapedImgHeight.
		int normalWidth = (int) inRes.getDimension(R.dimen.CTRL_DPadWidth);
		int normalHight = (int) inRes.getDimension(R.dimen.CTRL_DPadWidth);
		int idWidth = (int) inRes.getDimension(R.dimen.CTRL_DPadShapedImgHeight);

		dpadHight[0] = idHeight;
		dpadHight[1] = normalHight;
		dpadHight[2] = normalHight;
		dpadHight[3] = idHeight;

		dpadWidth[0] = normalWidth;
		dpadWidth[1] = idWidth;
		dpadWidth[2] = idWidth;
		dpadWidth[3] = normalWidth;

	}

	/**
	 * For drag-and-drop pages: a down event assumes the view is a CommandLayout, sets its command
	 * on the controller and returns startDrag's result; up events cancel the drag.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			final int action = event.getAction();
			switch (action) {

			case MotionEvent.ACTION_DOWN:
				CommandLayout commandLayout = (CommandLayout) v;
				mDragController.setCommand(commandLayout.getCommand());
				return mDragController.startDrag(commandLayout);

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mDragController.cancelDrag();
				break;

			}

			return false;
		}
	};

	public View.OnTouchListener getOnTouchListener() {
		return mOnTouchListener;
	}

	/**
	 * Keeps the caller's list rather than a copy and reapplies the enable/disable state, which
	 * does nothing before initDpadView has completed.
	 */
	public void setControlList(ArrayList<String> dpadArray) {
		mControlsList = dpadArray;
		enableDisableControls(null);
	}
}
