/*
 * Builds a two-button dialog over the custom_dialog layout, shaped by one int of bit flags. init
 * loads the layout and makes this class the click listener of both buttons; setDialogType then
 * hides views by dialog type, and setDialogStyle picks button backgrounds by highlight flags.
 * Callers fill in title, message, image and button labels through the setters, several of which
 * skip views the layout lacks. A click on either button dismisses the dialog and then reports to
 * the optional DialogDismissListener. show and dismiss act only while the owning activity is not
 * finishing, and they log any exception instead of throwing it.
 */
package logitech;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.Logger;

import java.util.Locale;

public class HarmonyDialog extends Dialog implements Button.OnClickListener {
  /**
   * Callbacks fired after a button click has dismissed the dialog: ok reports a left press, or a
   * neutral press when the neutral flag is set, and cancel reports a right press.
   */
  public static interface DialogDismissListener {
    public void onLeftButtonPress();

    public void onRightButtonPress();

    public void onNeutralButtonPress();
  }

  /**
   * STYLE flags choose button backgrounds and the divider, DIALOG_TYPE flags choose which views
   * are hidden; callers combine them with bitwise OR into one int.
   */
  public static final int STYLE_HIGH_LIGHT_BOTH = 0;
  public static final int STYLE_HIGH_LIGHT_RIGHT = 0x00000001;
  public static final int STYLE_HIGH_LIGHT_LEFT = 0x00000002;
  public static final int STYLE_WITH_DIVIDER_HIGH_LIGHT_BOTH = 0x00000004 | 0;
  public static final int STYLE_WITH_DIVIDER_HIGH_LIGHT_RIGHT = 0x00000008;
  public static final int STYLE_WITH_DIVIDER_HIGH_LIGHT_LEFT = 0x00000010;
  public static final int STYLE_HIGH_LIGHT_NEUTRAL_BUTTON = 0x00000020;
  public static final int DIALOG_TYPE_NO_TITLE = 0x00000040;
  public static final int DIALOG_TYPE_NO_MESSAGE = 0x00000080;
  public static final int DIALOG_TYPE_PROGRESS_DIALOG = 0x00000100;

  /**
   * Holds the combined style and type flags; each constructor sets it before init, and isFlagSet
   * reads it during the type, style and click logic.
   */
  protected transient int iDialogType_HeightLightType = STYLE_HIGH_LIGHT_BOTH;
  protected Activity activity;

  private DialogDismissListener dialogDismissListener = null;

  public HarmonyDialog(Activity activity) {
    super(activity);
    // The one-argument constructor defaults to right highlight, so ok gets
    // settings_dark_button_selector and cancel gets settings_button_selector.
    iDialogType_HeightLightType = STYLE_HIGH_LIGHT_RIGHT;
    // init must run first because it sets the content view, and setDialogType looks up views
    // inside it.
    init(activity, R.layout.custom_dialog);
    setDialogType();
  }

  public HarmonyDialog(Activity activity, int iDialogType_HeightLightType) {
    super(activity);
    this.iDialogType_HeightLightType = iDialogType_HeightLightType;
    init(activity, R.layout.custom_dialog);
    setDialogType();
  }

  private void enableDivider() {
    View viewDivider = findViewById(R.id.dividerLine);

    if (viewDivider != null) {
      viewDivider.setVisibility(View.VISIBLE);
    }
  }

  /**
   * True when any bit of iFlag is also set in the stored flags; for example, stored 0x41 gives
   * true for DIALOG_TYPE_NO_TITLE (0x40) and STYLE_HIGH_LIGHT_RIGHT (0x01), but false for 0x02.
   */
  private boolean isFlagSet(int iFlag) {
    return (iFlag & iDialogType_HeightLightType) != 0;
  }

