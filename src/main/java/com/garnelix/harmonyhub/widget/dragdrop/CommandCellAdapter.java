package com.garnelix.harmonyhub.widget.dragdrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.DrawableConstants;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.ui.SelectCmdTypeActivity;
import com.garnelix.harmonyhub.widget.ControlsView;

import java.util.ArrayList;

/**
 * The cells of one command grid: a dump page of the control screen (type 0), the D-pad page's
 * grid (type 1) or a dump page of a device's command screen (type 2). Each cell holds a command
 * at its position; a free cell holds the "+" placeholder command. In edit mode the command cells
 * start drags and the free cells take drops.
 */
public class CommandCellAdapter extends BaseAdapter {

    /** Action of the "+" placeholder command of a free cell. */
    static final String PLACEHOLDER_ACTION = "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}";
    private static final int DUMP_CELLS = 16;
    private static final int DPAD_CELLS = 3;

    private final Context mContext;
    private final DragController mDragController;
    private final GridView mGridView;
    private final int mType;
    private final ArrayList<Command> mCells = new ArrayList<Command>();
    private boolean mEditMode;

    public CommandCellAdapter(Context context, DragController controller, ArrayList<Command> commands,
            boolean empty, GridView gridView, int type) {
        mContext = context;
        mDragController = controller;
        mGridView = gridView;
        mType = type;
        mEditMode = controller.isInEditMode();
        int cells = (type == 1) ? DPAD_CELLS : DUMP_CELLS;
        for (int i = 0; i < cells; i++) {
            mCells.add(newPlaceholder());
        }
        if (empty || commands == null) {
            return;
        }
        ArrayList<Command> unplaced = new ArrayList<Command>();
        for (Command command : commands) {
            int position = command.getPosition();
            if (position >= 0 && position < mCells.size() && isPlaceholder(mCells.get(position))) {
                mCells.set(position, command);
            } else {
                unplaced.add(command);
            }
        }
        // Commands without a free stored position take the first free cells, in list order.
        for (Command command : unplaced) {
            int free = firstFreeCell();
            if (free < 0) {
                free = mCells.size();
                mCells.add(command);
            } else {
                mCells.set(free, command);
            }
            command.setPosition(free);
        }
    }

    private static Command newPlaceholder() {
        return new Command("", PLACEHOLDER_ACTION, "+");
    }

    static boolean isPlaceholder(Command command) {
        return command == null || PLACEHOLDER_ACTION.equals(command.getAction());
    }

    /**
     * A cell is free when it holds the placeholder or a command without an action (a transport
     * command the activity lacks keeps its place in the transport order, and sends nothing).
     */
    static boolean isFree(Command command) {
        return isPlaceholder(command) || command.getAction() == null;
    }

