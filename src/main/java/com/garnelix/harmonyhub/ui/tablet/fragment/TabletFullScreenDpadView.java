/*
 * Builds a tablet D-pad control panel. It inflates a layout, wires four direction buttons, an OK
 * button and three page keys to commands of the hub's current activity, and fills three extra
 * command slots below them. setControlList must run before initDpadView, because getCommand and
 * enableDisableControls read mControlsList. initDpadView sets mCreated, and until then
 * enableDisableControls does nothing. initDpadCommands fills mOtherCommands from saved
 * customizations or defaults, and createOtherCommands renders it. onEdit and onEditComplete switch
 * between sending commands and dragging slots.
 */
package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.data.SendCommands;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.tablet.widget.TabletControlTouchListener;
import com.garnelix.harmonyhub.tablet.widget.TabletFullScreenCommandsView;
import com.garnelix.harmonyhub.widget.ShapedImageButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabletFullScreenDpadView extends View {
	private Context mContext;
	private ITabletRequestListener mParentActivity;
	private boolean mCreated = false;
	private boolean mIsInEditMode;
	/**
	 * One entry per extra slot, where the list index is meant to equal the command's position (0
	 * top, 1 middle, 2 bottom). addCommand and removeCommand call set(index), so the slot must
	 * already exist.
	 */
	private ArrayList<Command> mOtherCommands = new ArrayList<Command>(3);
	/**
	 * Indexed like SHAPED_BUTTON_ARRAY (up, right, left, down) and filled by initArray.
	 */
	private int[] mDpadHeight = new int[4];
	private int[] mDpadWidth = new int[4];
	private ArrayList<String> mControlsList;
	private TabletFullScreenCommandsView mParentView;
	private IHub mHub;
	private Activity mControlActivity; 
	
	private View mDpadView;

	/**
	 * SHAPED_BUTTON_ARRAY, SHAPED_BUTTON_IMAGEID and SHAPED_BUTTON_RESOURCE are parallel arrays in
	 * the order up, right, left, down. Changing one order without the others mismatches buttons
	 * and images.
	 */
	private static final int[] SHAPED_BUTTON_ARRAY = { R.id.CTRL_DPadUpImgBtn,
			R.id.CTRL_DPadRightImgBtn, R.id.CTRL_DPadLeftImgBtn,
			R.id.CTRL_DPadDownImgBtn };

	private static final int[] SHAPED_BUTTON_IMAGEID = { R.drawable.dpad_up,
			R.drawable.dpad_right, R.drawable.dpad_left, R.drawable.dpad_down,
	};

	private final int[] SHAPED_BUTTON_RESOURCE = {
			R.drawable.control_directionup, R.drawable.control_directionright,
			R.drawable.control_directionleft, R.drawable.control_directiondown, };

	public TabletFullScreenDpadView(ITabletRequestListener context, Context cntx, TabletFullScreenCommandsView view) {
		// cntx must be an Activity whose Application is a Session, because of the casts below. The
		// view and the inflated layout use the application context.
		super(cntx.getApplicationContext());
		this.mContext = cntx.getApplicationContext();
		this.mControlActivity = (Activity)cntx;
		this.mParentActivity = context;
		this.mParentView = view;
		mHub = ((Session)mControlActivity.getApplication()).getActiveHub();
		// Inflated without a parent. Callers attach it themselves through getDpadView.
		mDpadView = View.inflate(mContext,
				R.layout.tablet_full_screen_control_dpad, null);
	}

	/**
	 * Method to fill the width and height arrays.
	 *
	 * @param res
	 *            Resource object.
	 */
	private void initArray(Resources res) {
		int upHight = (int) res.getDimension(R.dimen.CTRL_DPadUpImageHight);
		int upWidth = (int) res.getDimension(R.dimen.CTRL_DPadUpImageWidth);
		int leftHight = (int) res.getDimension(R.dimen.CTRL_DPadLeftImageHight);
		int leftWidth = (int) res.getDimension(R.dimen.CTRL_DPadLeftImageWidth);

		// Up and down share the up dimensions, and right and left (indices 1 and 2) share the left
		// dimensions.
		mDpadHeight[0] = upHight;
		mDpadHeight[1] = leftHight;
		mDpadHeight[2] = leftHight;
		mDpadHeight[3] = upHight;

		mDpadWidth[0] = upWidth;
		mDpadWidth[1] = leftWidth;
		mDpadWidth[2] = leftWidth;
		mDpadWidth[3] = upWidth;

	}

	/**
	 * Method to set the image dynamically based on the requirement.
	 *
	 * @param res
	 *            Resource object.
	 * @param button
	 *            Image Button.
	 * @param index
	 *            Index of the directional button.
	 */
	private void setImageResource(Resources res, ShapedImageButton button,
			int index) {

		// The arrow size comes from this view's own resources, while the drawable comes from res.
		// All four arrows get the same width and height.
		int height = (int) getResources().getDimension(R.dimen.CTRL_ArrowHight);
		int width = (int) getResources().getDimension(R.dimen.CTRL_ArrowWidth);

		button.setImageDrawable(Utils.createScaledDrawable(res,
				SHAPED_BUTTON_RESOURCE[index], width, height));
	}

	/**
	 * Initialise all the Commands on the DPAD screen.
	 */
	public boolean initDpadView() {

		// Must run before the loop, which reads mDpadHeight and mDpadWidth by index.
		initArray(getResources());
		TextView okText = (TextView) mDpadView.findViewById(R.id.CTRL_DPadOKText);
		ICommand okCommand;
		okText.setText("OK");
		for (int index = 0; index < SHAPED_BUTTON_ARRAY.length; index++) {

			
			ShapedImageButton imgButton = (ShapedImageButton) mDpadView
					.findViewById(R.id.CTRL_DPad).findViewById(
							SHAPED_BUTTON_ARRAY[index]);

			
			setImageResource(getResources(), imgButton, index);
			
			imgButton.setBackgroundImageID(SHAPED_BUTTON_IMAGEID[index],
					mDpadHeight[index], mDpadWidth[index], mControlActivity.getApplicationContext());

			// In edit mode the button is disabled and gets no command. Outside it, direction
			// buttons carry a SendCommands tag under R.id.command_id instead of a touch listener.
			if(mIsInEditMode){
				imgButton.setEnabled(false);
			}else{
				imgButton.setEnabled(true);
				okCommand = getCommand(imgButton.getId());
				if(okCommand != null){
					imgButton.setTag(R.id.command_id, new SendCommands(mHub, okCommand, imgButton));

				}
			}
			
		}
		ImageButton imgButton = (ImageButton) mDpadView
				.findViewById(R.id.CTRL_DPadOKImgBtn);

		if(mIsInEditMode){
			imgButton.setEnabled(false);
		}else{
			imgButton.setEnabled(true);
			okCommand = getCommand(R.id.CTRL_DPadOKImgBtn);

			// OK prefers "Select" and falls back to the WiiA command. When neither exists, the
			// button is disabled and its label greyed.
			if(okCommand == null) {
				okCommand = getAlternateCommand(R.id.CTRL_DPadOKImgBtn);
			}

			if (okCommand != null) {
				setCommandButtonHandler(mHub, imgButton, okCommand);
			}else{
				imgButton.setEnabled(false);
				okText.setTextColor(Color.GRAY);
			}
		}
		// Each page key is enabled exactly when a command resolves for it. Edit mode forces null,
		// so all three become disabled.
		for (int pageKey : new int[] { R.id.CTRL_DPADPageUpImgBtn, R.id.CTRL_DPADPageDownImgBtn, R.id.CTRL_DPADPageBackImgBtn }) {
			ICommand pageCommand = mIsInEditMode ? null : getCommand(pageKey);
			mDpadView.findViewById(pageKey).setEnabled(pageCommand != null);
			if (pageCommand != null)
				setCommandButtonHandler(mHub, mDpadView.findViewById(pageKey), pageCommand);
		}

		// Set before enableDisableControls, which returns false while mCreated is still false.
		mCreated = true;

		// Outside edit mode the result is whether any of OK and the four directions is available.
		// In edit mode it is always true.
		if(!mIsInEditMode)
			return enableDisableControls(mDpadView);
		
		return true;
	}
	
	/**
	 * Method to set button press handler to equivalent commands.
	 *
	 * @param hub
	 *            The active hub.
	 * @param b
	 *            The button reference.
	 * @param c
	 *            The command to send.
	 */
	public void setCommandButtonHandler(IHub hub, View b , ICommand c) {

		// Replaces any earlier touch listener on b. c must be a Command, because of the cast.
		b.setOnTouchListener(new TabletControlTouchListener((Command)c, 1, mParentActivity, mParentView));

	}

	/**
	 * Gets the alternate command for a control on the Dpad view using the
	 * view's id.
	 *
	 * @param id The id of the button.
	 * @return A command object for the button or null if one is not found for
	 *         this id.
	 */
	public ICommand getAlternateCommand(int id) {
		ICommand command;
		String commandName = null;

		// Only the OK button has an alternate, the WiiA command, and only when the current
		// activity offers it.
		switch (id) {
			case R.id.CTRL_DPadOKImgBtn:
				if (checkForWiiACommand())
					commandName = "WiiA";
				break;
		}

		command = mParentActivity.getCurrentActivity().getCommandFromId(commandName);
		return command;
	}

	/**
	 * Gets the pre-defined command for a control on the Dpad view using the
	 * view's id.
	 *
	 * @param id
	 *            The id of the button.
	 * @return A command object for the button or null if one is not found for
	 *         this id.
	 */
	public ICommand getCommand(int id) {
		ICommand command = null;
		String commandName = null;

		// Direction and page up/down names are fixed. OK needs "Select" in mControlsList. The back
		// key takes the first present of PageBack, Back, Return, Exit and Cancel; for example, a
		// list of ["Back","Exit"] gives "Back".
		switch (id) {
		case R.id.CTRL_DPadUpImgBtn:
			commandName = "DirectionUp";
			break;
		case R.id.CTRL_DPadLeftImgBtn:
			commandName = "DirectionLeft";
			break;
		case R.id.CTRL_DPadRightImgBtn:
			commandName = "DirectionRight";
			break;
		case R.id.CTRL_DPadDownImgBtn:
			commandName = "DirectionDown";
			break;
		case R.id.CTRL_DPadOKImgBtn:
			if (mControlsList.contains("Select"))
				commandName = "Select";
			break;
		case R.id.CTRL_DPADPageUpImgBtn:
			commandName = "PageUp";
			break;
		case R.id.CTRL_DPADPageDownImgBtn:
			commandName = "PageDown";
			break;
		case R.id.CTRL_DPADPageBackImgBtn:
			if (mControlsList.contains("PageBack"))
				commandName = "PageBack";
			else if (mControlsList.contains("Back"))
				commandName = "Back";
			else if (mControlsList.contains("Return"))
				commandName = "Return";
			else if (mControlsList.contains("Exit"))
				commandName = "Exit";
			else if (mControlsList.contains("Cancel"))
				commandName = "Cancel";
			break;
		}

		// Returns null when no name was chosen, or when there is no hub or no current activity.
		if(commandName != null && mHub!=null && mHub.getCurrentActivity()!=null)
			command = mHub.getCurrentActivity().getCommandFromId(commandName);
		return command;
	}
	
	private void disableControl(View view) {
		view.setEnabled(false);
		// Alpha 50 of 255 dims the background. The view must have a background drawable.
		view.getBackground().setAlpha(50);
	}

	/**
	 * Only disables controls and never re-enables them. Returns true if at least one of OK and the
	 * four directions is available. For example, a list holding only "DirectionUp" disables OK,
	 * down, left and right, and returns true. The page keys are not checked here.
	 */
	private boolean enableDisableControls(View view) {
		if(!mCreated)
			return false;

		// A null view means the method checks the inflated layout. setControlList passes null, so
		// that call looks up controls on the inflated layout.
		view = (view == null) ? mDpadView : view;

		boolean enabled = false;

		/* DPAD OK Button */
		if (!mControlsList.contains("Select") && !checkForWiiACommand()) {
			disableControl(view.findViewById(R.id.CTRL_DPadOKImgBtn));
			view.findViewById(R.id.CTRL_DPadOKText).setEnabled(false);
		} else {
			enabled = true;
		}

		/* DPAD Down Button */
		if (!mControlsList.contains("DirectionDown"))
			disableControl(view.findViewById(R.id.CTRL_DPadDownImgBtn));
		else
			enabled = true;

		/* DPAD Left Button */
		if (!mControlsList.contains("DirectionLeft"))
			disableControl(view.findViewById(R.id.CTRL_DPadLeftImgBtn));
		else
			enabled = true;

		/* DPAD Right Button */
		if (!mControlsList.contains("DirectionRight"))
			disableControl(view.findViewById(R.id.CTRL_DPadRightImgBtn));
		else
			enabled = true;

		/* DPAD Up Button */
		if (!mControlsList.contains("DirectionUp"))
			disableControl(view.findViewById(R.id.CTRL_DPadUpImgBtn));
		else
			enabled = true;

		return enabled;
	}

	private boolean checkForWiiACommand() {
		return mParentActivity.getCurrentActivity() != null  && mParentActivity.getCurrentActivity().getCommandFromId("WiiA") != null;
	}

	private ArrayList<Command> getDpadPageCommands(Context context) {
		// Default slot names come from a string array resource. Each entry's index becomes its
		// position.
		List<String> dpadcommands = Arrays.asList(context.getResources()
				.getStringArray(R.array.DEFAULT_DpadCommand));
		Commands defaultCommands = new Commands();

		for (int cnt = 0; cnt < dpadcommands.size(); cnt++) {
			String commandName = null;
			IHarmonyActivity currentActivity = null;

			// The "Back" entry takes the first present of Back, PageBack, Return, Exit and Cancel,
			// an order that differs from getCommand's back key. The current activity must be
			// non-null, because it is dereferenced below.
			if (dpadcommands.get(cnt).equals("Back")) {
				if (mControlsList.contains("Back"))
					commandName = "Back";
				else if (mControlsList.contains("PageBack"))
					commandName = "PageBack";
				else if (mControlsList.contains("Return"))
					commandName = "Return";
				else if (mControlsList.contains("Exit"))
					commandName = "Exit";
				else if (mControlsList.contains("Cancel"))
					commandName = "Cancel";

				currentActivity = mParentActivity.getCurrentActivity();
			} else {
				currentActivity = mParentActivity.getCurrentActivity();
				commandName = dpadcommands.get(cnt);
			}

			Command command = (Command) currentActivity.getCommandFromId(commandName);

			if (command == null) {
				// When the activity has no such command, a new Command is built from the default
				// name so the slot still appears.
				command = new Command(dpadcommands.get(cnt));
			}

			command.setPosition(cnt);
			// Page -5, screen "CONFIG" and type "DUMP" mark these as D-pad slot commands, matching
			// the page number used in PositionHolder below.
			command.setPageNumber(-5);
			command.setScreenType("CONFIG");
			command.setCommandType("DUMP");

			defaultCommands.add(command);
		}
		
		return defaultCommands;
	}

	public void initDpadCommands() {
		ArrayList<Command> savedCommands = new ArrayList<Command>();
		IHarmonyActivity activity = mParentActivity.getCurrentActivity();
		if (activity != null && activity.getCustomObject() != null) {
			String commandStatus = ((HarmonyActivityModel) activity.getCustomObject()).getActivityStatus();
			// "new" and "changed" always use the defaults. "nochange" loads the saved DPAD
			// customization. Any other status leaves savedCommands empty.
			if ("new".equals(commandStatus)
					|| "changed".equals(commandStatus)) {
				savedCommands = getDpadPageCommands(mContext);
			} else if ("nochange".equals(commandStatus)) {
				savedCommands = CustomizationDao.getCustomizedButtons(activity.getId(), "DPAD");

				if (savedCommands.size() > 0) {
					Commands harmonyCommands = AppUtils.getAllDeviceCommands(mHub);
					Commands commands = new Commands();
					// Action type 0 entries that no device command matches are pruned. The check
					// is skipped when the hub reports no device commands.
					if (harmonyCommands.size() >0) {
						for (Command command : savedCommands) {
							if (harmonyCommands.findCommand(command.getID()) == null && command.getActionType() == 0)
								commands.add(command);
						}
					}
					
					// Keep the default DPAD commands even when no device provides them
					ArrayList<Command> dpadCommands = getDpadPageCommands(mContext);
					// Entries equal to a default D-pad command are taken off the prune list so
					// they survive.
					for (Command cmd : dpadCommands) {
						commands.remove(cmd);
					}
					
					
					if (commands.size() > 0) {
						savedCommands.removeAll(commands);
						for (Command cmd : commands) {
							// Pruned commands are also deleted from storage, so they do not return
							// on the next load.
							CustomizationDao.deleteSingleCommand(mHub.getHubUID(),activity.getId(), cmd.getID());
						}
					}
				}

				// An empty result falls back to the defaults. A first entry with ID "DummyCommand"
				// clears the list instead, which leaves every slot empty.
				if (savedCommands.size() == 0) {
					savedCommands = getDpadPageCommands(mContext);
				} else if (savedCommands.get(0).getID()
						.equalsIgnoreCase("DummyCommand")) {
					savedCommands.removeAll(savedCommands);
				}
			}

			if (savedCommands != null && savedCommands.size() > 0) {
				Log.w("Dpad", "Dpad command size = " + savedCommands.size());

				int dummyCount = 0;
				for (int count = 0; count < savedCommands.size(); count++) {
					Command command = savedCommands.get(count);
					Log.w("Dpad", "Command position = " + command.getPosition());
					Log.w("Dpad", "Command name = " + command.getLabel());
					// Placeholders fill the gaps before each saved position. For example, saved
					// positions 0 and 2 give [cmd0, placeholder 1, cmd2]. The index matches the
					// position only when saved commands come in ascending position order.
					while (dummyCount < command.getPosition()) {
						getDummyCommands(dummyCount);
						dummyCount++;
					}
					mOtherCommands.add(command);
					dummyCount++;
				}
				// Pads the tail with placeholders. For example, one command at position 0 adds
				// placeholders at 1 and 2.
				if (savedCommands.size() < 3)
					while (dummyCount < 3) {
						getDummyCommands(dummyCount);
						dummyCount++;
					}
			}

			createOtherCommands();
		}
	}

	/**
	 * Appends a placeholder whose ID createOtherCommands treats as "+", an empty slot, at position
	 * cnt.
	 */
	public void getDummyCommands(int cnt) {
		Command dummyCmd = new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}",
				"+");
		dummyCmd.setPageNumber(-5);
		dummyCmd.setPosition(cnt);
		mOtherCommands.add(dummyCmd);
	}

	public ArrayList<Command> getOtherCommands() {
		return mOtherCommands;
	}

	public View getDpadView() {
		return mDpadView;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createOtherCommands() {
		if (mOtherCommands != null) {
			int layoutID = 0;
			int imgButtonId = 0;
			int txtId = 0;
			int emptyButtonId = 0;
			for (final Command cmd : mOtherCommands) {
				Log.w("Dpad", "createOtherCommands Cmd name: " + cmd.getLabel());
				// Maps the position to the top, middle or bottom container, icon, text and
				// empty-slot views.
				switch (cmd.getPosition()) {
				case 0:
					layoutID = R.id.position_top;
					imgButtonId = R.id.cmdImgBtn_top;
					txtId = R.id.cmdTxtVw_top;
					emptyButtonId = R.id.cmdEmptyImgBtn_top;
					break;
				case 1:
					layoutID = R.id.position_middle;
					imgButtonId = R.id.cmdImgBtn_middle;
					txtId = R.id.cmdTxtVw_middle;
					emptyButtonId = R.id.cmdEmptyImgBtn_middle;
					break;
				case 2:
					layoutID = R.id.position_bottom;
					imgButtonId = R.id.cmdImgBtn_bottom;
					txtId = R.id.cmdTxtVw_bottom;
					emptyButtonId = R.id.cmdEmptyImgBtn_bottom;
					break;
				}

				final RelativeLayout btnContainer = (RelativeLayout) mDpadView
						.findViewById(layoutID);
				btnContainer.setVisibility(View.VISIBLE);
				// Clears a send handler that a previous non-edit pass may have put on the
				// container.
				if (mIsInEditMode)
					btnContainer.setOnTouchListener(null);
				final TabletFullScreenCommandsView.PositionHolder posHolder = mParentView.new PositionHolder(); 
				posHolder.mPageNo = -5;
				posHolder.mPosition = cmd.getPosition();
				final ImageView emptyImageView = (ImageView)mDpadView.findViewById(emptyButtonId);
				// Tapping an empty slot opens the edit view and records this slot, as type DPAD,
				// as the drop target.
				emptyImageView.setOnClickListener ( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mParentActivity.slideInEditView(0);
						mParentView.setDraggedPosition(posHolder);
						mParentView.setDraggedCommandType("DPAD");
					}
				});
				
				String cmdId = cmd.getID();
				if (!"+".equals(cmdId)) {
					emptyImageView.setVisibility(View.GONE);
					int imageID = mParentView.getResID(cmdId);
					// A known icon (getResID above -1) is shown as an image. Otherwise the slot
					// shows a text label.
					if (imageID > -1) {
						final ImageView imgVwCmdIcon = (ImageView) btnContainer
								.findViewById(imgButtonId);
						imgVwCmdIcon.setVisibility(View.VISIBLE);
						imgVwCmdIcon.setImageResource(imageID);
						String cmdLabel = cmd.getLabel();
						// An unlabeled icon is drawn at half alpha and never gets a send handler.
						if (cmdLabel == null || "".equals(cmdLabel)) {
							imgVwCmdIcon.setAlpha(0.5f);
						}else{
							imgVwCmdIcon.setAlpha(1.0f);
							if(!mIsInEditMode)
								setCommandButtonHandler(mHub, btnContainer, cmd);
						}
						
						if (mIsInEditMode) {
							imgVwCmdIcon.setOnTouchListener(new View.OnTouchListener() {	
								@SuppressWarnings("deprecation")
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									mParentView.setDraggedCommand(cmd);
									mParentView.setDraggedPosition(posHolder);
									mParentView.setDraggedCommandType("DPAD");
									View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(btnContainer);
									// Starts dragging the container's shadow with the icon as
									// local state, then hides the icon and shows the empty slot.
									// Returning false lets the touch continue.
									btnContainer.startDrag(null, shadowBuilder, imgVwCmdIcon, 0);
									imgVwCmdIcon.setVisibility(View.GONE);
									emptyImageView.setVisibility(View.VISIBLE);
									return false;
								}
							});
						} else
							imgVwCmdIcon.setOnTouchListener(null);

					} else {
						TextView txtVwCmdLabel = (TextView) btnContainer
								.findViewById(txtId);
						txtVwCmdLabel.setVisibility(View.VISIBLE);
						String cmdLabel = cmd.getDisplayLabel();
						// Label fallback order: the command's display label, then the current
						// activity's display label for the same ID, then the raw label.
						if(cmdLabel == null){
							ICommand command = mParentActivity.getCurrentActivity().getCommandFromId(cmd.getID());
							if(command != null)
								cmdLabel = command.getDisplayLabel();
							if(cmdLabel == null)
								cmdLabel = cmd.getLabel();
						}
						txtVwCmdLabel.setText(cmdLabel);
						
						if (!mIsInEditMode) {
							setCommandButtonHandler(mHub, btnContainer, cmd);
							txtVwCmdLabel.setOnTouchListener(null);
						} else {
							final TextView txtVw = txtVwCmdLabel;
							txtVwCmdLabel
									.setOnTouchListener(new View.OnTouchListener() {
										@SuppressWarnings("deprecation")
										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											mParentView.setDraggedCommand(cmd);
											mParentView.setDraggedPosition(posHolder);
											mParentView.setDraggedCommandType("DPAD");
											View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(btnContainer);
											// Same drag start as the icon case, with the text view
											// as local state.
											btnContainer.startDrag(null, shadowBuilder, txtVw, 0);
											txtVw.setVisibility(View.GONE);
											emptyImageView.setVisibility(View.VISIBLE);
											return false;
										}
									});
						}
					}
				} else {
					if(mIsInEditMode){
						emptyImageView.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE hides an empty slot outside edit mode while keeping its layout
						// space.
						btnContainer.setVisibility(View.INVISIBLE);
					}

				}

			}
		}
	}

	public void onEdit() {
		mIsInEditMode = true;
		// Re-running initDpadView in edit mode disables every D-pad button.
		initDpadView(); 
		createOtherCommands();
	}

	public void onEditComplete() {
		mIsInEditMode = false;
		// Buttons are re-wired only when an activity is current. The slots are redrawn regardless.
		if(mParentActivity.getCurrentActivity() != null){
			initDpadView(); 
		}
		createOtherCommands();
	}

	public void removeCommand(int cmdIndex) {
		// cmdIndex is used as both the list index and the position, so the two must match.
		Command cmd = new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+");
		cmd.setPageNumber(-5);
		cmd.setPosition(cmdIndex);
		mOtherCommands.set(cmdIndex, cmd);
		createOtherCommands();
	}
	
	public void addCommand(int cmdIndex, Command cmd) {
		// createOtherCommands places cmd by its own position, so it should equal cmdIndex.
		mOtherCommands.set(cmdIndex, cmd);
		createOtherCommands();
		
	}
	public void setControlList(ArrayList<String> mControlsList) {
		this.mControlsList = mControlsList;
		// Stores the caller's list itself. Before initDpadView has run, this call does nothing to
		// the controls.
		enableDisableControls(null);
	}
}