  private void setDialogStyle() {
    // Any of the three divider styles makes dividerLine visible; all other styles leave it as the
    // layout defines it.
    if (isFlagSet(STYLE_WITH_DIVIDER_HIGH_LIGHT_LEFT) || isFlagSet(STYLE_WITH_DIVIDER_HIGH_LIGHT_RIGHT) || isFlagSet(STYLE_WITH_DIVIDER_HIGH_LIGHT_BOTH)) {
      enableDivider();
    }

    int iOkButtonDrawable = 0;
    int iCancelButtonDrawable = 0;
    boolean bOnlyRightButton = false;
    boolean bOnlyLeftButton = false;

    // With left highlight, ok gets settings_button_selector and cancel gets the dark selector;
    // without it, the two are swapped.
    if (isFlagSet(STYLE_HIGH_LIGHT_LEFT) || isFlagSet(STYLE_WITH_DIVIDER_HIGH_LIGHT_LEFT)) {
      bOnlyLeftButton = true;
    }

    if (bOnlyLeftButton) {
      iOkButtonDrawable = R.drawable.settings_button_selector;
      iCancelButtonDrawable = R.drawable.settings_dark_button_selector;
    } else {
      iOkButtonDrawable = R.drawable.settings_dark_button_selector;
      iCancelButtonDrawable = R.drawable.settings_button_selector;
    }

    // This is checked after the left case, so when left and right are both set (0x03), the
    // right-highlight backgrounds win.
    if(isFlagSet(STYLE_HIGH_LIGHT_RIGHT) || isFlagSet(STYLE_WITH_DIVIDER_HIGH_LIGHT_RIGHT)) {
      bOnlyRightButton = true;
    }

    if (bOnlyRightButton) {
      iOkButtonDrawable = R.drawable.settings_dark_button_selector;
      iCancelButtonDrawable = R.drawable.settings_button_selector;
    }

    // A divider-both flag overrides both earlier cases and gives ok and cancel the same
    // settings_button_selector.
    if (isFlagSet(STYLE_HIGH_LIGHT_BOTH) || isFlagSet(STYLE_WITH_DIVIDER_HIGH_LIGHT_BOTH)) {
      iOkButtonDrawable = iCancelButtonDrawable = R.drawable.settings_button_selector;
    }

    // The neutral style keeps only ok, with settings_button_selector, and hides cancel; onClick
    // then routes ok to onNeutralButtonPress.
    if(isFlagSet(STYLE_HIGH_LIGHT_NEUTRAL_BUTTON)) {
      iOkButtonDrawable = R.drawable.settings_button_selector;
      setViewVisibility(R.id.cancel,View.GONE);
    }

    setButtonBackground(R.id.ok, iOkButtonDrawable);
    setButtonBackground(R.id.cancel, iCancelButtonDrawable);
  }

  private void setText(int iId, int strResId) {
    TextView textView = (TextView) findViewById(iId);

    // -1 means no text, and the view keeps its current visibility and text; any other id shows the
    // view even if the layout hid it.
    if (strResId != -1) {
      textView.setVisibility(View.VISIBLE);
      textView.setText(strResId);
    }
  }

  @Override
  public void dismiss() {
    // Dismisses only a showing dialog whose activity is still alive; any exception is logged
    // through Logger.debug with its message and swallowed, so callers never see it.
    try {
      if (activity != null && !activity.isFinishing()) {
        if (isShowing()) {
          super.dismiss();
        }
      }
    } catch (Exception e) {
      Logger.debug(getClass().getSimpleName(), "OnDismissHarmonyDialog()", e.getMessage(), null);
    }
  }

  public void init(Activity activity, int dialogLayout) {
    this.activity = activity;
    // The back key and outside touches cannot close the dialog.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    // Window features must be requested before setContentView, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(dialogLayout);

    // Both buttons must exist in the layout, because they are used without a null check, and
    // onClick tells them apart by view id.
    Button buttonOk = (Button) findViewById(R.id.ok);
    buttonOk.setOnClickListener(this);
    Button buttonCancel = (Button) findViewById(R.id.cancel);
    buttonCancel.setOnClickListener(this);
  }