    private int firstFreeCell() {
        for (int i = 0; i < mCells.size(); i++) {
            if (isPlaceholder(mCells.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Puts a command (or a placeholder) into the cell at position of the given page. */
    public void addItem(int page, int position, Command command) {
        if (position < 0) {
            return;
        }
        while (mCells.size() <= position) {
            mCells.add(newPlaceholder());
        }
        command.setPageNumber(page);
        command.setPosition(position);
        mCells.set(position, command);
    }

    /**
     * After a drop onto the last dump page, a new empty page is added behind it so that the next
     * command can go further, up to the control screen's page limit.
     */
    public void addPageIfNeeded() {
        if (mType == 1) {
            return;
        }
        DragLayer layer = mDragController.getDragLayer();
        ArrayList<GridView> grids = layer.getGridViews();
        if (grids.isEmpty() || grids.get(grids.size() - 1) != mGridView
                || grids.size() >= ControlsView.MAX_DUMPSCREEN) {
            return;
        }
        for (Command command : mCells) {
            if (!isFree(command)) {
                ViewGroup parent = (ViewGroup) ((View) mGridView.getParent()).getParent();
                GridView grid = mDragController.addDumpPage(parent, mDragController.getScreenWidth());
                CommandCellAdapter adapter = new CommandCellAdapter(mContext, mDragController,
                        null, true, grid, mType);
                grid.setAdapter(adapter);
                layer.addGridView(grid);
                if (mEditMode) {
                    grid.setOnTouchListener(null);
                }
                return;
            }
        }
    }

    public ArrayList<Command> getCommands() {
        return mCells;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCells.size();
    }

    @Override
    public Object getItem(int position) {
        return mCells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isFree(mCells.get(position)) ? 1 : 0;
    }

    private int getCellSize() {
        int width = (mGridView.getLayoutParams() != null) ? mGridView.getLayoutParams().width : 0;
        if (width <= 0) {
            width = mDragController.getScreenWidth();
        }
        return (mType == 1) ? width : width / 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Command command = mCells.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int size = getCellSize();
        if (isFree(command)) {
            EmptyZone zone = (convertView instanceof EmptyZone) ? (EmptyZone) convertView
                    : (EmptyZone) inflater.inflate(R.layout.empty_imageview, parent, false);
            zone.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // Free cells take drops only in edit mode, where they show the "+".
            zone.setCellNumber(mEditMode ? position : -1);
            zone.setVisibility(mEditMode ? View.VISIBLE : View.INVISIBLE);
            zone.setImageLevel(0);
            zone.setOnClickListener(mEditMode ? new AddCommandClick(position) : null);
            zone.setClickable(mEditMode);
            return zone;
        }
        CommandLayout cell = (convertView instanceof CommandLayout) ? (CommandLayout) convertView
                : (CommandLayout) inflater.inflate(R.layout.dumpscreen_command_item, parent, false);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        cell.setVisibility(View.VISIBLE);
        cell.setCommand(command);
        cell.setDragLayer(mDragController.getDragLayer());
        cell.setDragController(mDragController);
        setLabel(cell, command);
        if (mEditMode) {
            cell.setBackgroundResource(R.drawable.item_border);
            ControlsView controls = mDragController.getControlViewInstance();
            cell.setOnTouchListener((mType == 1 && controls.getDPadView() != null)
                    ? controls.getDPadView().getOnTouchListener() : controls.getOnTouchListener());
        } else {
            cell.setBackgroundResource(0);
            // Out of edit mode the grid's own listener sends the touched command.
            cell.setOnTouchListener(null);
            cell.setClickable(false);
        }
        return cell;
    }

    /**
     * A free cell tapped in edit mode opens the command picker (as the slider bar's "+" does); the
     * command picked comes back through the drag controller and goes into this cell.
     */
    private class AddCommandClick implements View.OnClickListener, IDeviceCmdAddObserver {
        private final int mPosition;

        AddCommandClick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (!mDragController.isInEditMode()) {
                return;
            }
            mDragController.setDeviceCmdAddObserver(this);
            Intent intent = new Intent(mContext, SelectCmdTypeActivity.class);
            intent.putExtra("activityID", mDragController.getActivityId());
            ((Activity) mContext).startActivityForResult(intent, ControlsView.ADD_COMMAND_REQUEST);
        }

        @Override
        public void commandRecieved(Command command) {
            command.setCommandType(mType == 1 ? "DPAD" : "DUMP");
            addItem(command.getPageNumber(), mPosition, command);
            addPageIfNeeded();
            notifyDataChanged();
            mDragController.setHasBeenEdited(true);
            AnalyticsManager.logAddEvent(command.getCommandType() + "_" + command.getID(), "added");
        }
    }

    private void setLabel(CommandLayout cell, Command command) {
        ImageView image = (ImageView) cell.findViewById(R.id.dump_command_image);
        TextView text = (TextView) cell.findViewById(R.id.dump_command_text);
        String key = (command.getID() != null) ? command.getID().toLowerCase() : null;
        int resourceId = -1;
        if (mType == 1 && DrawableConstants.hasDpadDrawable(key)) {
            resourceId = DrawableConstants.getDpadResourceId(key);
        } else if (mType != 1 && DrawableConstants.hasDumpDrawable(key)) {
            resourceId = DrawableConstants.getDumpResourceId(key);
        }
        if (resourceId != -1) {
            image.setImageResource(resourceId);
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            return;
        }
        String label = command.getDisplayLabel();
        if (label == null) {
            label = command.getLabel();
        }
        image.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        text.setText(label);
    }
}
