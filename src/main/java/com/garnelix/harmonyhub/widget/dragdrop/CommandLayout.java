/*
 * A grid cell view that holds one Command and can be both dragged and dropped on. It accepts drops
 * only once it has a non-negative cell number, and it does nothing itself when a drop lands on it.
 * When its own drag fails, onDropCompleted puts its command back into the adapter it came from,
 * which needs setDragLayer to have been called first. Two boolean flags add custom drawable states
 * so the background can show on or off.
 */
package com.garnelix.harmonyhub.widget.dragdrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.imp.Command;

public class CommandLayout extends LinearLayout implements DropTarget, DragSource {

    /**
     * Single-entry state sets that onCreateDrawableState merges in when the matching flag is set.
     */
    private static final int[] STATE_ON       = {R.attr.state_on};
    private static final int[] STATE_OFF      = {R.attr.state_off};

    public Command             mCommand;
    public boolean             mEmpty         = false;
    /**
     * -1 marks a cell with no assigned position. For example, the default -1 refuses drops, while
     * cell 0 or higher accepts them.
     */
    public int                 mCellNumber    = -1;
    private DragLayer          mDragLayer;

    private boolean            mIsOn          = false;
    private boolean            mIsOff         = false;

    public CommandLayout(Context context) {
        super(context);
    }

    public CommandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Command getCommand() {
        return mCommand;
    }

    public void setCommand(Command command) {
        this.mCommand = command;
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    public void setCellNumber(int mCell) {
        this.mCellNumber = mCell;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        boolean result;
        result = mCellNumber >= 0;
        return result;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, int sourcePage, int targetPage,
            CommandCellAdapter dragAdapter, CommandCellAdapter dropAdapter) {
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void setDragController(DragController dragger) {
        // nothing to do for this class
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        if (!success) {
            // Put the command back where it was dragged from
            Command command = this.getCommand();
            CommandCellAdapter fromAdapter = null;
            // DPAD commands live in their own grid with its own adapter, so their page number is
            // not used to find it.
            if (command.getCommandType().equals("DPAD")) {
                fromAdapter = (CommandCellAdapter)mDragLayer.getDpadGridView().getAdapter();
            } else {
                // Other commands find their adapter by adding the control view's
                // VIEW_DUMPSCREEN_STARTPG offset to their page number. For example, page 2 with an
                // offset of 1 uses adapter 3.
                fromAdapter = mDragLayer.getAdapter((command.getPageNumber())
                        + mDragLayer.getDragController().getControlViewInstance().VIEW_DUMPSCREEN_STARTPG);
            }
            // The command is reinserted at its stored page and position, then the adapter is told
            // to redraw.
            fromAdapter.addItem(command.getPageNumber(), command.getPosition(), command);
            fromAdapter.notifyDataChanged();
        }
    }
    
    /**
     * Must be set before a failed drag reaches onDropCompleted, which reads the drag layer.
     */
    public void setDragLayer(DragLayer mDragLayer) {
    	this.mDragLayer = mDragLayer;
    }

    public void toast(String msg) {
    }

    /**
     * Only the flag changes here. The drawable picks it up the next time onCreateDrawableState
     * runs.
     */
    public void setStateOn(boolean value) {
        mIsOn = value;
    }

    public void setStateOff(boolean value) {
        mIsOff = value;
    }
 
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves two extra slots so both custom states fit in the array even when both flags are
        // set.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+2);
        if (mIsOn) {
            mergeDrawableStates(drawableState, STATE_ON);
        }
        if (mIsOff) {
            mergeDrawableStates(drawableState, STATE_OFF);
        }
        return drawableState;
    }
}
