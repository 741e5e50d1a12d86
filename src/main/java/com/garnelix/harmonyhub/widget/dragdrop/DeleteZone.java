/*
 * A drop target that accepts every dropped command cell. On the drop it overwrites that cell's
 * slot in the source page's adapter with a new "+" placeholder command, then refreshes that grid
 * and logs the deletion. Drag enter and exit switch the image level between 1 and 0 to show
 * whether a drag is over it.
 */
package com.garnelix.harmonyhub.widget.dragdrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.sdk.imp.Command;

/**
 * The trash can shown while the control screen is edited: a command cell dropped here leaves its
 * page, and an empty "+" cell takes its place.
 */
public class DeleteZone extends ImageView implements DropTarget {

    public DeleteZone(Context context) {
        super(context);
    }

    public DeleteZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        return true;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, int sourcePage, int targetPage,
            CommandCellAdapter dragAdapter, CommandCellAdapter dropAdapter) {
        // dragInfo is taken to be the dragged CommandLayout; its command's page and position say
        // which cell is cleared.
        Command command = ((CommandLayout) dragInfo).getCommand();
        setImageLevel(0);
        // Without the source adapter nothing is removed; only the highlight is reset.
        if (dragAdapter == null) {
            return;
        }
        // Same action string as CommandCellAdapter.PLACEHOLDER_ACTION, so the adapter treats the
        // cell as free and shows it as an empty drop cell.
        dragAdapter.addItem(command.getPageNumber(), command.getPosition(), new Command("",
                "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+"));
        dragAdapter.notifyDataChanged();
        AnalyticsManager.logDeleteEvent(command.getCommandType() + "_" + command.getID(),
                " deleted from page " + sourcePage + " at position " + command.getPosition());
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        setImageLevel(1);
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        setImageLevel(0);
    }
}
