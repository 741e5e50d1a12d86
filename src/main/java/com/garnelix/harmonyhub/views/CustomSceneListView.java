/*
 * A ListView that takes part in drag and drop of scenes. While a drag moves over it, each location
 * event posts a delayed message to a Handler, which scrolls the list when the pointer is near the
 * top or bottom edge. On drop it cancels pending scrolls, finds the row under the pointer and asks
 * the wrapped scene adapter to move the dragged scene to that position. The scene's index travels
 * from the start of the drag in a ViewState set as the drag's local state.
 */
package com.garnelix.harmonyhub.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.ui.adapter.SceneListAdapter;

public class CustomSceneListView extends ListView {
    private static final int SCROLL = 101;
    private static final int THRESHHOLD = 180;
    private static final int DISTANCE = 50;

    // Scrolls the list while a drag is near its top or bottom edge
    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL) {
                int mheight = msg.arg1;
                int yPos = msg.arg2;
                // This is the distance to the bottom edge. With height 1000 and y 900 it is 100,
                // under 180, so the list scrolls forward 50 px over 40 ms. With y 100 it is 900,
                // above 1000-180=820, so the list scrolls back.
                int mdiff = mheight - yPos;
                if (mdiff < THRESHHOLD) {
                    CustomSceneListView.this.smoothScrollBy(DISTANCE, 40);
                } else if (mdiff > mheight - THRESHHOLD) {
                    CustomSceneListView.this.smoothScrollBy(-DISTANCE, 40);

                }
            }
        }

    };

    public CustomSceneListView(Context context) {
        super(context);
    }

    public CustomSceneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSceneListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Subtracts the first visible position to turn an adapter position into a child index;
     * getChildAt gives null when that row is not laid out.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int childIndex = pos - firstListItemPosition;

        return listView.getChildAt(childIndex);
    }

    public boolean onDragEvent(DragEvent event) {
        int mHeight = getMeasuredHeight();

        switch (event.getAction()) {
            // Start needs no work here, but the final return true accepts the drag so that
            // location and drop events keep arriving.
            case DragEvent.ACTION_DRAG_STARTED:

                break;
            case DragEvent.ACTION_DRAG_LOCATION: {
                float y = event.getY();

                Message msg = Message.obtain();
                msg.arg1 = mHeight;
                msg.arg2 = (int) y;
                msg.what = SCROLL;
                // Each location event queues its own message 50 ms later, so moving steadily near
                // an edge keeps the list scrolling.
                scrollHandler.sendMessageDelayed(msg, 50);
                return true;
            }

            case DragEvent.ACTION_DROP: {
                // Pending scroll messages are dropped so the list stops moving once the item
                // lands.
                scrollHandler.removeMessages(SCROLL);

                // The adapter must be a HeaderViewListAdapter wrapping a SceneListAdapter; any
                // other adapter makes these casts throw.
                HeaderViewListAdapter wAdapter = (HeaderViewListAdapter) getAdapter();

                SceneListAdapter adapter = (SceneListAdapter) wAdapter
                        .getWrappedAdapter();

                int twhere = pointToPosition((int) event.getX(),
                        (int) event.getY());

                // A drop that lands on no row is refused.
                if (twhere == INVALID_POSITION)
                    return false;

                View v = getViewByPosition(twhere, this);

                if (v == null)
                    return false;

                // The list position of the drop row is passed straight to the adapter as the
                // target index.
                int ttargetPos = twhere;

                // The drag must have been started with a ViewState as local state; its scenePos
                // picks the scene to move.
                ViewState vstate = (ViewState) event.getLocalState();
                int tscenePos = vstate.scenePos;

                IScenes scene = adapter.getItem(tscenePos);
                adapter.relocateItem(ttargetPos, scene);
                return true;
            }

            default:
                return super.onDragEvent(event);
        }

        return true;
    }

    /**
     * Carries the dragged scene's adapter position from drag start to drop; -1 means it was never
     * set.
     */
    public static class ViewState {

        public int scenePos = -1;

    }

}
