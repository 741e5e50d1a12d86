/*
 * Shows a troubleshooting screen whose header, instruction lines and logged error label are chosen
 * by an integer troubleshoot ID read from the launching intent's extras. onCreate reads the
 * extras, fills the views for that ID, sets shared static Session flags for some IDs and reports
 * the error through mSession.sendToLoggly. onStart then logs one matching analytics event, and
 * onDestroy clears the Session flags again. A boolean written into the saved-state bundle marks an
 * instance that the system recreated, and logging is skipped for such an instance. The OK button
 * and the inline link in the 2008 message both close the screen, first opening the hub list or
 * Bluetooth screen where needed.
 */
package com.garnelix.harmonyhub.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;

import java.util.ArrayList;

public class TroubleshootActivity extends BaseActivity
{
    TextView mTroubleshootHeader;

    TextView mInstructionOne;
    TextView mInstructionTwo;
    TextView mInstructionThree;

    ImageView mTroubleshootImage;

    Button mOk;

    /**
     * Stays 0 when the extras lack "key:TroubleshootID". In onCreate that falls to the default
     * case with label "Unknown", and no case in onStart matches it.
     */
    int     mTroubleId;
    Bundle  mExtras;

    /**
     * Key written by onSaveInstanceState. Its presence in the bundle given to onCreate means this
     * instance is being recreated from saved state.
     */
    private final String IS_KILLED_BY_OS ="isKilledByOs";
    /**
     * True for a recreated instance. It suppresses the Loggly posts in onCreate and the analytics
     * events in onStart, so an error already reported by the first instance is not reported again.
     */
    private boolean mIsRestored;
    /**
     * Set at the end of the first onStart. A later onStart, for example on returning from the
     * background, then does not repeat the analytics event.
     */
    private boolean mHasAlreadyLogged;
    
    private static final String LOG_TAG = "TroubleshootActivity";
    /**
     * Error message sent to sendToLoggly when the extras carry no non-empty "key:ErrorCode"
     * string.
     */
    private static final String NULL = "NULL";

