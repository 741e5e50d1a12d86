/*
 * An ExpandableListView that turns drag and drop of device rows into reorder callbacks. While
 * dragging, location events feed a delayed Handler that scrolls the list near its edges. On drop
 * it reads the group and child positions stored as tags on the row under the pointer and resolves
 * the source and target devices through the device adapter. It then chooses between a top-level
 * reorder, a reorder inside one group, and a reorder inside a matching subgroup of a virtual
 * device group, and reports the result to one registered IReorder observer. The source positions
 * come from a ViewState passed as the drag's local state.
 */
package com.garnelix.harmonyhub.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.core.config.HCGroup;
import com.garnelix.harmonyhub.sdk.core.config.Sensor;
import com.garnelix.harmonyhub.ui.adapter.VirtualDeviceGroup;
import com.garnelix.harmonyhub.widget.IReorder;

public class DeviceCustomListView extends ExpandableListView {
    private static final int SCROLL = 101;
    private static final int THRESHHOLD = 180;
    private static final int DISTANCE = 50;
    /**
     * Single listener for reorder results; while it is null, drops are still judged and accepted
     * or refused, but nobody is told.
     */
    private IReorder observer;

    // Scrolls the list while a drag is near its top or bottom edge
    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL) {
                int mheight = msg.arg1;
                int yPos = msg.arg2;
                // This is the distance to the bottom edge: under 180 scrolls forward 50 px, while
                // a pointer within 180 px of the top makes it exceed height-180 and scrolls back.
                int mdiff = mheight - yPos;
                if (mdiff < THRESHHOLD) {
                    DeviceCustomListView.this.smoothScrollBy(DISTANCE, 40);
                } else if (mdiff > mheight - THRESHHOLD) {
                    DeviceCustomListView.this.smoothScrollBy(-DISTANCE, 40);

                }
            }
        }

    };

    public DeviceCustomListView(Context context) {
        super(context);
    }

    public DeviceCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceCustomListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Devices count as the same kind when their device types are equal, or when both are Sensor
     * instances whatever their types.
     */
    private boolean isObjectsOfSameType(IDevice source, IDevice target) {
        if (source.getDeviceType() == target.getDeviceType())
            return true;
        else if (source instanceof Sensor && target instanceof Sensor) {
            return true;
        }
        return false;
    }

    /**
     * A reorder is top-level when neither end is a child, meaning both child positions are -1; the
     * device arguments are not looked at.
     */
    private boolean isToplevelReorder(IDevice source, IDevice target,
            int sourceChildPos, int targetChildPos) {

        return (sourceChildPos == -1 && targetChildPos == -1) ? true : false;
    }

    /**
     * Subtracts the first visible position to reach the on-screen child; the result is null when
     * that position is not laid out.
     */
    public View getViewByPosition(int pos, ExpandableListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int childIndex = pos - firstListItemPosition;
        return listView.getChildAt(childIndex);
    }

    public boolean onDragEvent(DragEvent event) {
        int mHeight = getMeasuredHeight();

        switch (event.getAction()) {

            case DragEvent.ACTION_DRAG_STARTED:
                // Accepting the start is what lets this view receive the later location and drop
                // events.
                return true;

            case DragEvent.ACTION_DRAG_LOCATION: {
                float y = event.getY();
                Message msg = Message.obtain();
                msg.arg1 = mHeight;
                msg.arg2 = (int) y;
                msg.what = SCROLL;
                scrollHandler.sendMessageDelayed(msg, 50);
                return true;
            }

            case DragEvent.ACTION_DROP: {
                scrollHandler.removeMessages(SCROLL);
                // The expandable adapter must be the DeviceListAdapter from ui.adapter, not the
                // class of the same name in this package, or the cast throws.
                com.garnelix.harmonyhub.ui.adapter.DeviceListAdapter adapter = (com.garnelix.harmonyhub.ui.adapter.DeviceListAdapter) getExpandableListAdapter();
                int twhere = pointToPosition((int) event.getX(),
                        (int) event.getY());
                if (twhere == INVALID_POSITION)
                    return false;

                View v = getViewByPosition(twhere, this);
                if (v == null)
                    return false;

                // Every row must carry its group position as a tag under group_pos; only child
                // rows carry child_pos, so the target stays at -1 for a group row.
                int ttargetPos = (Integer) v.getTag(R.id.group_pos);
                int ttargetChildPos = -1;

                if (v.getTag(R.id.child_pos) != null) {
                    ttargetChildPos = (Integer) v.getTag(R.id.child_pos);
                }

                /* Get target device */
                IDevice target = adapter.getGroup(ttargetPos);
                // A child target is looked up inside its group, which must then be a
                // VirtualDeviceGroup.
                if (ttargetChildPos != -1) {
                    target = ((VirtualDeviceGroup) target)
                            .getChildAt(ttargetChildPos);
                }

                /* Get source device */
                ViewState vstate = (ViewState) event.getLocalState();
                IDevice source = adapter.getGroup(vstate.groupPos);
                IEntity sourceGroup = null;
                int sourceChildpos = vstate.childPos;
                if (sourceChildpos != -1) {
                    /* Source is a child */
                    source = ((VirtualDeviceGroup) source)
                            .getChildAt(sourceChildpos);
                }

                // Only children can belong to a subgroup, so a top-level source keeps a null
                // sourceGroup.
                if (vstate.childPos != -1) {
                    sourceGroup = adapter.getSubGroupOfChild(vstate.groupPos,
                            source, vstate.childPos);
                }

                IEntity targetGroup = null;
                if (ttargetChildPos != -1) {
                    // An HCGroup child target gets no subgroup, which leaves the same-group branch
                    // below open to it.
                    if (!(target instanceof HCGroup)) {
                        targetGroup = adapter.getSubGroupOfChild(ttargetPos,
                                target, ttargetChildPos);
                    }
                }
                // Dropping a device on itself is refused.
                if (source == target)
                    return false;

                // Both ends are group rows: dragging group 2 onto group 5, for example, reports
                // onTopLevelReorder(source, 2, 5).
                if (isToplevelReorder(source, target, vstate.childPos,
                        ttargetChildPos)) {
                    // Top Level
                    if (observer != null)
                        observer.onTopLevelReorder(source, vstate.groupPos,
                                ttargetPos);
                    return true;
                } else {
                    /* Not a toplevel reorder. Individual device reorder */

                    if (!(source instanceof IHCDevice)) {
                        // Only IHCDevice sources can be moved inside a group.
                        return false;
                    }

                    // A move between devices of the same kind takes one of two paths. The first is
                    // a move within one group, used when neither side sits in a subgroup and the
                    // target is not itself a virtual group. The second is a move within one
                    // subgroup of a virtual group, used when both subgroups have the same class.
                    if (isObjectsOfSameType(source, target)) {
                        // Same type
                        if (vstate.groupPos != -1
                                && vstate.groupPos == ttargetPos
                                && targetGroup == null && sourceGroup == null
                                && !(target instanceof VirtualDeviceGroup)) {
                            if (observer != null)
                                observer.onHCGroupReorder((IHCDevice) source,
                                        vstate.groupPos, vstate.childPos,
                                        ttargetChildPos);
                            return true;
                        } else if (targetGroup != null
                                && sourceGroup != null
                                && targetGroup.getClass().equals(
                                        sourceGroup.getClass())) {

                            // Both subgroups are found by id in the target's virtual group; if
                            // their indexes differ, the drag crossed subgroups and is refused.
                            VirtualDeviceGroup virtualdev = (VirtualDeviceGroup) adapter
                                    .getGroup(ttargetPos);

                            int targetindex = virtualdev.indexOf(targetGroup
                                    .getId());
                            int sourceindex = virtualdev.indexOf(sourceGroup
                                    .getId());

                            if (targetindex != sourceindex) {
                                return false;
                            }

                            // Child positions are sent relative to the subgroup's index: with the
                            // subgroup at index 2, source child 5 and target child 7 become
                            // offsets 5-2-1=2 and 7-2-1=4.
                            if (observer != null)
                                observer.onHCDeviceReorder((IHCDevice) source,
                                        vstate.groupPos, vstate.childPos,
                                        ttargetChildPos,
                                        targetindex,
                                        new int[] {
                                                vstate.childPos - targetindex
                                                        - 1,
                                                ttargetChildPos - targetindex
                                                        - 1
                                        }, targetGroup.getId());
                            return true;
                        } else {
                            return false;
                        }

                    } else {
                        if (vstate.childPos == -1 && ttargetChildPos == -1
                                && targetGroup == null && sourceGroup == null) {
                            if (observer != null)
                                observer.onTopLevelReorder(source,
                                        vstate.groupPos, ttargetPos);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }

            default:
                return super.onDragEvent(event);
        }
    }

    /**
     * Keeps the first observer registered; later calls are ignored until unRegisterReorder clears
     * it.
     */
    public void registerReorder(IReorder reorder) {
        if (observer == null)
            observer = reorder;
    }

    public void unRegisterReorder(IReorder reorder) {
        // Clears the observer whatever argument is passed.
        observer = null;
    }

    /**
     * Carries the dragged row's group and child positions from drag start to drop; a childPos of
     * -1 marks a group row.
     */
    public static class ViewState {
        public int groupPos = -1;
        public int childPos = -1;
    }

}
