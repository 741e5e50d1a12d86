package logitech;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Extends NetworkImageView and only passes its constructors through; the two image setters below add nothing
 * but a deprecation mark on the inherited calls.
 */
public class HNetworkImageView extends NetworkImageView {
  public HNetworkImageView(Context context) {
    super(context);
  }

  public HNetworkImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Deprecated here so direct drawable or resource loading is flagged at call sites.
   */
  @Override
  @Deprecated
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
  }

  @Override
  @Deprecated
  public void setImageResource(int resId) {
    super.setImageResource(resId);
  }
}
