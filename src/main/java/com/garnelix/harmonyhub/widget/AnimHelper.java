package com.garnelix.harmonyhub.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;

import com.garnelix.harmonyhub.R;

/**
 * A class to help to play some special effects and animations.
 * At this stage, we can display some simple animation frames on the top of
 * a horizontal view container. This kind animation can be treater as a hint
 * to let the user know some actions have been triggered
 *
 */
public class AnimHelper {
  private static final String TAG = AnimHelper.class.getSimpleName();
  /**
   * Frame width in dp before density scaling; being static, a change here affects every instance
   * created afterwards.
   */
  private static int DEFAULT_ANIM_LENGTH = 100;
  private final int DEFAULT_ANIM_DURATION = 250;

  private OnAnimListener mAnimListener;
  private boolean mIsAnimPlaying;
  private int mAnimLength;

  public interface OnAnimListener {
    public void onAnimationEnd();
    public void setPendingRequest(final boolean pending);
  }


  public AnimHelper(final Context context) {
    // initialize with default value
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // densityDpi / 160 is the dp-to-pixel scale, so the frame is 100dp wide; at 480 dpi the scale
    // is 3 and mAnimLength becomes 300 px.
    float density = metrics.densityDpi / 160f;
    mAnimLength = (int)(DEFAULT_ANIM_LENGTH * density);
  }

  public boolean isAnimPlaying() {
    return mIsAnimPlaying;
  }

  public void setAnimListener(final OnAnimListener listener) {
    this.mAnimListener = listener;
  }

  /**
   * start a animation frame move from left to right
   * ...------------------------- target view
   * ..==========.................The animation frame
   *
   * @param target the target views to display the animation on top of it
   * @param delay the delay time in millisecond before displaying the frame
   * @param anim_duration the total time in millisecond for displaying the frame
   */
  public void startLeftToRightAnim(final ViewGroup target,
      final int delay, final int anim_duration) {

    // Set before the frame is added and cleared only in the end or cancel callback, so callers can
    // poll isAnimPlaying() to avoid stacking frames.
    this.mIsAnimPlaying = true;

    final View from = new View(target.getContext());
    from.setBackgroundResource(R.drawable.rect_anim_right);
    // The frame takes the container's current height, so the container must already be laid out;
    // before layout getHeight() is 0 and the frame is invisible.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mAnimLength, target.getHeight());
    target.addView(from, params);
    Log.i(TAG, "target view height: " + target.getHeight() + " " +
        "from view height: " + from.getHeight());

    // move the view out of the screen (left side) initially
    from.setTranslationX(-mAnimLength);

    ViewPropertyAnimator animator = from.animate();
    animator.setInterpolator(new AccelerateInterpolator(1.5f));
    animator.setStartDelay(delay);
    // A duration of zero or less falls back to 250 ms.
    animator.setDuration(anim_duration > 0 ? anim_duration : DEFAULT_ANIM_DURATION);
    animator.setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(final Animator animation) {
        onEnd(animation);
        super.onAnimationCancel(animation);
      }

      @Override
      public void onAnimationEnd(final Animator animation) {
        onEnd(animation);
        super.onAnimationEnd(animation);
      }

      // Runs on both cancel and end; listeners are removed first so a cancel does not also deliver
      // a second end and notify twice.
      private void onEnd(final Animator animation) {
        if (mAnimListener != null)
          mAnimListener.onAnimationEnd();
        animation.removeAllListeners();
        target.removeView(from);
        mIsAnimPlaying = false;
      }

    });
    // Animates from -mAnimLength to the container width, so the frame fully enters from the left
    // edge and leaves past the right edge.
    animator.translationX(target.getWidth());
  }

  /**
   * start a animation frame move from right to left
   *
   * @param target the target views to display the animation on top of it
   * @param delay the delay time in millisecond before displaying the frame
   * @param anim_duration the total time in millisecond for displaying the frame
   */
  public void startRightToLeftAnim(final ViewGroup target,
      final int delay, final int anim_duration) {

    this.mIsAnimPlaying = true;

    final View from = new View(target.getContext());
    from.setBackgroundResource(R.drawable.rect_anim);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mAnimLength, target.getHeight());
    target.addView(from, params);
    Log.i(TAG, "target view height: " + target.getHeight() + " " +
        "from view height: " + from.getHeight());

    // move the view out of the screen (right side) initially
    from.setTranslationX(target.getWidth());

    ViewPropertyAnimator animator = from.animate();
    animator.setInterpolator(new AccelerateInterpolator(1.5f));
    animator.setStartDelay(delay);
    animator.setDuration(anim_duration > 0 ? anim_duration : DEFAULT_ANIM_DURATION);
    animator.setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(final Animator animation) {
        onEnd(animation);
        super.onAnimationCancel(animation);
      }

      @Override
      public void onAnimationEnd(final Animator animation) {
        Log.i(TAG, "animation end: " + animation);
        onEnd(animation);
      }

      private void onEnd(final Animator animation) {
        if (mAnimListener != null)
          mAnimListener.onAnimationEnd();
        animation.removeAllListeners();
        target.removeView(from);
        mIsAnimPlaying = false;
      }

    });
    animator.translationX(-mAnimLength);
  }

}
