package com.garnelix.harmonyhub.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garnelix.harmonyhub.sdk.Logger;

/**
 * Custom class for capturing back button on embedded {@link EditText}.
 *
 */
public class CustomKeyboardEditText extends EditText {

  private Activity mActivity;

  private static final String CLASS_NAME = CustomKeyboardEditText.class.getSimpleName();

  /**
   * Constructor for CustomKeyboard EditText
   *
   * @param context
   * @param attrs
   * @param defStyle
   */
  public CustomKeyboardEditText(final Context context, final AttributeSet attrs,
      final int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Constructor for CustomKeyboard EditText
   *
   * @param context
   * @param attrs
   */
  public CustomKeyboardEditText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Constructor for CustomKeyboard EditText
   *
   * @param context
   */
  public CustomKeyboardEditText(final Context context) {
    super(context);
  }

  /**
   * Overridden method of EditText for capturing the back button.
   *
   * @param keyCode key identifier
   * @param event key event
   */
  @Override
  public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {

    // The result of super is discarded and false is always returned, so the back key still reaches
    // the IME and the rest of the chain.
    super.onKeyPreIme(keyCode, event);

    Logger.info(CLASS_NAME, "onKeyPreIme", "pressed keycode: " + keyCode);

    // Acts only on key release so one back press finishes the activity once, not on both down and
    // up.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      // Without setActivity() the back key is only logged and nothing is hidden or finished.
      if (mActivity != null) {
        InputMethodManager imm = (InputMethodManager) mActivity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        mActivity.finish();
      }
    }

    return false;
  }

  public void setActivity(final Activity activity) {
    mActivity = activity;
  }

}
