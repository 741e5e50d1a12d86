package com.garnelix.harmonyhub.widget.dragdrop;

import android.view.View;

/**
 * A view a drag can start from: it learns which controller runs the drag and hears how the drop
 * ended.
 */
public interface DragSource {
    void setDragController(DragController dragger);

    /**
     * Called once the drag ends: target is the drop target under the finger (or null), success
     * whether the drop was taken.
     */
    void onDropCompleted(View target, boolean success);
}
