/*
 * Inflates the smoothprogressbar layout into itself, finds the outer layout and the inner bar,
 * applies any colors and inner width given in XML, then starts the smoothmove animation on the
 * inner bar. Only the attribute constructor exists, and all of this happens once inside it.
 */
package logitech;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;

/**
 * Progress bar made of an inner bar that slides inside an outer layout. The colors and the
 * inner width can be set through XML attributes.
 */
public class ProgressBar extends LinearLayout {
  private Context mContext;
  private LinearLayout parentLL = null;
  private RelativeLayout smoothProgressBar = null;

  public ProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  private void initialize(Context context, AttributeSet attrs) {
    mContext = context;

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot true adds the inflated views under this layout, which is why findViewById on
    // this finds them next.
    inflater.inflate(R.layout.smoothprogressbar, this, true);

    parentLL = (LinearLayout)findViewById(R.id.VW_PROGRESSBAR_PL);
    smoothProgressBar = (RelativeLayout)findViewById(R.id.VW_PROGRESSBAR);

    if (attrs != null) {
      TypedArray attrArray =
          context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressBar, 0, 0);
      try {
        // getIndexCount counts only attributes set in XML, so an absent color is never replaced by
        // the 0 default and that view keeps the layout's color.
        int numAttrs = attrArray.getIndexCount();
        for (int i = 0; i < numAttrs; i++) {
          int attr = attrArray.getIndex(i);
          switch (attr) {
            case R.styleable.ProgressBar_outerColor:
              parentLL.setBackgroundColor(
                  attrArray.getColor(attr, 0));
              break;
            case R.styleable.ProgressBar_innerColor:
              smoothProgressBar.setBackgroundColor(
                  attrArray.getColor(attr, 0));
              break;
            case R.styleable.ProgressBar_innerWidth:
              // Writes the width into the existing layout params inside the constructor, before
              // the view is first measured.
              smoothProgressBar.getLayoutParams().width =
                  attrArray.getDimensionPixelSize(attr, 0);
              break;

            default:
              // Do Nothing
              break;
          }
        }
      } finally {
        // recycle sits in finally, so the TypedArray is returned even if a lookup throws.
        attrArray.recycle();
      }
    }
    moveAnimation(smoothProgressBar);
  }

  private void moveAnimation(View view) {
    Animation moveAnim = AnimationUtils.loadAnimation(mContext, R.anim.smoothmove);
    view.startAnimation(moveAnim);
  }
}
