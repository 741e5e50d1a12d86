/*
 * Runs drag-and-drop editing of command grids laid out as pages in a horizontal paged scroll view,
 * plus an optional DPAD grid and a trash can on the drag layer. Touches arrive first through
 * onInterceptTouchEvent, which records the down point, and then through onTouchEvent, which moves
 * a floating DragView, scrolls pages at the screen edges and tells grid cells or the trash when
 * the drag enters or leaves them. On release, drop picks the target under the finger and hands it
 * the old and new page adapters. The create methods build the pages and their adapters, and
 * commitChanges gathers every command back in page order for saving. setDragLayer and setParams
 * must be called before any drag or page building, since nearly every method reads the drag layer,
 * scroll view and base view.
 */
package com.garnelix.harmonyhub.widget.dragdrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sdk.imp.util.HarmonyRemoteDisplay;
import com.garnelix.harmonyhub.widget.ControlsView;
import com.garnelix.harmonyhub.widget.PagedHorizontalScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class DragController implements PagedHorizontalScrollView.PageChangeObserver 
{

    public static int DRAG_ACTION_MOVE = 0;
    public static int DRAG_ACTION_COPY = 1;

    /**
     * Notified when a drag starts from startDrag and when it ends in endDrag, whether it ended by
     * a drop or by a cancel.
     */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);
        void onDragEnd();
    }

    /** Whether or not we're dragging. */
    private boolean mDragging;

    /** X coordinate of the down event. */
    private float mMotionDownX;

    /** Y coordinate of the down event. */
    private float mMotionDownY;
    
    /**
     * Equal to mMotionDownY, since both are taken from getRawY on the down event; it is passed to
     * DragView as a separate argument.
     */
    private float mMotionDownRawY;

    private DragSource mDragSource;
    private Object mDragInfo;
    /**
     * Dragged view; it is cast to CommandLayout to read its command, and its size stands in for
     * the floating view's size in the trash test.
     */
    private View mOriginator;
    
	/**
	 * Width of one dump page, kept so that editCommands can add pages of the same size later.
	 */
	private int mScreenWidth;
    

    private DragView mDragView;
    /**
     * One-shot receiver for a newly picked command: commandReceived calls it once and then clears
     * it.
     */
    private IDeviceCmdAddObserver mCmdAddObserver;

    /** X offset from the upper-left corner of the cell to where we touched. */
    private float mTouchOffsetX;

    /** Y offset from the upper-left corner of the cell to where we touched. */
    private float mTouchOffsetY;
    /**
     * Last drop target the drag was over
     */
    private DropTarget mLastDropTarget;

    private DragListener mListener;
    
    private PagedHorizontalScrollView mScrollView;
    
    public Context mContext;
    
    private ControlsView mBaseView;
    
    private DragLayer mDragLayer;

    /**
     * Shared buffer: startDrag fills it with the dragged view's screen location, and drop later
     * passes these same values to the drop target.
     */
    private final int[] mCoordinatesTemp = new int[2];
    
    /**
     * Receives the grid's screen location when mGridTop is first measured.
     */
    int[] mCoordinatesTemp1 = new int[2];

    /** View that map listen to touch event and handle drag */
    private View mMoveTarget;
    
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * True during the two seconds after an edge scroll, so that a finger held at the edge turns
     * one page at a time rather than once per move event.
     */
    private boolean mWaitForScroll;
	/**
	 * Screen y of the grid's top edge. It is measured once, while it is still 0, and then shared
	 * by the DPAD grid and all page grids.
	 */
	private int mGridTop;
	/**
	 * Trash bounds in screen pixels; all four stay -1 until contains measures them the first time
	 * and caches them.
	 */
	private int mTrashLeft = -1,mTrashRight = -1,mTrashTop = -1,mTrashBottom = -1;
	private Runnable mScrollIntervalRunnable = new Runnable() {
		
		@Override
		public void run() {
			mWaitForScroll = false;
			
		}
	};
	/**
	 * Number of command cells on one dump page; a page is created for each full or partial group
	 * of this many commands.
	 */
	private static final int NUMBER_OF_ELEMENTS = 16;
	private boolean mHasBeenEdited;
	private boolean mIsInEditMode;
	private Command mCommand;
	private String mActivityId;
	/**
	 * Set by setEditScreenType; commandReceived treats the value 1 as "filling the DPAD" and any
	 * other value as a dump page.
	 */
	private int editScreenType = 0;
	
    /**
     * Constructor
     */
    public DragController(Context context) {
    	mContext = context;
    }

    /**
     * Starts a drag.
     * 
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link DragController#DRAG_ACTION_MOVE}
     *        or {@link DragController#DRAG_ACTION_COPY}
     */
    public void startDrag(View v, int abs_left, int abs_top, int left, int top, 
    		int width, int height,
    		DragSource source, Object dragInfo, 
    		int dragAction) {
        
        if (mListener != null) {
            mListener.onDragStart(source, dragInfo, dragAction);
        }
        
        // The offset from the down point to the view's top-left corner on screen is passed to
        // every drop-target callback. For example, a down at (250, 400) on a view whose corner is
        // at (200, 360) gives (50, 40).
        mTouchOffsetX = mMotionDownX - abs_left;
        mTouchOffsetY = mMotionDownY - abs_top;
        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;
       
        mDragView = new DragView(mContext);
        // The floating copy is placed using the down point from onInterceptTouchEvent, so a down
        // event must have been seen before the drag starts.
        mDragView.startDrag(v, (int) mMotionDownX, (int) mMotionDownY, (int)mMotionDownRawY);
    }

    /**
     * Starts a drag.
     *
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *        {@link #DRAG_ACTION_COPY}
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
    	int abs_left = 0;
    	int abs_top = 0;
    	mOriginator = v;
        final int[] loc = mCoordinatesTemp;
        // Fills the shared buffer that drop later reads as the drop coordinates.
        v.getLocationOnScreen(loc);
        abs_left = loc[0];
        abs_top  = loc[1];        
        startDrag(v,abs_left, abs_top, 0, 0, mOriginator.getWidth(),mOriginator.getHeight(),
        		source, dragInfo, dragAction);
        
		// After 150 ms, and only if the drag is still going on, a "+" placeholder is put into the
		// slot the dragged command left, so that the grid keeps its layout while the cell is
		// carried.
		v.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//Check if the drag is still going on
				if(!mDragging) return;
				//Insert the fixed Dummy command in that page
				Command cmd = ((CommandLayout)mOriginator).getCommand();			
				int pgNumber = cmd.getPageNumber();
				int position = cmd.getPosition();
				// A dump page's grid index is the scroll page minus the first dump page index.
				// Pages outside the grid list get no placeholder.
				int screenType = getCurrentPage();
				GridView gView = null;
				if(cmd.getCommandType().equals("DPAD"))
				{
					gView = mDragLayer.getDpadGridView();
				}
				else
				{
					int pageNo = screenType - mBaseView.VIEW_DUMPSCREEN_STARTPG;
					if(pageNo >= 0 && pageNo < mDragLayer.getGridViews().size())
					gView = mDragLayer.getGridViews().get(pageNo);
				}
				if(gView != null)
				{
					CommandCellAdapter adapter = (CommandCellAdapter)gView.getAdapter();			
					// The placeholder has an empty label, deviceId and command of -1, and type
					// "+". getCommands and getDpadCommands build the same command again to filter
					// these placeholders out before saving.
					Command dummyDragCmd = new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+");
					dummyDragCmd.setPosition(position);
					dummyDragCmd.setPageNumber(pgNumber);
					adapter.addItem(pgNumber,position,dummyDragCmd);
					adapter.notifyDataChanged();
					// Cancels any later run of this same runnable that may still be pending on the
					// view.
					v.removeCallbacks(this);
				}
			}
		}, 150);
    }

    /**
     * Starts a drag.
     *
     * @param v The view that is being dragged
     * 
     */
    public boolean startDrag(View v) {
        // The view acts as its own drag source and carries its own drag info, so it must be a
        // CommandLayout or this cast throws.
        CommandLayout item = (CommandLayout)v;                        
        this.startDrag(v, 
                item,                      
                item, DRAG_ACTION_MOVE);
        return true;
    }

    

    /**
     * Clamp val to be &gt;= min and &lt; max.
     */
    private static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        } else if (val >= max) {
            return max - 1;
        } else {
            return val;
        }
    }

    /**
     * Trash bounds are worked out on the first call and cached. The trash's hit rect is relative
     * to its delete bar, so the bar's top is added, then the gap between the bar's bottom and the
     * display height, then the status bar height. This gives screen y values comparable to raw
     * touch coordinates. The display height comes from recordScreenSize, which must have run
     * first.
     */
    private boolean contains(int left, int top, int right, int bottom) {
        
    	if(mTrashLeft == -1 && mTrashRight == -1 && mTrashBottom == -1 && mTrashTop == -1)
    	{        
	    	//Get App window dimen
	    	Rect appRect = new Rect();
	    	Rect statusRect = new Rect();
	    	Window window = ((Activity)mContext).getWindow();
	    	window.getDecorView().getGlobalVisibleRect(appRect);		
	    	window.getDecorView().getWindowVisibleDisplayFrame(statusRect);
	    	int statusBarHeight = statusRect.top - appRect.top;
	    	
	    	Rect trashRect = new Rect();
	    	View trashCan = mDragLayer.getTrashCan();
	    	RelativeLayout deleteBar = (RelativeLayout)trashCan.getParent();
	    	int actionBarTop = deleteBar.getTop();
	    	int action_bar_bottom = deleteBar.getBottom();
	    	
	    	trashCan.getHitRect(trashRect);
	    	int height = mDisplayMetrics.heightPixels;
	    	int deltaHt = height - action_bar_bottom;
	    	mTrashLeft = trashRect.left;
	    	mTrashTop = trashRect.top + actionBarTop + deltaHt + statusBarHeight;
	    	mTrashRight = trashRect.right;
	    	mTrashBottom = trashRect.bottom + actionBarTop + deltaHt + statusBarHeight;
	    	
    	}
    	// The rect counts as over the trash when it reaches the trash vertically and is wider than
    	// the trash on both sides. For example, with trash x from 100 to 160, a rect from 80 to
    	// 200 qualifies, while one from 110 to 200 does not.
    	return  ((bottom > mTrashTop || top > mTrashTop && top < mTrashBottom) &&
    			left < mTrashLeft && right > mTrashRight);    	
    }

    /**
     * Call this from a drag source view.
     */
    private boolean drop(float x, float y) {
    	final int[] coordinates = mCoordinatesTemp;
        
        // Uses the same lookup as move events: a grid cell first, then the trash.
        final DropTarget dropTarget = getDragOverView(mDragView, (int) x, (int) y);
        if (dropTarget != null) {
            // The target is told the drag has left it before acceptDrop, so any hover highlight is
            // cleared whether or not the drop is accepted.
            dropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo);

            if (dropTarget.acceptDrop(mDragSource, coordinates[0], coordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragView, mDragInfo)) {
            	CommandCellAdapter oldPageAdapter,newPageAdapter;
            	// The command comes from setCommand, not from mDragInfo, so the caller must set it
            	// for the item being dragged.
            	Command cmd = getCommand();
            	// A DPAD command can only be dropped on the delete zone; dropped anywhere else it
            	// is reported to the source as not completed.
            	if((dropTarget instanceof DeleteZone || !cmd.getCommandType().equals("DPAD")))
	            {
            		
		            if(cmd.getCommandType().equals("DPAD"))
		            {
		            	// DPAD commands stay within the single DPAD grid, so the old and new
		            	// adapters are the same.
		            	oldPageAdapter = (CommandCellAdapter) mDragLayer.getDpadGridView().getAdapter();
		            	newPageAdapter = oldPageAdapter;
		            }
		            else
		            {
		            	// Stored page numbers count from the first dump page, so the first dump
		            	// page index is added back to find the scroll page; the new adapter is for
		            	// the page now showing.
		            	oldPageAdapter = mDragLayer.getAdapter(cmd.getPageNumber() + getControlViewInstance().VIEW_DUMPSCREEN_STARTPG);
		            	newPageAdapter = mDragLayer.getAdapter(getCurrentPage());
		            }
		            dropTarget.onDrop(mDragSource, coordinates[0], coordinates[1], (int) mTouchOffsetX,
		                    (int) mTouchOffsetY, mDragView, mDragInfo, cmd.getPageNumber(), 
		                    (getCurrentPage() - getControlViewInstance().VIEW_DUMPSCREEN_STARTPG), 
		                    oldPageAdapter,
		                    newPageAdapter);
		            // The source learns whether the drop went through, which lets it tidy up the
		            // dragged cell.
		            mDragSource.onDropCompleted((View) dropTarget, true);
	            }
	            else
	            {
	            	mDragSource.onDropCompleted((View) dropTarget, false);
	            }
                return true;
            }
        }
        // Covers both no target and a target that refused the drop. drop always returns true.
        mDragSource.onDropCompleted((View) dropTarget, false);
        return true;
    }

    /**
     * Call this from a drag source view.
     */
    private void endDrag() {
        // Guarded by mDragging, so a second call, such as ACTION_UP followed by cancelDrag, does
        // nothing.
        if (mDragging) {
            mDragging = false;
            if (mOriginator != null) {
                mOriginator.setVisibility(View.VISIBLE);
        	    // The dragged cell is shown again with its normal border.
        	    mOriginator.setBackgroundResource(R.drawable.item_border);
            }
            if (mListener != null) {
                mListener.onDragEnd();
            }
            if (mDragView != null) {
                mDragView.stopDrag();
                mDragView = null;
            }            
        }
    }

    /**
     * Finds the drop target beneath the final touch coordinates.
     */
    private DropTarget findDropTarget(int x, int y) {
    	
    	DropTarget dpadDropTarget = null;
        int screenType = getCurrentPage();
        GridView gView = null;
        // When a DPAD is present, page 0 is searched through the DPAD grid view.
        if(mBaseView.isDPADAvailable && screenType == 0)
        {
        	gView = mDragLayer.getDpadGridView();
        	if(mGridTop == 0)
            {
            	gView.getLocationOnScreen(mCoordinatesTemp1);
            	mGridTop = mCoordinatesTemp1[1];
            }
        	int verticalSpacing = (int) mContext.getResources().getDimension(R.dimen.CTRL_GenericVerticalSpacing);
    		// Up to four probe points are tried in order, and the first that lands on a cell wins.
    		// This catches touches that fall in the spacing between cells.
    		for(int coloumn = 0; coloumn < 4; coloumn++)
    		{
    	        int position = findPosition(gView,coloumn, x, y, verticalSpacing);
    	        if(position != -1)
    	        {
    	        	// The cell at that index is cast to DropTarget, so the grid's child views must
    	        	// implement it.
    	        	dpadDropTarget = (DropTarget) gView.getChildAt(position);
    	        	break;
    	        	
    	        }
    		}
    		return dpadDropTarget;
        }
        else
        {
        	DropTarget dropTarget = null;
            // Pages before the first dump page hold no dump grid, so there the method returns
            // null.
            if(screenType > mBaseView.VIEW_DUMPSCREEN_STARTPG-1)
            {

            	gView = mDragLayer.getGridViews().get(screenType - mBaseView.VIEW_DUMPSCREEN_STARTPG);
            	
	            if(mGridTop == 0)
	            {
	            	gView.getLocationOnScreen(mCoordinatesTemp1);
	            	mGridTop = mCoordinatesTemp1[1];
	            }
	            
	            
	            int verticalSpacing = (int) mContext.getResources().getDimension(R.dimen.CTRL_GenericVerticalSpacing);
	            
	    		for(int coloumn = 0; coloumn < 4; coloumn++)
	    		{
	    	        int position = findPosition(gView,coloumn, x, y, verticalSpacing);
	    	        if(position != -1)
	    	        {
	    	        	dropTarget = (DropTarget) gView.getChildAt(position);
	    	        	break;
	    	        	
	    	        }
	    		}
	    		return dropTarget;
            }
        }
        return null;
    }
    
    /**
     * Probes one of four points around (x, y), shifted by the grid spacing,
     * and returns the grid position found there.
     */
    private int findPosition(GridView gView,int coloumn,int x, int y, int verticalSpacing) {
    	
    	// x is made relative to the grid's left edge within its parent, and y relative to the
    	// grid's cached screen top. Probes 1 and 3 move right by the horizontal spacing, and
    	// probes 2 and 3 move down by the vertical spacing. For example, x 300, grid left 20 and
    	// spacing 10 give x_temp 290 for probe 1.
    	int horizontalSpacing = (int) mContext.getResources().getDimension(R.dimen.CTRL_GenericHorizontalSpacing);
		int x_temp=0, y_temp =0;
		switch(coloumn)
		{
			case 0:
				x_temp = x - gView.getLeft();
				y_temp = y - mGridTop;
				break;
				
				
			case 1:
				x_temp = x + horizontalSpacing - gView.getLeft();
        		y_temp = y - mGridTop;
				break;
				
			case 2:
				x_temp = x - gView.getLeft();
            	y_temp = y - mGridTop + verticalSpacing;
				break;
				
				
			case 3:
				x_temp = x + horizontalSpacing - gView.getLeft();
				y_temp = y - mGridTop + verticalSpacing;
				break;
				
			default:
				return -1;
		}
		
    	// pointToPosition returns -1 (INVALID_POSITION) when the point is on no cell, which the
    	// caller treats as a miss.
    	return gView.pointToPosition(x_temp, y_temp);
    	
	}

	/**
	 * Collects dump page commands without placeholders. Pages are walked from last to first, so
	 * removing an empty page by index never shifts a page not yet visited. When a page is found
	 * empty, its view is removed, and every command already collected (all from later pages) has
	 * its page number lowered by one, except DPAD commands. For example, with pages 0, 1 and 2
	 * where page 1 is empty, page 2's commands become page 1. The result lists later pages first.
	 */
	private Commands getCommands() {
    	Commands cmds = new Commands();
    	ArrayList<Command> invalidCommands = new ArrayList<Command>(1);
    	Command dummyDragCmd = new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+");
    	invalidCommands.add(dummyDragCmd);
        int panelCount = mDragLayer.getGridViews().size();
        for(int nCount = panelCount-1; nCount >= 0; nCount--)
        {
        	GridView gView = mDragLayer.getGridViews().get(nCount);
        	CommandCellAdapter adapter = (CommandCellAdapter)gView.getAdapter();
        	ArrayList<Command> cmdList = (ArrayList<Command>) adapter.getCommands().clone();
        	// removeAll drops entries equal to the newly built placeholder, so filtering depends
        	// on how Command defines equality.
        	cmdList.removeAll(invalidCommands);
        	if(cmdList.size() > 0)
        	{
        		cmds.addAll(cmdList);	        		
        	}
        	else
        	{
        		View pageView = (View) gView.getParent();
        		mScrollView.removePage(pageView);
        		mDragLayer.getGridViews().remove(nCount);
        		//Shift the commands of the later pages down by one page
        		for (Command tempCmd : cmds) 
        		{        			
					if(tempCmd.getPageNumber() != ControlsView.DPAD_COMMAND_PGNO)
						tempCmd.setPageNumber((tempCmd.getPageNumber() - 1));
				}        		
        	}	        
		}
        return cmds;
	}
    
    
    /**
     * Same placeholder filtering as getCommands, for the single DPAD grid; it returns an empty
     * list when no DPAD grid is set.
     */
    private Commands getDpadCommands() {
    	Commands cmds = new Commands();
    	ArrayList<Command> invalidCommands = new ArrayList<Command>(1);
    	Command dummyDragCmd = new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+");
    	invalidCommands.add(dummyDragCmd);
    	GridView gView = mDragLayer.getDpadGridView();
    	if(gView != null){
    		CommandCellAdapter adapter = (CommandCellAdapter)gView.getAdapter();
        	ArrayList<Command> cmdList = (ArrayList<Command>) adapter.getCommands().clone();
        	cmdList.removeAll(invalidCommands);
        	if(cmdList.size() > 0)
        	{
        		cmds.addAll(cmdList);	        		
        	}
    	}
        return cmds;
	}
    
    private DropTarget getDragOverView(DragView dragView, int x, int y) {
    	DropTarget dropTarget = findDropTarget(x, y);
    	// The trash is used only when no grid cell is under the point, so a cell always wins over
    	// the trash.
    	if(dropTarget == null && isOverTrash(dragView))
    	{
    		dropTarget = (DeleteZone) this.getTrashCan();
    	}
        return dropTarget;
    }

    private int getLeftBound() {
        // Moving left of this edge (15 dp) scrolls to the previous page, and moving right of
        // getRightBound (20 px inside the drag layer) scrolls to the next.
        return HarmonyRemoteDisplay.dipToPixels(mContext, 15);
    }

    private int getRightBound() {
        return mDragLayer.getWidth() - 20;
    }
    
    private boolean isOverTrash(DragView dragView) {
    	// The floating view's position is paired with the originator's size to form the rect
    	// tested against the trash.
    	int left = dragView.getX();
    	int top = dragView.getY();
    	if(contains(left, top, left + mOriginator.getWidth(), top + mOriginator.getHeight()))
    	{
    		// The red tint is applied each time the view is found over the trash.
    		dragView.setRedColorFilter();
    		return true;
    	}
    	return false;
    }

    /**
     * Get screen dimen
     */
    private void recordScreenSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(mDisplayMetrics);
    }

    /**
     * Builds one square grid page, screenWidth on each side, and appends it to the end of the
     * parent and to the scroll view's pages. The caller must set its adapter and register it with
     * the drag layer.
     */
    public GridView addDumpPage(ViewGroup parent, int screenWidth) {
    	
    	//Add DumpPage for this assigned command    	
    	LayoutInflater 	layoutInflater;    	
		layoutInflater	=	 LayoutInflater.from(mContext);
		GridView commandGridView = (GridView) layoutInflater.inflate(R.layout.device_commands_page, parent, false);

		IHub hub = ((Session) ((Activity)mContext).getApplication()).getActiveHub();
		commandGridView.setOnTouchListener(new DumpCmdTouchListener(commandGridView,hub,mContext));
		commandGridView.getLayoutParams().height = screenWidth;
		commandGridView.getLayoutParams().width = screenWidth;
		
		RelativeLayout pageLayout = new RelativeLayout(mContext);
    	// A random id is given so the RelativeLayout has an id; it is not checked for uniqueness.
    	pageLayout.setId(new Random().nextInt());
	       RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(screenWidth,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	       pageLayout.setGravity(Gravity.TOP);
	       pageLayout.addView(commandGridView);
	       int lastIndex = parent.getChildCount();
	       
			parent.addView(pageLayout,lastIndex,layoutParam);			

		//Add own command view to LL for scrollview
		mScrollView.addPage(screenWidth, pageLayout);
		
		return commandGridView;
    }

	public void cancelDrag() {
		endDrag();
	}    
	
	/**
	 * Builds a command from the picked label, action and type, gives it a page number and hands it
	 * to the waiting observer, which is then cleared so each pick is delivered at most once.
	 */
	public void commandReceived(Intent data)
	{
			if(mCmdAddObserver == null) return;
			//Receive the label and command
			String type 	= 	data.getStringExtra("name");
			String label 	=	data.getStringExtra("label");
			String action	=	data.getStringExtra("action");    			
			int	actionType 	= 	data.getIntExtra("actiontype",0);
			
			Command cmd = new Command(label, action, type);
			cmd.setActionType(actionType);
			//Disp label - for display purpose only
			cmd.setCommandDisplayName(data.getStringExtra("displabel"));
			//Get current page
			int currentPage = getCurrentPage();

			// The page number counts from the first dump page. For example, a current scroll page
			// of first dump page + 2 gives page number 2, while DPAD filling uses the DPAD marker.
			int screenType = getScreenType();			
			cmd.setPageNumber(
					//Set pgno = -1, if DPAD is being filled
					(screenType == 1)? 
							ControlsView.DPAD_COMMAND_PGNO :
							//Else offset by no of HUB screens
							(currentPage - getControlViewInstance().VIEW_DUMPSCREEN_STARTPG)
							);
			
			///Scroll to current page
			mScrollView.setPage(currentPage);
			mCmdAddObserver.commandRecieved(cmd);
			mCmdAddObserver = null;

	}
	
	/**
	 * Leaves edit mode first, then saves in this order: dump page commands (whose gathering also
	 * removes empty pages and renumbers the rest), then primary commands, then DPAD commands.
	 * Nothing is saved when the activity id does not resolve.
	 */
	public void commitChanges()
	{
		enableEditMode(false);
		mBaseView.getPrimaryControlView().enableEditMode(false);
		//Save the commands
		IHub hub = ((Session) ((Activity)mContext).getApplication()).getActiveHub();
		
		IHarmonyActivity harmonyActivity = hub.getConfigManager().getActivityFromId(mActivityId);
			
        if(harmonyActivity != null)
        {
			//List contains=re-created commands +devicecommands+dpadCommands
        	final ArrayList<Command> primaryCmds = 
        			mBaseView.getPrimaryControlView().getAdapter().getCommands();
			Commands orderedCmds = getCommands();	        		
			orderedCmds.addAll(primaryCmds);
			
			Commands dpadCommands  = getDpadCommands();
			if(dpadCommands.size() > 0)			
				orderedCmds.addAll(dpadCommands);
			
		    DumpCmdDataManager.commitChanges(hub.getHubUID(), harmonyActivity, orderedCmds);
		}
	}

	/**
	 * Clears the drag layer's grid list, so it must run before any dump pages are created or their
	 * grids would be dropped.
	 */
	public void createDpadCommandPage(View view, int screenWidth, ArrayList<Command> cmds) {
		
		mDragLayer.getGridViews().clear();
		
		GridView dpadGrid = (GridView) view.findViewById(R.id.dpadGrid);
		CommandCellAdapter commandCellAdapter = new CommandCellAdapter(
				mContext,
				this,
				cmds,
				false, dpadGrid,1);
		IHub hub = ((Session) ((Activity)mContext).getApplication()).getActiveHub();
		dpadGrid.setOnTouchListener(new DumpCmdTouchListener(dpadGrid,hub,mContext));
		dpadGrid.setAdapter(commandCellAdapter);
		
		// Page number minus the first dump page index means that adding that index back, as drop
		// does, gives scroll page 0, where the DPAD grid is searched.
		for (Command cmd : cmds) 
			cmd.setPageNumber(-mBaseView.VIEW_DUMPSCREEN_STARTPG);
		
		mDragLayer.setDpadGridView(dpadGrid);
	}
	/**
	 * Returns 0 without building anything when the activity is null, has no stored commands, or
	 * has a status other than the three handled.
	 */
	public int createDumpPages(IHarmonyActivity harmonyActivity, int screenWidth) {
		//Save screen width
        mScreenWidth = screenWidth;
        if(harmonyActivity == null) return 0;
        //Add dump pages if exists
        Commands cmds = DumpCmdDataManager.getCommands(mContext.getApplicationContext(),harmonyActivity,true);                
        
		int	totalDumpViews = 0;
		int size = 0;
		if(cmds != null)
		{
			size = cmds.size();
		}
		if(size != 0)
		{
        
			String activityStatus = ((HarmonyActivityModel)harmonyActivity.getCustomObject()).getActivityStatus();
			ViewGroup parent = (ViewGroup)mScrollView.findViewById(R.id.CommandTab2);
			// New or changed activities are split into runs of 16 and renumbered. For example, 35
			// commands give 35/16 = 2 full pages plus one page for the remaining 3, so pages hold
			// items 0-15, 16-31 and 32-34.
			if(activityStatus.equals("new") || activityStatus.equals("changed"))
	        {
	       	    GridView commandGridView;
	        	//New page view has to be added with every 16commands
	        	int page = 0;
	        	
	        	totalDumpViews = (size/NUMBER_OF_ELEMENTS);
	        	
	        	if((size % NUMBER_OF_ELEMENTS) > 0) totalDumpViews++;
	        	
	        	while(page < totalDumpViews)
	        	{
	        		commandGridView = addDumpPage(parent,screenWidth);
	            	int from = page * NUMBER_OF_ELEMENTS;
	            	int to = from + NUMBER_OF_ELEMENTS;
	            	if( size < to) 
	            		to = size;
	    	    	ArrayList<Command> li = cmds.getRange(from, to);
	    	    	//Set the default page number
	    	    	for (Command command : li) {
	    	    		command.setPageNumber(page);
	    	        }
	    	        CommandCellAdapter commandCellAdapter = new CommandCellAdapter(
	    	        		mContext,
	    	        		this,
	    	        		li,
	    	        		false, commandGridView,0);
	    	        mDragLayer.addGridView(commandGridView);
	    	        commandGridView.setAdapter(commandCellAdapter);
	    	        page++;
	        	}
	        	
	        }
	        else if(activityStatus.equals("nochange"))
	        {
	            //Split into pages based on page number
	        	int maxPageNumber = cmds.getNumberOfPages();
	        	// Unchanged activities keep their saved page numbers. Page numbers with no
	        	// commands get no view, so the grid list can be shorter than the page range.
	        	for(int pageNo = 0; pageNo <= maxPageNumber; pageNo++)
	        	{
	        		ArrayList<Command> li = cmds.getPageCommands(pageNo);
	        		if(li.size() != 0)
	        		{
	        			GridView commandGridView = addDumpPage(parent,screenWidth);
		    	        CommandCellAdapter commandCellAdapter = new CommandCellAdapter(
		    					mContext, this, li, false, commandGridView,0);
		    	        mDragLayer.addGridView(commandGridView);		    	        
		    	        commandGridView.setAdapter(commandCellAdapter);	
	        		}	        		
	        	}
	        	// The value returned in this branch is getNumberOfPages, not a count of the views
	        	// built.
	        	totalDumpViews = maxPageNumber;
	        }
		}
		return totalDumpViews;
	}
	
	/**
	 * Same split into pages of 16 as for a changed activity, but with adapter type 2 and commands
	 * passed in by the caller. It returns the number of pages built, or 0 for null or empty input.
	 */
	public int createDumpPagesforDeviceMode(int screenWidth, Commands cmds) {
		//Save screen width
	    mScreenWidth = screenWidth;
        
        //Add dump pages if exists
        int size = 0;
		if(cmds != null)
		{
			size = cmds.size();
		}
		if(size == 0){
			return 0;
		}
    	ViewGroup parent = (ViewGroup)mScrollView.findViewById(R.id.CommandTab2);
    	GridView commandGridView;
    	//New page view has to be added with every 16commands
    	int page = 0;
    	
    	int totalDumpViews = (size/NUMBER_OF_ELEMENTS);
    	
    	if((size % NUMBER_OF_ELEMENTS) > 0) totalDumpViews++;
    	
    	while(page < totalDumpViews)
    	{
    		commandGridView = addDumpPage(parent,screenWidth);
        	int from = page * NUMBER_OF_ELEMENTS;
        	int to = from + NUMBER_OF_ELEMENTS;
        	if( size < to) 
        		to = size;
	    	ArrayList<Command> li = cmds.getRange(from, to);
	    	//Set the default page number
	    	for (Command command : li) {
	    		command.setPageNumber(page);
	        }
	        CommandCellAdapter commandCellAdapter = new CommandCellAdapter(
	        		mContext,
	        		this,
	        		li,
	        		false, commandGridView,2);
	        mDragLayer.addGridView(commandGridView);
	        commandGridView.setAdapter(commandCellAdapter);
	        page++;
    	}
    	
        
		return totalDumpViews;
	}
   

    /**
     * While a drag is going on, key events are reported as consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragging;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
    }

	/**
	 * Adds an empty editable page while there are fewer than five pages past the first dump page
	 * index. It then scrolls to the current page, or to the first dump page when at page 0 or
	 * before, and enters edit mode.
	 */
	public void editCommands(DeleteZone dzone) {		
		
		int noOfPages = mScrollView.getPageCount();
		int screenType = getCurrentPage();
		
		if(noOfPages < (mBaseView.VIEW_DUMPSCREEN_STARTPG + 5))
		{
			//get the parent layout    	
	    	ViewGroup parent = (ViewGroup)mScrollView.findViewById(R.id.CommandTab2);
			GridView gView = addDumpPage(parent, mScreenWidth);
			//Attach emptyadaptor
			CommandCellAdapter adapter = new CommandCellAdapter(mContext,this,(ArrayList<Command>)null,true,gView,0);
			gView.setAdapter(adapter);			
			mDragLayer.addGridView(gView);
		}
		//Scroll to the first page, where commands are defined
		mBaseView.setPage(null);
		mScrollView.setPage((screenType <= 0) ? mBaseView.VIEW_DUMPSCREEN_STARTPG:screenType);
		//Enter into the editmode
		enableEditMode(true);
	}

	/**
	 * The edit state is passed on to the primary control view and to every grid on the drag layer.
	 */
	public void enableEditMode(boolean b) {
		
		mIsInEditMode = b; 
		//Enable edit mode
		//Controlsview to enable
		mBaseView.getPrimaryControlView().enableEditMode(b);	
		
		IHub hub = ((Session) ((Activity)mContext).getApplication()).getActiveHub();
		//GridViews to enable
		mDragLayer.invalidateGridViews(b, hub);
	}

	public String getActivityId() {
		
		return mActivityId;
	}

	public ControlsView getBaseView() {
		
		return mBaseView;
	}

	/**
	 * Holds a constant "true", the current page and the edit mode flag as strings; the fourth slot
	 * is left null.
	 */
	public String[] getChanges() {
		String values[] = new String[4];
		values[0] = String.valueOf(true);
		values[1] = String.valueOf(getCurrentPage());
		values[2] = String.valueOf(mIsInEditMode);
		return values;
	}

	public Command getCommand() {
		return mCommand;
	}

    public ControlsView getControlViewInstance() {
		return mBaseView;
	}
    
    public int getCurrentPage() 
    {
    	// Rounds a partly scrolled position up. For example, 1.2 pages gives page 2, so a page
    	// counts as current as soon as it starts to scroll in.
    	int currPg = (int) Math.ceil(mScrollView.getCurrentPage(mScrollView.getScrollX()));
        return  currPg;
    }

	public DragLayer getDragLayer() 
	{
		return mDragLayer;
	}

	public int getDumpControlHeight() {
		return mBaseView.getDumpControlHeight();
	}

	public int getScreenType() {
		return editScreenType;
	}
	
	public int getScreenWidth() {
        return mScreenWidth;
	}

	public ImageView getTrashCan() {
		ImageView target = mDragLayer.getTrashCan();
		return target;
	}
	
	public boolean hasBeenEdited() {
		return mHasBeenEdited;
	}
	
	public boolean isDragging() {
		return mDragging;
	}

	public boolean isInEditMode() {
		return mIsInEditMode;
	}


	/**
	 * The down event is recorded here even when no drag follows, which startDrag relies on for the
	 * touch offset. Returning mDragging lets this controller take over the touch stream once a
	 * drag has started.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) 
        {
        	recordScreenSize();
        }
        
        // Raw screen coordinates are used throughout, matching the screen-based trash bounds and
        // mGridTop.
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Remember location of down touch
            mMotionDownX = x;
            mMotionDownY = y;
            mMotionDownRawY = (int) ev.getRawY();
            mLastDropTarget = null;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                drop(x, y);
            }
            endDrag();
            break;
        }

        return mDragging;
    }

    /**
     * Page changes refresh every grid so that cells redraw for the newly shown page.
     */
    public void onPageChange(int newPage, int oldPage, View currView) 
    {
    	//Update the gridview control
        updateGridControls();
	}
	
    public boolean onTouchEvent(MotionEvent ev) {
        // Pointer-up is ignored so that lifting a second finger does not end the drag.
        if (!mDragging || ev.getAction() == MotionEvent.ACTION_POINTER_UP) {
            return false;
        }

        final int action = ev.getAction();
        // Clamped coordinates are used for edge tests and the drop, while the floating view and
        // hover lookup use the raw values.
        final int screenX = clamp((int) ev.getRawX(), 0, mDisplayMetrics.widthPixels);
        final int screenY = clamp((int) ev.getRawY(), 0, mDisplayMetrics.heightPixels);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mMotionDownX = screenX;
            mMotionDownY = screenY;
        	mMotionDownRawY = (int) ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
        
            final int l = getLeftBound();
            final int r = getRightBound();
            
            if (screenX < l && !mWaitForScroll) {
            	mWaitForScroll = true;            	
                scrollToPreviousPage();            
                // The lockout is cleared after two seconds by mScrollIntervalRunnable, which
                // allows the next edge scroll.
                mDragLayer.getHandler().postDelayed(mScrollIntervalRunnable, 2000);
            } else if (screenX > r && !mWaitForScroll){
            	mWaitForScroll = true;
                scrollToNextPage();
                mDragLayer.getHandler().postDelayed(mScrollIntervalRunnable, 2000);
            }
            //Drag the view            
            mDragView.drag((int) ev.getRawX(),(int)ev.getRawY());
            //Find the new target
            DropTarget dropTarget = getDragOverView(mDragView,(int) ev.getRawX(),(int)ev.getRawY());
            if(dropTarget != null)
            {
	            // When the target changes, the old target gets an exit before the new one gets an
	            // enter. Hover callbacks get 0, 0 for x and y.
	            if(mLastDropTarget != null && dropTarget != mLastDropTarget){
	            	mLastDropTarget.onDragExit(mDragSource, 
	            			0,
		                    0, 
		                    (int) mTouchOffsetX,
		                    (int) mTouchOffsetY, 
		                    mDragView, 
		                    mDragInfo);
	            }	            
	            	if(dropTarget != mLastDropTarget){
		                dropTarget.onDragEnter(mDragSource, 
		                		0, 
		                		0 ,
			                    (int) mTouchOffsetX,
			                    (int) mTouchOffsetY,
			                    mDragView, 
			                    mDragInfo);	                
	            	}
	            
            }
            else
            {
            	if(mLastDropTarget != null){
            		mLastDropTarget.onDragExit(mDragSource, 
                			0,
    	                    0, 
    	                    (int) mTouchOffsetX,
    	                    (int) mTouchOffsetY, 
    	                    mDragView, 
    	                    mDragInfo);
            	}
            }
            // Recorded even when null, so that moving off every target and back sends a fresh
            // enter.
            mLastDropTarget = dropTarget;
            break;
            
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                // Unlike onInterceptTouchEvent, the drop here uses the clamped coordinates.
                drop(screenX, screenY);
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
        // Cancel or outside touches end the drag without a drop, so no target gets onDrop or
        // acceptDrop.
        case MotionEvent.ACTION_OUTSIDE:
            cancelDrag();
        }

        return true;
    }

	/**
	 * Clears whatever listener is set, whatever l is.
	 */
	public void removeDragListener(DragListener l) {
		mListener = null;		
	}

	public void scrollToNextPage() {
		mScrollView.nextPage();
	}

	public void scrollToPreviousPage() {
		mScrollView.prevPage();	
	}
    
	public void setActivityId(String activityId) {		
		mActivityId = activityId;
	}

	public void setCommand(Command cmd) {
		
		mCommand = cmd;
	}

	public void setDeviceCmdAddObserver(IDeviceCmdAddObserver deviceCmdAddObserver) {
			mCmdAddObserver = deviceCmdAddObserver;
	}

	public void setDragLayer(DragLayer mDragLayer) {
		this.mDragLayer = mDragLayer;
	}

    public void setDragListener(DragListener l) {
        mListener = l;
    }

    public void setEditScreenType(int screenType) {
		editScreenType  = screenType;
	}

	public void setHasBeenEdited(boolean b) {
		mHasBeenEdited  = b;
	}


    /**
     * Sets the view that should handle move events.
     */
    public void setMoveTarget(View view) {
        mMoveTarget = view;
    }

    /**
     * Registering as page-change observer makes updateGridControls run after each page turn. With
     * a null scroll view nothing is registered, but most other methods still read mScrollView.
     */
    public void setParams(
    		ControlsView controlView,
    		PagedHorizontalScrollView sv) 
    {
    	mScrollView = sv;
    	mBaseView = controlView;
    	if(sv != null)
    		mScrollView.addPageChangeObserver(this);
	}

	/**
	 * Only adapters of type CommandCellAdapter are refreshed; null grids and grids without an
	 * adapter are skipped.
	 */
	public void updateGridControls() {
		Iterator<GridView> itr = mDragLayer.getGridViews().iterator();
		while(itr.hasNext())
        {
        	GridView gView = itr.next();
        	if(gView != null)
        	{
        		ListAdapter adapter = gView.getAdapter();
        		if(adapter != null)
        		{
        			if(adapter instanceof CommandCellAdapter){
        				CommandCellAdapter cmdAdapter = (CommandCellAdapter)adapter; 
        				cmdAdapter.notifyDataChanged();        				
        			}
        		}
        	}
        }		
	}

    

}
