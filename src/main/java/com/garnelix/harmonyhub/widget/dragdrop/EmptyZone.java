/*
 * An image view that stands for an empty grid cell able to receive a dragged command. Entering it
 * switches the image and background levels to 1, and leaving sets them back to 0. A drop puts the
 * dragged command into this cell in the drop adapter. Unless it was dropped back on its own cell,
 * it then fills the origin with a "+" placeholder in the drag adapter and logs the reorder.
 */
package com.garnelix.harmonyhub.widget.dragdrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.sdk.imp.Command;

public class EmptyZone extends ImageView implements DropTarget {
    private static final String LOG_TAG = EmptyZone.class.getSimpleName();
    /**
     * -1 means unplaced, and acceptDrop refuses drops until a value of zero or more is set.
     */
    public int mCellNumber = -1;

    public EmptyZone(Context context) {
        super(context);
    }

    public EmptyZone(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, int sourcePage, int targetPage,
            CommandCellAdapter dragAdapter, CommandCellAdapter dropAdapter) {
        // dragInfo must be the dragged CommandLayout; any other object throws ClassCastException
        // here.
        CommandLayout commandLayout = (CommandLayout)(dragInfo);
        Command command = commandLayout.getCommand();
        // The command's stored position is its origin cell, used both for the same-cell check and
        // for placing the placeholder.
        int dragPosition = command.getPosition();

        // With no drop adapter, nothing is inserted and the origin is left untouched.
        if (dropAdapter == null) {
            return;
        }
        dropAdapter.addItem(targetPage, mCellNumber, command);
        dropAdapter.addPageIfNeeded();
        dropAdapter.notifyDataChanged();
        // Dropping back onto the same page and cell, for example page 1 position 4 onto page 1
        // cell 4, keeps the command in place. In that case no placeholder is written and no event
        // is logged.
        if ((sourcePage == targetPage) && (dragPosition == mCellNumber)) {
            return;
        }
        // With no drag adapter, the command is already inserted at the target but its origin cell
        // is not overwritten here.
        if (dragAdapter == null) {
            return;
        }
        // Leave an empty "+" placeholder at the position the command was dragged from
        dragAdapter.addItem(sourcePage, dragPosition, new Command("",
                "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+"));
        dragAdapter.notifyDataChanged();
        AnalyticsManager.logReorderEvent("DUMP_" + command.getID(), " reordered from "
                + "page " + sourcePage + " at position " + dragPosition + " to "
                + "page " + targetPage + " at position " + mCellNumber);
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        Log.i(LOG_TAG, "entered empty zone: ");
        this.setImageLevel(1);
        this.getBackground().setLevel(1);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        this.setImageLevel(0);
        this.getBackground().setLevel(0);
    }

    public void toast(String msg) {
    }
}
