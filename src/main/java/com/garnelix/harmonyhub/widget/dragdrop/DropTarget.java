package com.garnelix.harmonyhub.widget.dragdrop;

import android.graphics.Rect;

/**
 * A view a dragged command cell can be dropped on. Coordinates are screen coordinates; the
 * offsets are those of the touch inside the dragged cell.
 */
public interface DropTarget {
    /** Called when the dragged item is dropped here and acceptDrop has said yes. */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, int sourcePage, int targetPage, CommandCellAdapter dragAdapter,
            CommandCellAdapter dropAdapter);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo);

    /** Whether this target takes the dragged item. */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo);

    /** Where the item would land, or null when the target cannot tell. */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle);
}
