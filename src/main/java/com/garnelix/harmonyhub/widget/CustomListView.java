package com.garnelix.harmonyhub.widget;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.widget.ListView;

/**
 * Custom ListView that is responsible for scrolling the list
 * when user drags activity to position that is outside the list.
 *
 */
public class CustomListView extends ListView {

  /**
   *  Constant for cursor offset in pixels.
   * */
  private static final int OFFSET = 10;

  /**
   * Threshold for scrolling.
   * */
  private static final int THRESHHOLD = 200;

  /**
   * Listener notified about reordering.
   * */
  private IActivityReorder observers;

  /**
   * Interface to register for listening to UI updates(reordering).
   *
   */
  public interface IActivityReorder {
    void onReorder(final int from, final int to);
  }

  /**
   * Standard Constructor.
   *
   * @param context
   */
  public CustomListView(final Context context) {
    super(context);
  }

  /**
   * Standard Constructor.
   *
   * @param context
   * @param attrs
   */
  public CustomListView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   *
   * Method to notify about UI updates to the listener.
   *
   */
  private void notifyUIUpdate(final int start, final int end) {
    if (observers != null) {
      observers.onReorder(start, end);
    }
  }

  /**
   * Scrolling is initiated in case of valid drag event while moving below
   * threshold zone. Scroll stops when cursor enters the threshold zone.
   *
   */
  @Override
  public boolean onDragEvent(final DragEvent event) {

    int offset;
    final float mAY;
    // current y co-ordinate
    mAY = event.getY();
    // scroll depending on action
    final int mHeight = getMeasuredHeight();
    final float diff = mHeight - mAY;
    switch (event.getAction()) {
      case DragEvent.ACTION_DRAG_STARTED:
        break;

      case DragEvent.ACTION_DRAG_LOCATION:

        // diff is the distance from the bottom; within 200 px of it the list scrolls down by 10,
        // within 200 px of the top it scrolls up.
        if (diff < THRESHHOLD) {
          offset =  OFFSET;
        } else if (diff > mHeight - THRESHHOLD) {
          offset = -1 * OFFSET;
        } else {
          break;
        }

        smoothScrollBy(offset, 40);

        break;

      case DragEvent.ACTION_DROP:

        final ClipData clipData = event.getClipData();
        // accept position of the dragged view

        if (clipData == null) {
          return false;
        }

        // The drag payload's first item must hold the source position as decimal text; anything
        // else throws NumberFormatException.
        final int from = Integer.valueOf((String) clipData.getItemAt(0).getText());

        // May be INVALID_POSITION (-1) if dropped outside any row; that value is passed on to the
        // listener as is.
        int to = pointToPosition((int) event.getX(), (int) mAY);

        // notify caller about the new position change
        notifyUIUpdate(from, to);

        final String tag = "TAG";
        Log.i(tag, "DROP started at = " + from + ", ended at = " + to);

        break;

      default:
        return super.onDragEvent(event);
    }//switch

    // Returning true for started and location keeps this view receiving the rest of the drag.
    return true;
  }//onDragEvent

  public void registerReorder(final IActivityReorder observer) {
    // Only the first observer is kept; later registrations are ignored until unRegisterReorder
    // clears it.
    if (observers == null) {
      observers = observer;
    }
  }

  public void unRegisterReorder(final IActivityReorder observer) {
    // Clears the observer whatever argument is passed.
    observers = null;
  }

}