  public void makeCapsForButton() {
    Button btn = (Button) findViewById(R.id.ok);

    if (btn != null) {
      // Reads the label as it is now, so call this after the button texts are set; case mapping
      // uses the default locale.
      String strTitle = btn.getText().toString();
      btn.setText(strTitle.toUpperCase(Locale.getDefault()));
    }

    btn = (Button) findViewById(R.id.cancel);

    if (btn != null) {
      String strTitle = btn.getText().toString();
      btn.setText(strTitle.toUpperCase(Locale.getDefault()));
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ok: {
        // Dismisses first, then notifies; with no listener, a click only closes the dialog.
        dismiss();

        // In neutral style the ok press is reported only as neutral and returns early, so
        // onLeftButtonPress is not called.
        if (isFlagSet(STYLE_HIGH_LIGHT_NEUTRAL_BUTTON) && dialogDismissListener != null) {
          dialogDismissListener.onNeutralButtonPress();
          return;
        }

        if(dialogDismissListener != null) {
          dialogDismissListener.onLeftButtonPress();
        }
        break;
      }

      case R.id.cancel: {
        dismiss();
        if(dialogDismissListener != null) {
          dialogDismissListener.onRightButtonPress();
        }
        break;
      }
    }
  }

  public void setButtonBackground(int ButtonId, int iBackgroundResource) {
    Button btn = (Button) findViewById(ButtonId);

    if (btn != null) {
      btn.setBackgroundResource(iBackgroundResource);
    }
  }