    /**
     * Labels passed as the errorCode argument of sendToLoggly, chosen by the switch in onCreate.
     * ID 2005 uses the manual-sync "no internet" label even though its header is the
     * connection-lost text.
     */
    private static final String  START_ACTIVITY                         = "Unable to start activity";
    private static final String  STOP_ACTIVITY                          = "Unable to stop activity";
    private static final String  CONNECTION_ERROR                       = "Connection error";
    private static final String  MANUAL_SYNC_FAILED                     = "Manual sync failed";
    private static final String  MANUAL_SYNC_FAILED_NO_INTERNET         = "Manual sync failed - no internet";
    private static final String  MANUAL_SYNC_FAILED_NO_BACKEND          = "Manual sync failed - no backend";
    private static final String  FW_DOWNLOAD_FAILED                     = "Firmware download failed";
    private static final String  CONNECTION_LOST                        = "Connection lost";
    private static final String  SETUP_FAILED_NO_INTERNET                   = "Setup failed - no internet";
    private static final String  SETUP_FAILED_NO_BACKEND                = "Setup failed - no backend";
    private static final String  MAX_CONNECTION                         = "Max connection reached";
    private static final String  REPAIRING_FAILED                       = "Repairing failed";
    
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns an empty CreationExtras instead of the activity's default extras. View model
        // factories that use this activity as owner therefore receive none of the activity's
        // application, saved-state or intent entries.
        return CreationExtras.Empty.INSTANCE;
    }
	
    /**
     * Splits the string resource into at most three pieces on a separator character and drops the
     * separators. Each piece that starts with the marker character loses that character and
     * becomes a link. For a resource laid out as A, separator, marker plus B, separator, C, the
     * view shows "ABC" with only "B" clickable.
     */
    private void setHyperLinkText(int TextViewID, int stringID) {
        String linktxt=getString(stringID);
        TextView tv=(TextView)findViewById(TextViewID);

        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) { 

                // Opens the Bluetooth screen and then finishes, so this troubleshoot screen does
                // not stay behind it on the back stack.
                mSession.showBTScreen(TroubleshootActivity.this, false);
                finish();
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link green with no underline. The surrounding text keeps the white
                // color set after the loop.
                ds.setColor(getApplicationContext().getColor(R.color.btn_bgcolor_green));
                ds.setUnderlineText(false);
            }
        };
        // With a limit of 3, any separators after the second stay inside the third piece as
        // visible text. A positive limit also keeps trailing empty pieces, which the loop appends
        // as nothing.
        String[] linkData = linktxt.split("\uff0d" , 3);

        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        if(linkData.length >0)
        {
            SpannableString str;
            for(int i=0;i<linkData.length;i++)
            {
                // Segments starting with the marker character become the clickable link
                if(!TextUtils.isEmpty(linkData[i])&& linkData[i].charAt(0) == '\u0340')
                {
                    // Strips the marker so it is not displayed.
                    str = new SpannableString(linkData[i].substring(1));
                    if( linkData[i].charAt( 0 ) == '\u0340' )
                    {
                        // The span covers exactly this piece, and exclusive bounds keep later
                        // appended pieces from joining the link.
                        str.setSpan( clickableSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                else
                {
                    str = new SpannableString(linkData[i]);
                }

                // Pieces are joined directly, with no separator between them.
                spanTxt.append(str);
            }
            tv.setText( spanTxt );            
        }
        else
        {
            tv.setText(linktxt);
        }
        tv.setTextColor(getApplicationContext().getColor(R.color.white));
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick, and
        // the link would render but not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /*
     * Overriding to finish troubleshoot Activity.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /*
     * Finishes the troubleshoot screen on event type 1.
     */
    @Override
    public void onComplete( int type, HarmonyMessage tHMsg )
    {
        Logger.debug( LOG_TAG, "onComplete", "event=" + type + "; this=" + this );
        switch (type)
        {
            case 1:
                finish();
                break;
            // Events of any other type leave the screen open.
            default:
                break;
        }

    }

    /*
     * Setting the respective messages for the each troubleshoot Id.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // Read before super.onCreate so mIsRestored is already set before any logging below. On a
        // first launch the key is absent and the flag stays false.
        if(savedInstanceState != null && savedInstanceState.containsKey(IS_KILLED_BY_OS))
        {
            mIsRestored = savedInstanceState.getBoolean(IS_KILLED_BY_OS);
        }
        mShowMenu = false;
        super.onCreate( savedInstanceState );
        // Register for event observers.
        SDKManager.registerAsyncObserver( SDKManager.EventType.Connect, this, true );
        mExtras = getIntent().getExtras();
        setContentView( R.layout.troubleshoot );
        // Set title
        if ( getTitleBar() != null )
        {
            getTitleBar()
                    .setBgColor(getResources().getColor(
                            R.color.titlebar_bg_color))
                    .setTitle(R.string.HDISCTBST_Title)
                    .setDividerLineColor(
                            getResources().getColor(
                                    R.color.title_divider_line_bgcolor))
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setLeftIcon(R.drawable.arrow_back_white).build();            
        }
        setStatusBarColor(getResources().getColor(
                R.color.titlebar_bg_color));
        // On abort the method returns before the views are looked up. Nothing is logged and the OK
        // button gets no listener.
        if ( mShouldAbort )
        {

            return;
        }
        mTroubleshootHeader = (TextView) findViewById( R.id.TRBLSHT_Header );

        mInstructionOne = (TextView) findViewById( R.id.TRBLSHT_InstructionOne );
        mInstructionTwo = (TextView) findViewById( R.id.TRBLSHT_InstructionTwo );
        mInstructionThree = (TextView) findViewById( R.id.TRBLSHT_InstructionThree );

        mTroubleshootImage = (ImageView) findViewById( R.id.TRBLSHT_NetworkIssue_Image );

        mOk = (Button) findViewById( R.id.TRBLSHT_OkBtn );    
        String errorMsg = NULL;
        // A present but empty "key:ErrorCode" also leaves errorMsg as "NULL".
        if (mExtras != null && mExtras.containsKey( "key:ErrorCode" ) )
        {
            String error = mExtras.getString( "key:ErrorCode" );
            if(!TextUtils.isEmpty(error))
            {
                errorMsg = error;
            }
        }
        String errorCode;
        // getInt's default of 0 applies only if the key is present but holds no int.
        if ( mExtras != null && mExtras.containsKey( "key:TroubleshootID" ) )
        {
            mTroubleId = mExtras.getInt( "key:TroubleshootID", 0 );
        }

        // Without any extras the layout keeps its default texts, nothing is logged and the OK
        // button gets no listener. Only back or an onComplete event of type 1 closes the screen
        // then.
        if ( mExtras == null )
        {
            return;
        }

        // Each case sets the header text, which instruction lines are shown and the errorCode
        // label. Cases 2001, 2002, 2004 to 2007 and 2012 also set mIsReconnectionRequired.
        switch ( mTroubleId )
        {
            case 2001:
            	mIsReconnectionRequired = true;
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_StrtActvtHeader ) );
                mInstructionOne.setText( getString( R.string.TRBLSHT_StrtActvtInstOne, mExtras.getString( "key:TroubleShootActivityName" ) ) );

                mInstructionTwo.setVisibility( View.VISIBLE );
                mInstructionThree.setVisibility( View.VISIBLE );
                errorCode = START_ACTIVITY ;
                break;

            case 2002:
            	mIsReconnectionRequired = true;
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_StopActvtHeader ) );
                mInstructionOne.setText((mExtras.getString("key:TroubleShootActivityName") != null) ? getString(R.string.TRBLSHT_StopActvtInstOne, mExtras
                                .getString("key:TroubleShootActivityName")) : getString(R.string.TRBLSHT_StopActvt));
                mInstructionTwo.setVisibility( View.VISIBLE );
                mInstructionThree.setVisibility( View.VISIBLE );
                errorCode = STOP_ACTIVITY;
                break;

            case 2003:
                // Static flags shared through Session. They stay true until onDestroy of this
                // activity resets them to false. Case 2011 sets the same three flags.
                Session.mSelfSync = true;
                Session.mSelfActivityStart = true;
                Session.mSelfActivityStop = true;
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_ConnErrHeader ) );
                mInstructionOne.setVisibility( View.GONE );
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.VISIBLE );
                String logglyMessage = "";
                // On a restored instance no Loggly post is made, logglyMessage stays empty, and
                // errorCode becomes "Connection error : ".
                if( !mIsRestored )
                {
                    logglyMessage = "TROUBLESHOOT_CONNECTIONERROR: Message: NULL";
                    if (mExtras.containsKey("key:LogglyMessage"))
                    {
                        String message = mExtras.getString("key:LogglyMessage");
                        if (!TextUtils.isEmpty(message))
                        {
                            logglyMessage = message;
                        }
                    }
                    String logglyLog = "TROUBLESHOOT_CONNECTIONERROR: Log: NULL";
                    if (mExtras.containsKey("key:LogglyLog"))
                    {
                        String log = mExtras.getString("key:LogglyLog");
                        // If the log key is absent, the "Log: NULL" text is sent. If the key is
                        // present but its value is empty, the message is sent again as the log.
                        logglyLog = TextUtils.isEmpty(log) ? logglyMessage : log;
                    }
                    Loggly.post(this, "E0111", logglyMessage, logglyLog, "error");
                }
                // For example, an extra message of "timeout" gives "Connection error : timeout".
                errorCode = CONNECTION_ERROR +" : "+ logglyMessage;
                break;

            case 2004:
            	mIsReconnectionRequired = true;
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_SyncFailHeader ) );
                mInstructionOne.setText(getString( R.string.TRBLSHT_CommonInstCheckNtw));
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.VISIBLE );
                errorCode = MANUAL_SYNC_FAILED;
                break;

            case 2005:
            	mIsReconnectionRequired = true;
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_ConnLstHeader ) );
                mInstructionOne.setText( getString( R.string.TRBLSHT_ConnLstInstOne ) );
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.VISIBLE );
                errorCode = MANUAL_SYNC_FAILED_NO_INTERNET;
                break;

            case 2006:                
            	mIsReconnectionRequired = true;
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_ServUnavHeader ) );
                mInstructionOne.setText( getString( R.string.TRBLSHT_ServUnavInstOne ) );
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.GONE );
                errorCode = MANUAL_SYNC_FAILED_NO_BACKEND;
                break;

            case 2007:
            	mIsReconnectionRequired = true;
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_FwFailHeader ) );
                mInstructionOne.setText( getString( R.string.TRBLSHT_FwFailInstOne ) );
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.GONE );
                errorCode = FW_DOWNLOAD_FAILED;
                break;

            case 2008:
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_ConnLostHeader ) );
                // Built through setHyperLinkText rather than setText, so the marked part of the
                // text opens the Bluetooth screen.
                setHyperLinkText( R.id.TRBLSHT_InstructionOne, R.string.TRBLSHT_ConnLostInstOne );
                mInstructionOne.setVisibility( View.VISIBLE );
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.GONE );
                errorCode = CONNECTION_LOST;
                break;

            case 2009:
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_SetupINetDownHeader ) );
                mInstructionOne.setText( getString( R.string.TRBLSHT_SetupINetDownInstOne ) );
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.GONE );
                errorCode = SETUP_FAILED_NO_INTERNET;
                break;

            case 2010:
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_ServUnavHeader ) );
                mInstructionOne.setText( getString( R.string.TRBLSHT_ServUnavInstOne ) );
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.GONE );
                errorCode = SETUP_FAILED_NO_BACKEND;
                break;

            case 2011:                
                Session.mSelfSync = true;
                Session.mSelfActivityStart = true;
                Session.mSelfActivityStop = true;
                mTroubleshootHeader.setText( getString( R.string.TRBLSHT_MaxConnRchedHeader ) );
                mInstructionOne.setText( getString( R.string.TRBLSHT_MaxConnRchedInstOne ) );
                mInstructionOne.setVisibility( View.VISIBLE );
                mInstructionTwo.setVisibility( View.GONE );
                mInstructionThree.setVisibility( View.GONE );
                errorCode = MAX_CONNECTION;
                break;
            case 2012:
            	mIsReconnectionRequired = true;
                // The fallback name comes from a resource and the index is a single space, used
                // when there is no active hub or it has no current activity.
                String deviceName = getString(R.string.TRBLSHT_RFPairingDevice);
                String deviceIndex = " ";
                IHub activeHub = mSession.getActiveHub();
                if (activeHub != null && activeHub.getCurrentActivity() != null)
                {
                    // Finds the device whose id is the current activity's "capability_keyboard"
                    // detail and shows that device's name.
                    IHEDevice activityDevice = activeHub.getConfigManager().
                            getHEDeviceFromId(activeHub.getCurrentActivity().getCapabilityDetails("capability_keyboard"));
                    deviceName = activityDevice.getName();
                    ArrayList<String> keyboardDeviceIds = activeHub.getHubInfo().getUSBRFID();
                    // The index is "1" when the device's keyboard detail matches, ignoring case,
                    // the first entry of the hub's USB RF ID list. Otherwise it is "2", including
                    // when the list is null or empty.
                    deviceIndex = ((keyboardDeviceIds!= null && keyboardDeviceIds.size()>0) && 
                            activityDevice.getCapabilityDetails("capability_keyboard")
                            .equalsIgnoreCase(keyboardDeviceIds.get(0))) ? "1" : "2";
                }
                mTroubleshootHeader.setText(getString(R.string.TRBLSHT_RFPairingHeader, deviceIndex));
                mInstructionOne.setText(getString(R.string.TRBLSHT_RFPairingInstOne, deviceIndex, deviceName));
                mInstructionTwo.setVisibility(View.GONE);
                mInstructionThree.setVisibility(View.GONE);
                errorCode = REPAIRING_FAILED;
                break;
            default:
                errorCode = "Unknown";
                break;
        }
        // Sent once per error. A recreated instance skips the post, using the errorMsg and
        // errorCode values chosen above.
        if(!mIsRestored)
        {
            mSession.sendToLoggly(LOG_TAG, errorMsg, errorCode, true);
        }
        mOk.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // With no active hub, or a hub that is not connected, IDs 2008, 2003 and 2011 open
                // the hub list before finishing. Every other case only finishes.
                IHub hub = mSession.getActiveHub();
                if( hub == null || ( !hub.isConnected() ) )
                {
                    if( mTroubleId == 2008 || mTroubleId == 2003 
                            || mTroubleId == 2011)
                    {
                        mSession.showHubListScreen( TroubleshootActivity.this, true );
                    }
                }
                finish();
            }
        } );
    }

    /*
     * Resetting the self sync and activity start/stop flags.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Tells the session that the connection-lost troubleshoot screen is no longer shown.
        mSession.setConnLostTroubleShootHidden();
        
        // Reset regardless of troubleshoot ID, so flags set by cases 2003 or 2011 never outlive
        // this screen.
        Session.mSelfSync = false;
        Session.mSelfActivityStart = false;
        Session.mSelfActivityStop = false;
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // Any saved bundle carries true under this key, so the next onCreate treats the instance
        // as restored.
        outState.putBoolean(IS_KILLED_BY_OS, true);
        super.onSaveInstanceState( outState );
    }

    @Override
    public void onStart()
    {
        // Paired with stopFlurrySession in onStop, so each visible period has its own analytics
        // session.
        AnalyticsManager.startFlurrySession(this);
        // The event is logged at most once per instance and never for a restored one. IDs 2011,
        // 2012 and unknown IDs have no case and log nothing.
        if(!mIsRestored && !mHasAlreadyLogged)
        {
            switch ( mTroubleId )
            {
                case 2001:
                    AnalyticsManager
                            .genericLogEvent(getResources()
                                    .getString(
                                            R.string.FLURRY_Troubleshooting_Activity_Start_Fail));
                    break;
                case 2002:
                    AnalyticsManager.genericLogEvent(getResources().getString(
                            R.string.FLURRY_Troubleshooting_Activity_Stop_Fail));
                    break;
                case 2005:                
                    AnalyticsManager
                            .genericLogEvent(getResources()
                                    .getString(
                                            R.string.FLURRY_Troubleshooting_No_Internet));
                    break;
                case 2007:
                    AnalyticsManager
                            .genericLogEvent(getResources()
                                    .getString(
                                            R.string.FLURRY_Troubleshooting_Firmware_Upgrade_Fail));
                    break;
                case 2004:
                    AnalyticsManager.genericLogEvent(getResources().getString(
                            R.string.FLURRY_Troubleshooting_Sync_Fail));
                    break;
                case 2003:
                {
                    AnalyticsManager
                            .genericLogEvent(getResources()
                                    .getString(
                                            R.string.FLURRY_Troubleshooting_Unable_Connect_Hub));
                    String connectFailString = getString( R.string.FLURRY_Connect_Hub_Fail );
                    // Logs a second connect-fail event only when the extras contain
                    // "key:FlurryEventName". The value of that extra is never read.
                    if ( mExtras.containsKey( "key:FlurryEventName" ) )
                    {
                        AnalyticsManager.genericLogEvent(connectFailString);
                    }
                }
                    break;
                case 2008:                
                    AnalyticsManager
                            .genericLogEvent(getResources()
                                    .getString(
                                            R.string.FLURRY_Troubleshooting_Lost_Connection));
                    break;
                case 2009:
                    AnalyticsManager.genericLogEvent(getResources().getString(
                            R.string.FLURRY_Troubleshooting_Setup_InternetDown));
                    break;                
                case 2006:
                case 2010:                    
                    AnalyticsManager
                            .genericLogEvent(getResources()
                                    .getString(
                                            R.string.FLURRY_Troubleshooting_Service_Unavailable));
                    break;                
            }
        }
        // Set even for restored instances, so none of their later onStart calls log an event
        // either.
        mHasAlreadyLogged = true;
        super.onStart();
    }

    @Override
    public void onStop()
    {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }
}
