package com.garnelix.harmonyhub.widget.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IHub;

import java.util.ArrayList;

/**
 * The layer over the control pages that takes part in drag and drop: it hands its touch and key
 * events to the DragController while a drag runs, and keeps the command grids (the dump pages in
 * page order and the D-pad grid) that the controller and the drop targets look up.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {

    private DragController mDragController;
    private final ArrayList<GridView> mGridViews = new ArrayList<GridView>();
    private GridView mDpadGridView;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    public DragController getDragController() {
        return mDragController;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mDragController != null && mDragController.dispatchKeyEvent(event))
                || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragController == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragController == null) {
            return super.onTouchEvent(ev);
        }
        return mDragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return (mDragController != null && mDragController.dispatchUnhandledMove(focused, direction))
                || super.dispatchUnhandledMove(focused, direction);
    }

    /** The dump page grids, first dump page first. */
    public ArrayList<GridView> getGridViews() {
        return mGridViews;
    }

    public void addGridView(GridView gridView) {
        mGridViews.add(gridView);
    }

    public GridView getDpadGridView() {
        return mDpadGridView;
    }

    public void setDpadGridView(GridView gridView) {
        mDpadGridView = gridView;
    }

    /**
     * The adapter of the dump grid shown on the given scroll page (dump pages start at the control
     * view's VIEW_DUMPSCREEN_STARTPG); null when no dump grid is on that page.
     */
    public CommandCellAdapter getAdapter(int page) {
        int index = page - mDragController.getControlViewInstance().VIEW_DUMPSCREEN_STARTPG;
        if (index < 0 || index >= mGridViews.size()) {
            return null;
        }
        ListAdapter adapter = mGridViews.get(index).getAdapter();
        return (adapter instanceof CommandCellAdapter) ? (CommandCellAdapter) adapter : null;
    }

    /** The delete zone of the screen this layer is on. */
    public ImageView getTrashCan() {
        return (ImageView) getRootView().findViewById(R.id.delete_zone);
    }

    /**
     * Puts every command grid into or out of edit mode. In edit mode the cells start drags
     * themselves; out of it the grid's own touch listener sends the touched command to the hub.
     */
    public void invalidateGridViews(boolean editMode, IHub hub) {
        ArrayList<GridView> grids = new ArrayList<GridView>(mGridViews);
        if (mDpadGridView != null) {
            grids.add(mDpadGridView);
        }
        for (GridView grid : grids) {
            grid.setOnTouchListener(editMode ? null : new DumpCmdTouchListener(grid, hub, getContext()));
            ListAdapter adapter = grid.getAdapter();
            if (adapter instanceof CommandCellAdapter) {
                ((CommandCellAdapter) adapter).setEditMode(editMode);
                ((CommandCellAdapter) adapter).notifyDataChanged();
            }
        }
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // The cell is lifted off its grid while the drag view carries its picture.
        if (source instanceof View) {
            ((View) source).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDragEnd() {
        invalidate();
    }
}