  public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
    this.dialogDismissListener = dialogDismissListener;
  }

  public void setDialogType() {
    // The progress bar starts hidden and is shown again only for the progress type.
    setViewVisibility(R.id.CONNHUB_ProgressBar, View.GONE);

    // The types are checked in order and only the first match applies: 0xC0 (no title plus no
    // message) hides title and message1 but keeps message.
    if (isFlagSet(DIALOG_TYPE_NO_TITLE)) {
      setViewVisibility(R.id.title, View.GONE);
      setViewVisibility(R.id.message1, View.GONE);

    } else if (isFlagSet(DIALOG_TYPE_NO_MESSAGE)) {
      setViewVisibility(R.id.title, View.GONE);
      setViewVisibility(R.id.message, View.GONE);

    } else if (isFlagSet(DIALOG_TYPE_PROGRESS_DIALOG)) {
      // The progress type hides the title and the whole button row, leaving the message and the
      // progress bar.
      setViewVisibility(R.id.title, View.GONE);
      setViewVisibility(R.id.buttonslayout, View.GONE);
      setViewVisibility(R.id.CONNHUB_ProgressBar, View.VISIBLE);
    }

    setDialogStyle();
  }

  public void setImage(int iImage) {
    ImageView imageView = (ImageView) findViewById(R.id.dialog_image);

    if (imageView != null) {
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageResource(iImage);
    }
  }

  public void setLeftAndRightButtonText(int iLeftStringRes, int iRightStringRes) {
    setText(R.id.ok, iLeftStringRes);
    setText(R.id.cancel, iRightStringRes);
  }

  public void setMessageText(int stringResId) {
    setText(R.id.message, stringResId);
  }

  public void setMessageText(Spanned spannedString) {
    TextView textView = (TextView) findViewById(R.id.message);

    if (textView != null) {
      textView.setText(spannedString);
    }
  }

  public void setMessageText(String messageText) {
    TextView textView = (TextView) findViewById(R.id.message);
    if (textView != null) {
      textView.setText(messageText);
    }
  }

  public void setMessageTextWithLink(String msgStringTxt, ClickableSpan typefaceSpanNormal1, int bodyTextInstrColor, int bodyTextInstrColor2) {
    String messageText = msgStringTxt;
    TextView textView = (TextView) findViewById(R.id.message);

    // The text is split on this separator into at most six pieces, and the last piece keeps any
    // further separators; the separators that split the text are not added back.
    String rMatch = "\uFF0D";
    String[] msg = messageText.split(rMatch, 6);
    SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

    SpannableString spannable = null;
    AlignmentSpan alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
    if (msg.length > 0) {
      for (int i = 0; i < msg.length; i++) {
        // A leading marker character selects the span: 832 for the link, 160 for centred text
        if (!TextUtils.isEmpty(msg[i]) && (msg[i].charAt(0) == (char) 832 || msg[i].charAt(0) == (char) 160)) {
          // The marker char is dropped and the span covers the rest; for example, pieces "Tap "
          // and marker-832 + "here" become "Tap here", with the clickable span on "here" only.
          spannable = new SpannableString(msg[i].substring(1));
          if (msg[i].charAt(0) == (char) 832) {
            spannable.setSpan(typefaceSpanNormal1, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          } else if (msg[i].charAt(0) == (char) 160) {
            spannable.setSpan(alignmentSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        } else {
          spannable = new SpannableString(msg[i]);
        }
        spanBuilder.append(spannable);
      }

      textView.setText(spanBuilder);
    } else {
      textView.setText(messageText);
    }

    textView.setTextColor(bodyTextInstrColor);
    textView.setHighlightColor(bodyTextInstrColor2);
    // LinkMovementMethod lets taps reach the ClickableSpan; the two color arguments set the text
    // color and the highlight color.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  public void setMessgeTextSize(int iSubTitleTextHeight) {
    TextView textView = (TextView) findViewById(R.id.message);
    // All caps is turned off, and the size argument is read in sp.
    textView.setAllCaps(false);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, iSubTitleTextHeight);
  }

  public void setSubMessgeText(int stringResId) {
    setText(R.id.message1, stringResId);
  }

  public void setTitleAndMessageText(int iTitleStringRes, int iMessageStringRes) {
    // Either id may be -1 to leave that view unchanged.
    setText(R.id.message, iMessageStringRes);
    setText(R.id.title, iTitleStringRes);
  }

  public void setTitleAndMessageText(String strTitle, Spanned sp_messageText1) {
    setTitleText(strTitle);
    setMessageText(sp_messageText1);
  }

  public void setTitleAndMessageText(String strTitle, String strMessage) {
    setTitleText(strTitle);
    setMessageText(strMessage);
  }

  public void setTitleBold() {
    TextView txtViewTitle = (TextView) findViewById(R.id.title);

    if (txtViewTitle != null) {
      // Makes the title bold and full width, with top and bottom padding from R.dimen.FIFTEEN,
      // then places the message below the title with fresh wrap-content params that replace any
      // rules and margins it had.
      txtViewTitle.setTypeface(txtViewTitle.getTypeface(), Typeface.BOLD);

      RelativeLayout.LayoutParams config = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      txtViewTitle.setPadding(0,(int) getContext().getResources().getDimension(R.dimen.FIFTEEN),0,(int) getContext().getResources().getDimension(R.dimen.FIFTEEN));
      txtViewTitle.setLayoutParams(config);

      RelativeLayout.LayoutParams config2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      config2.addRule(RelativeLayout.BELOW,R.id.title);
      TextView msgView = (TextView)this.findViewById(R.id.message);
      msgView.setLayoutParams(config2);
    }
  }

  public void setTitleText(int iTitleStringRes) {
    setText(R.id.title, iTitleStringRes);
  }

  public void setTitleText(String title) {
    TextView txtViewTitle = (TextView) findViewById(R.id.title);
    if (txtViewTitle != null) {
      // A null title leaves the current title text in place.
      if (title != null) {
        txtViewTitle.setText(title);
      }
    }
  }

  public void setViewVisibility(int id, int iVisibility) {
    View view = findViewById(id);
    if (view != null) {
      view.setVisibility(iVisibility);
    }
  }

  @Override
  public void show() {
    try {
      // Shows only while the activity is not finishing; exceptions from showing are logged and
      // swallowed, as in dismiss.
      if (activity != null && !activity.isFinishing()) {
        super.show();
      }
    } catch (Exception e) {
      Logger.debug(getClass().getSimpleName(), "onShowHarmonyDialog()", e.getMessage(), null);
    }
  }
}
