/*
 * Turns text typed into a local edit field, plus on-screen special keys, into HID key codes sent
 * through the active hub to the keyboard device of the current activity. Text changes flow from
 * the TextWatcher and the editor listener into HidCodeMapper, and every code leaves through
 * fireHidCode, which first clears any latched modifiers. The field is kept seeded with one space
 * so that deleting always produces a text change to forward. onCreate must build the views and the
 * mapper before typing starts; hub events can close the screen or open pairing and troubleshooting
 * screens, and voice results are appended through the same watcher.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.HidCodeMapper;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.transport.NameValuePairs;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.ui.controls.VoiceSearchManager;
import com.garnelix.harmonyhub.ui.tablet.fragment.ITabletRequestListener;
import com.garnelix.harmonyhub.views.BaseView;
import com.garnelix.harmonyhub.widget.CustomKeyboardEditText;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The KeyboardOverlay forwards text typed on the device and special keys to
 * the keyboard device of the current activity as HID codes. Using this class
 * the user can control their desired activity using the keyboard of their
 * device
 */
public class KeyboardOverlay extends BaseActivity implements View.OnClickListener,
        ITabletRequestListener {
    /**
     * Tab indexes that selectedTab stores in preferences under the current activity id when the
     * user leaves through one of the three tab buttons.
     */
    private static final int SECTION_GESTURE = 0;
    private static final int SECTION_FAVORITE = 1;
    private static final int SECTION_CONTROL = 2;

    /**
     * Created only when some activity can handle speech recognition; otherwise it stays null and
     * the mic button is hidden, so the mic click path is never reached.
     */
    private VoiceSearchManager mSpeechRecognizer;
    private IHub mHub;
    private IHarmonyActivity mCurrentActivity;

    private CustomKeyboardEditText mEditText; /* Key Board Input Text View */
    private ImageButton mBackspace = null; /* Backspace For Editing */
    private ImageView mGestureBtn = null;
    private ImageView mControlBtn = null;
    private ImageView mFavoriteBtn = null;
    private SharedPreferences mPref;
    private NameValuePairs mNvPairs = null;
    private HidCodeMapper mHidMapper;
    private TitleBar mTitleBar;
    /**
     * Text seen by the previous afterTextChanged call; a new text shorter than this is how a
     * deletion is detected and forwarded as one DEL code.
     */
    private String mCurrentText;
    private String mPreviousText;
    private Button mKeyAlt;

    ImageButton mKeyCmd;
    private Button mKeyCtrl;
    ImageButton mKeyWindow;
    private Button mKeyFn;
    private Button mKeyEsc;
    private Button mkeyTab;
    private Button mKeyDel;
    private Button mKeyOpt;

    private View mVoiceLayout;
    private ProgressBar mVoiceProgress;
    private ImageButton mVoiceMic;
    private ImageButton mClearButton;
    /**
     * Delay after which speechTimeOut stops listening if updateUi(false) has not already cancelled
     * it.
     */
    private long VOICE_LISTEN_TIMEOUT = 7000; // 7 seconds
    /**
     * Set only by updateUi; the mic click starts a new session only while this is false.
     */
    private boolean mIsListening = false;
    /**
     * Turned on by the first reset() call, so the keyboard-used analytics event is logged once per
     * instance of this screen.
     */
    private boolean mIskeyboardUsed = false;
    /**
     * Set in onCreate and whenever typed text is forwarded, cleared by startPowerOnActivity;
     * onError reacts to pairing errors only while it is set, so one power-on prompt is not
     * reopened until the user types again.
     */
    private boolean mKeyboard = false;
    /**
     * Code handed to getHidCode by the DEL button; onCreate sets a default and enableSpecialKeys
     * replaces it for each device layout.
     */
    private String mDeleteModifier;
    private View mScroll;
    /**
     * Created on the first addChangeObserver call; a copy-on-write list lets it be read while
     * observers are added.
     */
    private List<IChangeObserver> mChangeObserver;

    IHEDevice mdevice;
    String[] mWii = { "Wii", "Wii U", "Wii mini" };

    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A mic tap starts a session only when none is running; a tap during a session just
            // swaps the voice row for the progress bar, and updateUi(false) later restores the
            // row.
            if (v.getId() == R.id.mic) {
                if (!mIsListening) {
                    updateUi(true);
                    mSpeechRecognizer.startListen();

                } else {
                    showProgress();

                }
            } else if (v.getId() == R.id.delete) {
                // Clearing goes through setSpace, so however many characters are removed,
                // afterTextChanged sees one shrink and sends one DEL code, e.g. " abc" to " ".
                setSpace();
            }
        }

        private void showProgress() {
            mVoiceLayout.setVisibility(View.GONE);
            mVoiceProgress.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Forwards insertions in onTextChanged and deletions in afterTextChanged, so each edit sends
     * its codes from only one of the two callbacks.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String data;
            // One character inserted, as from a normal key press; its code is looked up by the
            // character at the insertion point.
            if (before == 0 && count == 1) {
                // The lone-space check stops the seeding setSpace() call in onCreate here, before
                // mHidMapper exists, and keeps the seed space from being sent as a key.
                if (s.length() == 1 && s.charAt(0) == ' ') {
                    return;
                }
                data = mHidMapper.getHidCode(s.charAt(start));
            } else if (before == count - 1) {
                data = mHidMapper.getHidCode(s.charAt(start + before));
            } else if (before == 0 && count > 1) {
                // Only an insertion that ends at the end of the text is sent, one code per
                // character; e.g. " hi" with start 1 and count 2 gives 3 - 2 = 1, so 'h' then 'i'
                // go out. Inserts elsewhere send nothing.
                if (start == s.length() - count) {
                    mKeyboard = true;
                    while (start < s.length()) {
                        data = mHidMapper.getHidCode(s.charAt(start));
                        fireHidCode(data, false);
                        start++;
                    }
                }
                return;
            } else {
                // Pure deletions and other edits return here; afterTextChanged forwards any
                // shrink.
                return;
            }
            // Reached only by the two single-character branches above.
            fireHidCode(data, false);
            mKeyboard = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Shows the cursor again on any edit; a tap on the field hides it in onClick.
            mEditText.setCursorVisible(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String data;
            mCurrentText = s.toString().intern();
            // One DEL code is sent per shrinking change, not one per removed character.
            if (mPreviousText != null
                    && mPreviousText.length() > mCurrentText.length()) {
                data = mHidMapper.getHidCode(KeyEvent.KEYCODE_DEL);
                fireHidCode(data, false);
            }

            // An empty field is refilled. Trace: " " becomes "", DEL is sent, setSpace re-enters
            // this method, where mCurrentText becomes " " and equals mPreviousText, so no second
            // DEL is sent.
            if (mCurrentText.length() == 0)
            {
                setSpace();
            }

            // Because mCurrentText is a field, after the nested setSpace call it already holds "
            // ", so mPreviousText ends as " " rather than "".
            mPreviousText = mCurrentText;

        }
    };

    TextView.OnEditorActionListener onEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Parsed as DONE || (event non-null && ENTER), so either the IME action or a hardware
            // Enter key sends one ENTER code and consumes the event.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                String data = mHidMapper.getHidCode(KeyEvent.KEYCODE_ENTER);
                fireHidCode(data, false);
                return true;
            }
            return false;
        }
    };

    /**
     * Long press latches or unlatches a modifier and mirrors it in the view tag, background and
     * selected state. Returning true consumes the long press so onClick does not also run. Any key
     * later sent through fireHidCode clears the latch via reset().
     */
    private View.OnLongClickListener longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Every long-click view must carry a Boolean tag; onCreate, onRestoreInstanceState and
            // deselectAllModifiers set it, and a missing tag would fail on unboxing.
            boolean status = (Boolean) v.getTag();
            switch (v.getId()) {
            case R.id.KB_MOD_ALT:
                if (status) {
                    v.setTag(false);
                    mHidMapper.removeModifier("04");
                    mKeyAlt.setBackgroundResource(R.drawable.item_border);
                    mKeyAlt.setSelected(false);
                } else {
                    v.setTag(true);
                    mKeyAlt
                            .setBackgroundResource(R.drawable.item_border_selected);
                    mHidMapper.appendModifier("04");
                    mKeyAlt.setSelected(true);
                }
                break;

            case R.id.KB_MOD_CTRL:
                if (status) {
                    v.setTag(false);
                    mHidMapper.removeModifier("01");
                    mKeyCtrl.setBackgroundResource(R.drawable.item_border);
                    mKeyCtrl.setSelected(false);
                } else {
                    v.setTag(true);
                    mKeyCtrl
                            .setBackgroundResource(R.drawable.item_border_selected);
                    mHidMapper.appendModifier("01");
                    mKeyCtrl.setSelected(true);
                }
                break;

            // Cmd and Windows use the same modifier code, as do Alt and Opt, so unlatching one
            // calls removeModifier with the code its partner may have appended.
            case R.id.KB_MOD_CMD:
                if (status) {
                    v.setTag(false);
                    mHidMapper
                            .removeModifier("08");
                    mKeyCmd.setBackgroundResource(R.drawable.item_border);
                    mKeyCmd.setSelected(false);
                } else {
                    v.setTag(true);
                    mKeyCmd.setBackgroundResource(R.drawable.item_border_selected);
                    mHidMapper
                            .appendModifier("08");
                    mKeyCmd.setSelected(true);
                }
                break;

            case R.id.KB_WINDOWS:
                if (status) {
                    v.setTag(false);
                    mHidMapper
                            .removeModifier("08");
                    mKeyWindow.setBackgroundResource(R.drawable.item_border);
                    mKeyWindow.setSelected(false);
                } else {
                    v.setTag(true);
                    mKeyWindow
                            .setBackgroundResource(R.drawable.item_border_selected);
                    mHidMapper
                            .appendModifier("08");
                    mKeyWindow.setSelected(true);
                }
                break;

            case R.id.KB_MOD_OPT:
                if (status) {
                    v.setTag(false);
                    mHidMapper.removeModifier("04");
                    mKeyOpt.setBackgroundResource(R.drawable.item_border);
                    mKeyOpt.setSelected(false);
                } else {
                    v.setTag(true);
                    mKeyOpt.setBackgroundResource(R.drawable.item_border_selected);
                    mHidMapper.appendModifier("04");
                    mKeyOpt.setSelected(true);
                }
                break;

            }
            return true;
        }
    };

    /**
     * Scheduled by updateUi(true); ends a session that produced no result within
     * VOICE_LISTEN_TIMEOUT.
     */
    Runnable speechTimeOut = new Runnable() {
        @Override
        public void run() {
            updateUi(false);
            mSpeechRecognizer.stopListen();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // showView runs super.onCreate and setContentView, so it must come before every
        // findViewById below.
        showView(savedInstanceState);

        mkeyTab = (Button) findViewById(R.id.KB_TAB);
        mKeyFn = (Button) findViewById(R.id.KB_MOD_FN);
        mKeyCtrl = (Button) findViewById(R.id.KB_MOD_CTRL);
        mKeyWindow = (ImageButton) findViewById(R.id.KB_WINDOWS);
        mKeyAlt = (Button) findViewById(R.id.KB_MOD_ALT);
        mKeyOpt = (Button) findViewById(R.id.KB_MOD_OPT);
        mKeyCmd = (ImageButton) findViewById(R.id.KB_MOD_CMD);
        mKeyEsc = (Button) findViewById(R.id.KB_MOD_ESC);
        mKeyDel = (Button) findViewById(R.id.KB_MOD_DEL);

        mVoiceMic = (ImageButton) findViewById(R.id.mic);
        mVoiceLayout = findViewById(R.id.voice_layout);
        mVoiceProgress = (ProgressBar) findViewById(R.id.voice_loading);
        mClearButton = (ImageButton) findViewById(R.id.delete);
        mScroll = findViewById(R.id.SoftKeyBtns);
        mVoiceMic.setOnClickListener(onClick);
        mClearButton.setOnClickListener(onClick);

        mGestureBtn = (ImageView) findViewById(R.id.CTRL_Gesture);
        mControlBtn = (ImageView) findViewById(R.id.CTRL_Control);
        mFavoriteBtn = (ImageView) findViewById(R.id.CTRL_Favourite);

        mGestureBtn.setOnClickListener(this);
        mControlBtn.setOnClickListener(this);
        mFavoriteBtn.setOnClickListener(this);
        mKeyAlt.setOnClickListener(this);
        mKeyCmd.setOnClickListener(this);
        mkeyTab.setOnClickListener(this);
        mKeyCtrl.setOnClickListener(this);
        mKeyFn.setOnClickListener(this);
        mKeyEsc.setOnClickListener(this);
        mKeyWindow.setOnClickListener(this);
        mKeyOpt.setOnClickListener(this);
        mKeyDel.setOnClickListener(this);

        // Seeds the tags that longClick unboxes, so the first long press reads false and latches
        // on.
        mKeyAlt.setTag(false);
        mKeyCmd.setTag(false);
        mKeyCtrl.setTag(false);
        mKeyOpt.setTag(false);
        mKeyWindow.setTag(false);

        mKeyAlt.setOnLongClickListener(longClick);
        mKeyCmd.setOnLongClickListener(longClick);
        mKeyCtrl.setOnLongClickListener(longClick);
        mKeyOpt.setOnLongClickListener(longClick);
        mKeyWindow.setOnLongClickListener(longClick);

        // The listeners above are attached before these checks; when no hub or current activity
        // exists the screen finishes without creating the mapper or registering hub observers.
        mHub = mSession.getActiveHub();
        if (mHub == null) {
            finish();
            return;
        }
        mCurrentActivity = mHub.getCurrentActivity();
        if (mCurrentActivity == null) {
            finish();
            return;
        }
        mKeyboard = true;
        enableTabs();
        if (getTitleBar() != null) {
            mTitleBar = getTitleBar()
                    .setTitle(mCurrentActivity.getName())
                    .setTitleColor(getResources().getColor(R.color.font_white))
                    .setBgColor(
                            getResources().getColor(R.color.tab_bottom_color))
                    .setLeftIcon(R.drawable.cross_white).setDividerVisible(View.GONE)
                    .build();
        }
        // Default delete code, kept for layouts where enableSpecialKeys does not replace it.
        mDeleteModifier = "00004C";
        // The keyboard device is found by the id stored in the activity's keyboard capability; the
        // code below checks mdevice for null before using it.
        mdevice = mHub.getConfigManager().getHEDeviceFromId(
                mCurrentActivity.getCapabilityDetails("capability_keyboard"));
        // enableSpecialKeys reads mCurrentActivity, so it has to follow the null check above.
        enableSpecialKeys(true);
        mEditText = (CustomKeyboardEditText) findViewById(R.id.KBRDSTP_EditText);
        mEditText.setImeActionLabel("Enter", EditorInfo.IME_ACTION_DONE);

        mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditText.setActivity(this);
        mBackspace = (ImageButton) findViewById(R.id.KBRDSTP_Done);

        if (mTitleBar != null) {

            mTitleBar.setOnClickListener(new View.OnClickListener() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Backspace button: pressing sends a held DEL and starts a local repeat that deletes from
        // the field; lifting sends a release report and stops the repeat.
        mBackspace.setOnTouchListener(new View.OnTouchListener() {
            private void deleteText(boolean enable) {
                if (enable) {
                    mEditText.post(deleteText);
                } else {
                    mEditText.removeCallbacks(deleteText);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                // pressRelease true sends DEL as a held key, and posting deleteText also removes
                // one local character right away.
                case MotionEvent.ACTION_DOWN:
                    String data;
                    data = mHidMapper.getHidCode(KeyEvent.KEYCODE_DEL);
                    fireHidCode(data, true);
                    deleteText(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!isFinishing()) {
                        // The fixed release report is skipped while the screen is finishing.
                        data = "07000000";
                        fireHidCode(data, true);
                    }
                    deleteText(false);
                    break;
                }
                // Returning false leaves the touch unconsumed, so the button's normal press
                // handling still runs.
                return false;
            }
            // Each run removes one character locally; that edit reaches afterTextChanged and is
            // forwarded as DEL. It repeats every 150 ms, and since an emptied field is refilled by
            // setSpace, the length stays above zero until ACTION_UP removes the callback.
            Runnable deleteText = new Runnable() {

                @Override
                public void run() {
                    if (mEditText.length() > 0) {
                        mEditText
                                .dispatchKeyEvent(new KeyEvent(
                                        KeyEvent.ACTION_DOWN,
                                        KeyEvent.KEYCODE_DEL));
                        mEditText.postDelayed(this, 150);
                    }
                }
            };

        });
        // The watcher is attached before setSpace, so the seed space passes through it; the
        // lone-space guard returns before the mapper, created just after, is needed.
        mEditText.addTextChangedListener(watcher);
        mEditText.setOnEditorActionListener(onEditorListener);
        mEditText.setOnClickListener(this);
        setSpace();
        mHidMapper = new HidCodeMapper();
        // The same five event types are unregistered in onDestroy.
        SDKManager.registerAsyncObserver(EventType.ActivityStart, this, true);
        SDKManager.registerAsyncObserver(EventType.ActivityStop, this, true);
        SDKManager.registerAsyncObserver(EventType.DeviceBTPairing, this, true);
        SDKManager.registerAsyncObserver(EventType.RFPairingFailed, this, true);
        SDKManager.registerAsyncObserver(EventType.Disconnect, this, true);

        // The OS argument depends on the device's capabilities, with the mac capability checked
        // first; it stays null when there is no device or neither capability matches, and it goes
        // with the system language to loadLocaleFile.
        String osVersion = null;
        if (mdevice != null && mdevice.hasCapability("capability_mac_os")) {
            osVersion = "22";
        } else if (mdevice != null && mdevice.hasCapability("capability_windows_os")) {
            osVersion = "23";
        }
        mHidMapper.loadLocaleFile(this, getResources().getConfiguration().locale
                .getLanguage(), osVersion);

        if (!isVoiceAvaialable())
            mVoiceMic.setVisibility(View.GONE);
        else
            mSpeechRecognizer = new VoiceSearchManager(this);
    }

    /**
     * Shows or hides the tab buttons; finishes the screen when the hub no longer reports a current
     * activity.
     */
    private void enableTabs() {

        if (mHub.getCurrentActivity() == null) {
            finish();
            return;
        }
        // Favorites are hidden only when the activity lacks the favorite capability and the
        // database holds no favorites for it; either one keeps the button visible.
        if (!mHub.getCurrentActivity().hasCapability(
                "capability_favorite")
                && DBManager.getFavorites(mHub.getHubUID(),
                        mHub.getCurrentActivity().getId()).size() <= 0) {
            mFavoriteBtn.setVisibility(View.GONE);
        } else {
            mFavoriteBtn.setVisibility(View.VISIBLE);
        }
        // The gesture tab is hidden on a tablet outside full-screen mode and left as it is
        // otherwise.
        if (!mSession.isFullScreenMode() && mSession.isTablet()) {
            mGestureBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Seeds the field with one space and puts the caret after it, so the user's next backspace
     * still has a character to remove and produces a shrink that is forwarded as DEL.
     */
    private void setSpace() {
        mEditText.setText(" ");
        mEditText.setSelection(1);
    }

    /**
     * Chooses one of three special-key layouts by device and activity type and sets the matching
     * delete code; passing false hides the row.
     */
    public void enableSpecialKeys(boolean enableSpecialKeys) {
        if (enableSpecialKeys) {
            // Both alternatives require a non-null mdevice, so the manufacturer check inside this
            // branch never sees a null device.
            if ((mdevice != null && mdevice.getManufacturerName()
                    .equalsIgnoreCase("Apple")) // Apple always enables special keys
                    || (mCurrentActivity.getType().equals(IHarmonyActivity.ActivityType.PCTV) && mdevice != null && mdevice
                            .hasCapability("capability_mac_os")) // PCTV on Mac OS
            ) {
                mScroll.setVisibility(View.VISIBLE);
                mKeyWindow.setVisibility(View.GONE);
                mKeyAlt.setVisibility(View.GONE);
                // Fn is hidden for the manufacturer match and shown for other PCTV devices with
                // the mac capability.
                if (mdevice.getManufacturerName().equalsIgnoreCase("Apple"))
                    mKeyFn.setVisibility(View.GONE);
                else
                    mKeyFn.setVisibility(View.VISIBLE);
                mKeyOpt.setVisibility(View.VISIBLE);
                mKeyCmd.setVisibility(View.VISIBLE);
                mDeleteModifier = "00002A";
            } else if (mCurrentActivity.getType().equals(IHarmonyActivity.ActivityType.PCTV)) {
                mScroll.setVisibility(View.VISIBLE);
                mKeyWindow.setVisibility(View.VISIBLE);
                mKeyAlt.setVisibility(View.VISIBLE);
                mKeyFn.setVisibility(View.VISIBLE);
                mKeyOpt.setVisibility(View.GONE);
                mKeyCmd.setVisibility(View.GONE);
                mDeleteModifier = "00004C";
            } else {
                // Activities of other types show no special-key row.
                mScroll.setVisibility(View.GONE);
            }
        } else {
            mScroll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestSuccess(EventType eventType, AsyncEventMessage data) {
    }

    @Override
    public void onRequestFailed(EventType eventType, AsyncEventMessage data) {

    }

    /**
     * Handles taps on special keys, tab buttons and the text field. Only special keys set
     * broadCastMsg, so only they log the key-press analytics event with the key name.
     */
    @Override
    public void onClick(View v) {
        Logger.info(getClass().getName(), "onClick",
                "FLURRY_KB_modifier_press");
        String broadCastMsg = null;
        switch (v.getId()) {

        // Alt appends its modifier and sends the code for the value 4 with it; fireHidCode's
        // reset() clears the modifier after the code is built, so it applies to this one send.
        case R.id.KB_MOD_ALT:
            mHidMapper.appendModifier("04");
            String data = mHidMapper.getHidCode(Integer
                    .valueOf("04").intValue());
            fireHidCode(data, false);
            broadCastMsg = "ALT";
            break;
        // Cmd, Ctrl and Opt send nothing now; the appended modifier is folded into the next
        // getHidCode call, and reset() clears it after that one send.
        case R.id.KB_MOD_CMD:
            mHidMapper.appendModifier("08");
            broadCastMsg = "CMD";
            break;
        case R.id.KB_TAB:
            fireHidCode(mHidMapper.getHidCode(KeyEvent.KEYCODE_TAB), false);
            broadCastMsg = "TAB";
            break;
        case R.id.KB_MOD_CTRL:
            mHidMapper.appendModifier("01");
            broadCastMsg = "CTRL";
            break;
        case R.id.KB_WINDOWS:
            mKeyWindow.setBackgroundResource(R.drawable.kb_xbutton_on_selected);
            mHidMapper.appendModifier("08");
            data = mHidMapper.getHidCode(Integer
                    .valueOf("08").intValue());
            fireHidCode(data, false);
            broadCastMsg = "WINDOWS";
            break;

        case R.id.KB_MOD_FN:
            broadCastMsg = "FN";
            break;
        case R.id.KB_MOD_ESC:
            fireHidCode(mHidMapper.getHidCode(KeyEvent.KEYCODE_ESCAPE), false);
            broadCastMsg = "ESC";
            break;
        // The delete code depends on the layout chosen in enableSpecialKeys.
        case R.id.KB_MOD_DEL:
            fireHidCode(mHidMapper.getHidCode(mDeleteModifier), false);
            broadCastMsg = "DEL";
            break;
        case R.id.KB_MOD_OPT:
            mHidMapper.appendModifier("04");
            broadCastMsg = "OPT";
            break;
        // Each tab button stores its section for this activity and then closes the overlay.
        case R.id.CTRL_Favourite:
            selectedTab(SECTION_FAVORITE);
            finish();

            break;
        case R.id.CTRL_Control:
            selectedTab(SECTION_CONTROL);
            finish();
            break;
        case R.id.CTRL_Gesture:
            selectedTab(SECTION_GESTURE);
            finish();
            break;
        // Moving the caret to the end makes later inserts end at the end of the text, which the
        // watcher's multi-character branch requires.
        case R.id.KBRDSTP_EditText:
            mEditText.setCursorVisible(false);
            mEditText.setSelection(mEditText.length());

            break;
        default:
        }
        if (broadCastMsg != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("special_key_press", broadCastMsg);
            AnalyticsManager.genericLogEvent(
                    getString(R.string.FLURRY_KB_modifier_press), map);
        }
    }

    /**
     * Builds a new NameValuePairs holding only this activity's entry, so the stored string
     * replaces any tabs saved earlier for other activities. commit() writes synchronously, before
     * the caller's finish().
     */
    public void selectedTab(int selectedTab) {
        String activityId = mCurrentActivity.getId();
        mPref = getSharedPreferences("pref:HarmonySetup", MODE_PRIVATE);
        mNvPairs = new NameValuePairs();
        mNvPairs.put(activityId, Integer.toString(selectedTab));
        mPref.edit().putString("pref:lastViewTab", mNvPairs.toString())
                .commit();
    }

    @Override
    public void showMessage(int resId) {
    }

    @Override
    public void setVisibleSection(int section) {
    }

    @Override
    public void closeEditing() {

    }

    @Override
    public boolean checkSpeakerParticipation() {
        return false;
    }

    @Override
    public void unLockRotation() {

    }

    @Override
    public void lockRotation() {
    }

    /**
     * Drops the mapper, releases the recognizer if one was created, and unregisters the five event
     * types registered in onCreate.
     */
    @Override
    public void onDestroy() {
        mHidMapper = null;
        if (null != mSpeechRecognizer)
            mSpeechRecognizer.onDestory();
        SDKManager.unRegisterAsyncObserver(EventType.ActivityStart, this);
        SDKManager.unRegisterAsyncObserver(EventType.ActivityStop, this);
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTPairing, this);
        SDKManager.unRegisterAsyncObserver(EventType.RFPairingFailed, this);
        SDKManager.unRegisterAsyncObserver(EventType.Disconnect, this);
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard before the screen loses the foreground.
     */
    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        super.onPause();
    }

    /**
     * Sends the user to the splash screen when the hub is gone; otherwise focuses the field and
     * forces the soft keyboard open 100 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSession.getActiveHub() == null) {
            startSplashActivity();
            finish();
            return;
        }
        mEditText.requestFocus();
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText,
                        InputMethodManager.SHOW_FORCED);
            }
        }, 100);

    }

    /**
     * Saves the selected state of the five modifier keys, then reseeds the field with a single
     * space.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mKeyAlt", mKeyAlt.isSelected());
        outState.putBoolean("mKeyCtrl", mKeyCtrl.isSelected());
        outState.putBoolean("mKeyCmd", mKeyCmd.isSelected());
        outState.putBoolean("mKeyOpt", mKeyOpt.isSelected());
        outState.putBoolean("mKeyWindow", mKeyWindow.isSelected());
        // Setting mPreviousText to " " first means the reseed is not seen as a shrink: " abc" to "
        // " compares equal lengths afterwards, so no DEL is sent.
        mPreviousText = " ";
        setSpace();
        mEditText.setSelection(1);
    }

    /**
     * Runs after onCreate, so the mapper exists; reapplies tag, selected background and modifier
     * for each saved key. Alt and Opt both append "04", Cmd and Windows both "08".
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getBoolean("mKeyAlt")) {
            mKeyAlt.setTag(true);
            mKeyAlt.setBackgroundResource(R.drawable.kb_mod_alt_selected_on);
            mHidMapper.appendModifier("04");
            mKeyAlt.setSelected(true);
        }
        if (savedInstanceState.getBoolean("mKeyOpt")) {
            mKeyOpt.setTag(true);
            mKeyOpt.setBackgroundResource(R.drawable.kb_mod_opt_selected_on);
            mHidMapper.appendModifier("04");
            mKeyOpt.setSelected(true);
        }
        if (savedInstanceState.getBoolean("mKeyCtrl")) {
            mKeyCtrl.setTag(true);
            mKeyCtrl
                    .setBackgroundResource(R.drawable.kb_mod_cntrl_selected_on);
            mHidMapper.appendModifier("01");
            mKeyCtrl.setSelected(true);
        }
        if (savedInstanceState.getBoolean("mKeyCmd")) {
            mKeyCmd.setTag(true);
            mKeyCmd.setBackgroundResource(R.drawable.kb_mod_cmd_selected_on);
            mHidMapper.appendModifier("08");
            mKeyCmd.setSelected(true);
        }
        if (savedInstanceState.getBoolean("mKeyWindow")) {
            mKeyWindow.setTag(true);
            mKeyWindow
                    .setBackgroundResource(R.drawable.kb_mod_windows_selected_on);
            mHidMapper.appendModifier("08");
            mKeyWindow.setSelected(true);
        }
    }

    @Override
    public void startProgressBar() {
    }

    /**
     * Checks if voice search is available
     *
     * @return true or false depending on if recog is available
     */
    private boolean isVoiceAvaialable() {
        // Asks the package manager for activities that handle the speech-recognition intent; an
        // empty list means voice input is unavailable.
        List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return (list.size() != 0) ? true : false;
    }

    /**
     * Starts the recognizer and updates the UI
     *
     * @param status
     *            status to update the UI (listening or stopped)
     */
    public void updateUi(boolean status) {
        mIsListening = status;
        if (status) {
            mVoiceMic.setBackgroundResource(R.drawable.mic_recording);
            // The timeout is posted on the mic view and removed on stop, so a pending timeout
            // cannot end a later session.
            mVoiceMic.postDelayed(speechTimeOut, VOICE_LISTEN_TIMEOUT);
        } else {
            mVoiceLayout.setVisibility(View.VISIBLE);
            mVoiceProgress.setVisibility(View.GONE);
            mVoiceMic.removeCallbacks(speechTimeOut);
            mVoiceMic.setBackgroundResource(R.drawable.mic_normal);
        }
    }

    /**
     * Appends the first recognized result to the text field, padded with
     * spaces.
     *
     * @param listOfResult
     *            recognized voice results
     */
    public void onVoiceResult(ArrayList<String> listOfResult) {
        // The list must hold at least one result, since get(0) throws on an empty list.
        String result = listOfResult.get(0);
        if (result != null && result.length() != 0) {
            // Appending one character at a time makes each change a single insertion that the
            // watcher sends as its own code; "hi" gives four codes: space, 'h', 'i', space.
            mEditText.append(" ");
            for (int index = 0; index < result.length(); index++) {
                mEditText.append("" + result.charAt(index));
            }
            mEditText.append(" ");
        }
    }

    /**
     * Returns if the keyboard is listening
     *
     * @return boolean for if keyboard is listening
     */
    public boolean isListening() {
        return mIsListening;
    }

    /**
     * Pairing errors open a help screen only while mKeyboard is set.
     */
    @Override
    public void onError(EventType eventType, AsyncEventMessage data) {

        super.onError(eventType, data);
        switch (eventType) {
        case DeviceBTPairing: {
            if (mKeyboard) {
                startPowerOnActivity();
            }
        }
            break;
        case RFPairingFailed: {
            String errorCode = data.getString("key:BTResponseString",
                    null);
            // An RF pairing failure opens troubleshooting only when the response string equals
            // "500"; the keyboard is hidden and the overlay closes.
            if (errorCode != null && errorCode.equalsIgnoreCase("500")) {
                if (mKeyboard) {
                    Intent openTroubleShoot = new Intent(
                            KeyboardOverlay.this,
                            TroubleshootActivity.class);
                    openTroubleShoot
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    openTroubleShoot.putExtra(
                            "key:TroubleshootID",
                            2012);
                    startActivity(openTroubleShoot);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    finish();
                }
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Unlike onError, an RF pairing failure reported as progress always opens troubleshooting,
     * hides the keyboard and keeps the overlay open.
     */
    @Override
    public void onProgress(EventType eventType, AsyncEventMessage data) {
        super.onProgress(eventType, data);
        switch (eventType) {
        case RFPairingFailed: {
            Intent openTroubleShoot = new Intent(KeyboardOverlay.this,
                    TroubleshootActivity.class);
            openTroubleShoot.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            openTroubleShoot.putExtra("key:TroubleshootID",
                    2012);
            startActivity(openTroubleShoot);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
            break;
        default:
            break;
        }
    }

    /**
     * Any completed event closes the overlay.
     */
    @Override
    public void onComplete(EventType eventType, AsyncEventMessage data) {
        finish();
    }

    @Override
    public IHarmonyActivity getCurrentActivity() {
        return null;
    }

    /**
     * Sends one mapper code through the session's active hub; a null code returns after reset()
     * has run.
     */
    private void fireHidCode(String data, boolean pressRelease) {
        IHub activeHub = ((Session) getApplication()).getActiveHub();
        // reset() runs before the null check, so latched modifiers are cleared even when nothing
        // is sent.
        reset();
        if (data == null) {
            return;
        }
        // Characters 2-4 hold the modifier code
        String modCode = data.substring(2, 4);

        // A non-zero modifier is wrapped: a modifier-only report is pressed, the key is pressed,
        // then the modifier report is released, e.g. modifier "01" gives "07010000". substring
        // needs a code of at least four characters.
        if (!modCode.equals("00")) {
            String modifiedData = "07" + modCode + "0000";
            activeHub.fireHidCommand(modifiedData, true);
            activeHub.fireHidCommand(data, true);
            activeHub.fireHidCommand(modifiedData, false);
        } else {
            // Without a modifier the code is sent once; typing passes false and the backspace
            // button passes true.
            activeHub.fireHidCommand(data, pressRelease);
        }
    }

    public void setCommandButtonHandler(final IHub h, final View button,
                                        final ICommand command) {
        // Press fires the command and starts ActionHoldButton's repeat; up or cancel stops the
        // repeat and sends the release, both through mHub.
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHub.fireCommand(command, ICommand.CommandState.Press);
                    ActionHoldButton.getInstance(button, command, mHub).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    ActionHoldButton.getInstance(button, command, mHub).stop();
                    mHub.fireReleaseCommand(command);
                    break;
                }
                // Returning false leaves the touch unconsumed for the button's own handling.
                return false;
            }
        });
    }

    @Override
    public boolean isMenuOpen() {

        return false;
    }

    public void showView(Bundle savedInstanceState) {
        // The display flags are set before super.onCreate runs.
        mShowHelp = false;
        mShowInfo = false;
        mShowHome = true;
        mShowTitleBar = true;
        mShowMenu = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_overlay);
    }

    /**
     * Clearing mKeyboard means further pairing errors are ignored until the user types again. The
     * device is looked up from the keyboard capability, and its model, manufacturer and id go to
     * the instruction screen chosen by the session.
     */
    public void startPowerOnActivity() {
        mKeyboard = false;
        String deviceId = mHub.getCurrentActivity().getCapabilityDetails(
                "capability_keyboard");

        String modelNumber = mHub.getConfigManager().getHEDeviceFromId(deviceId)
                .getModelNumber();
        String manufacturerName = mHub.getConfigManager()
                .getHEDeviceFromId(deviceId).getManufacturerName();

        Intent bluetootPowerOn = new Intent(KeyboardOverlay.this,
                mSession.getBLInstruction());
        bluetootPowerOn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        bluetootPowerOn.putExtra("key:BTDeviceModelNumber", modelNumber);
        bluetootPowerOn.putExtra("key:BTDevicemManufacturerNumber",
                manufacturerName);
        bluetootPowerOn.putExtra("key:BTDeviceID", deviceId);
        startActivity(bluetootPowerOn);
        mEditText.setText(" ");
    }

    @Override
    public MetaDataHandler getMetaDataHandler() {
        return null;
    }

    @Override
    public View getSonosNowPlayingView() {
        return null;
    }

    /**
     * The first call logs one usage event with the keyboard device's manufacturer and model; every
     * call clears the modifier buttons and the mapper's modifiers.
     */
    private void reset() {
        if (!mIskeyboardUsed) {
            HashMap<String, String> map = new HashMap<String, String>();
            mIskeyboardUsed = true;
            String blDeviceId = mCurrentActivity
                    .getCapabilityDetails("capability_keyboard");
            IDevice blDevice = mSession.getConfigManager().getHEDeviceFromId(
                    blDeviceId);
            map.put("device_manufacturer", blDevice.getManufacturerName());
            map.put("device_model", blDevice.getModelNumber());
            AnalyticsManager.genericLogEvent((getString(R.string.FLURRY_KB_used)),
                    map);
        }
        // unselect all the buttons and modifiers
        deselectAllModifiers();

        // Reset all modifiers
        mHidMapper.resetModifier();
    }

    /**
     * Restores the plain background on all eight special keys and clears the selected state and
     * tag of the five latchable ones, so the next long press latches on again.
     */
    private void deselectAllModifiers() {
        mKeyAlt.setBackgroundResource(R.drawable.item_border);
        mkeyTab.setBackgroundResource(R.drawable.item_border);
        mKeyCmd.setBackgroundResource(R.drawable.item_border);
        mKeyCtrl.setBackgroundResource(R.drawable.item_border);
        mKeyEsc.setBackgroundResource(R.drawable.item_border);
        mKeyFn.setBackgroundResource(R.drawable.item_border);
        mKeyOpt.setBackgroundResource(R.drawable.item_border);
        mKeyWindow.setBackgroundResource(R.drawable.item_border);

        mKeyAlt.setSelected(false);
        mKeyCmd.setSelected(false);
        mKeyCtrl.setSelected(false);
        mKeyWindow.setSelected(false);
        mKeyOpt.setSelected(false);

        mKeyOpt.setTag(false);
        mKeyAlt.setTag(false);
        mKeyCmd.setTag(false);
        mKeyCtrl.setTag(false);
        mKeyWindow.setTag(false);
        mKeyOpt.setTag(false);
    }

    @Override
    public void slideInEditView(int size) {

    }

    /**
     * Adds an observer once and attaches it; a duplicate is only logged.
     */
    @Override
    public void addChangeObserver(IChangeObserver observer) {
        if (mChangeObserver == null)
            mChangeObserver = new CopyOnWriteArrayList<IChangeObserver>();
        if (!mChangeObserver.contains(observer)) {
            mChangeObserver.add(observer);
            attachToChild(observer);
        } else {
            Log.d("KeyboardOveLay", "addChangeObserver:observer Already added");
        }

    }

    @Override
    public void removeChangeObserver(IChangeObserver iChangeObserver) {

    }

    @Override
    public void attachToChild(IChangeObserver mChangeObserver) {
        // The parameter has the same name as the field, so this calls the observer passed in, not
        // the list.
        mChangeObserver.attachToActivity(this);
    }

    /**
     * Ends the analytics session when the screen stops, matching the start in onStart.
     */
    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
    }

    @Override
    public void setFavoriteAddChannel(BaseView favoriteFragment) {

    }

    @Override
    public void enableKeyboardOverlay() {

    }

    @Override
    public void showSliderControl(boolean status) {
    }

    /**
     * Supplies empty creation extras for view models.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;

    }

}
