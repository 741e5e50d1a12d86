/*
 * Shows one selected device's controls in a tablet panel, with footer tabs that switch the panel
 * between a controls view, a favorites list and a gesture view, and a tab that opens a keyboard
 * overlay activity. onCreateView reads the panel width, menu width and device id from the
 * arguments, then loadControls binds the tab views and opens the controls section.
 * setVisibleSection hides the shown view and clears every tab highlight, then builds the requested
 * child view on first use or shows it again. Child views get this fragment through attachToChild
 * and call back into it, and hub events reach onRequestSuccess and onRequestFailed. While the host
 * activity is in edit mode, tab clicks are ignored and touches are consumed.
 */
package com.garnelix.harmonyhub.tabletnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.tablet.widget.TabletFullScreenCommandsView;
import com.garnelix.harmonyhub.ui.FavoriteAddChannelActivity;
import com.garnelix.harmonyhub.ui.KeyboardOverlay;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.MetaDataHandler;
import com.garnelix.harmonyhub.ui.SelectCmdTypeActivity;
import com.garnelix.harmonyhub.ui.fragment.ControlFavoriteView;
import com.garnelix.harmonyhub.ui.tablet.fragment.ICommandProvider;
import com.garnelix.harmonyhub.ui.tablet.fragment.ITabletRequestListener;
import com.garnelix.harmonyhub.ui.tablet.fragment.TabletControlGestureView;
import com.garnelix.harmonyhub.views.BaseView;
import com.garnelix.harmonyhub.widget.IReload;
import com.garnelix.harmonyhub.widget.OnEditReceiver;
import com.garnelix.harmonyhub.widget.TabSelectionView;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.onEditGestureReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logitech.HarmonyDialog;

public class DeviceControlsFragment extends Fragment implements
    IReload, View.OnClickListener, ITabletRequestListener, OnEditReceiver, onEditGestureReceiver, View.OnTouchListener{

    /**
     * Section ids for setVisibleSection; SECTION_RESET means no section is shown, so the next
     * request for any section is never skipped as a repeat.
     */
    protected static final int SECTION_RESET = -1;
    protected static final int SECTION_GESTURE = 0;
    protected static final int SECTION_FAVORITE = 1;
    protected static final int SECTION_CONTROL = 2;
    protected static final int SECTION_DPAD = 3;
    protected static final int SECTION_KEYBOARD = 4;
    /**
     * Handled by the same branch as SECTION_CONTROL but stored as a separate value, so moving
     * between the two is not skipped as a repeat.
     */
    public static final int SECTION_CONTROL_NOW_PLAY_VIEW=5;

    /**
     * Last section passed to setVisibleSection, compared there to ignore repeated requests and
     * read by onSaveChanges and onRequestSuccess.
     */
    protected int mCurrSection = SECTION_RESET;
    /**
     * Root view inflated in onCreateView; every findViewById call here searches it, so it must be
     * set before any lookup.
     */
    View container;
    protected String mCurrentActivityID = null;
    protected Session mSession                 = null;
    protected TableLayout mTabs                = null;
    protected TabSelectionView mControlBtn     = null;
    protected TabSelectionView mFavoriteBtn    = null;
    protected TabSelectionView mGestureBtn    = null;
    protected TabSelectionView mKeyboardBtn    = null;
    protected ImageView mControlHighlightBtn   = null;
    protected ImageView mFavoriteHighlightBtn  = null;
    protected ImageView mGestureHighlightBtn  = null;
    protected ImageView mKeyboardHighlightBtn = null;
    private View mFooter;
    private TabletFullScreenCommandsView mControlsView;
    private ControlFavoriteView mFavFrag;
    private TabletControlGestureView mGestureFrag;
    ICommandProvider mCommandProvider;
    /**
     * The child view currently on screen and its view id; setVisibleSection finds that id inside
     * mCustomView to hide it before showing another.
     */
    private View mDisplayedView;
    private int mCurrentViewId;
    /**
     * Parent layout that holds the controls, favorites and gesture views.
     */
    LinearLayout mCustomView;
    LinearLayout mSwapView;
    /**
     * Width from the "width" argument, passed to the controls view and to the edit activities
     * started by slideInEditView.
     */
    private int mControlViewWidth;
    private int mMenuWidth;
    /**
     * Device from the "Device" argument; onRequestSuccess can replace it with the speaker group
     * coordinator, and removeChangeObserver clears it.
     */
    IHEDevice mSelectedDevice;
    private String mModelNumber;
    /**
     * Host activity, set in onAttach; it stays null when the host does not implement
     * ITabletHomeActivity.
     */
    ITabletHomeActivity mCallback;
    LinearLayout mGestureCommandView;
    private IHub mHub;
    /**
     * Spinner created in onCreateView, shown by startProgressBar and dismissed when a
     * SequenceFinished event arrives.
     */
    ProgressDialog dialog;

    /**
     * Limits view lookups to this fragment's own inflated layout.
     */
    private View findViewById(int id) {
       return container.findViewById(id);
    }

    /**
     * Builds a new controls view, links it to this fragment first, then inflates it into
     * mCustomView for the selected device at the stored width.
     */
    private void initControlsView() {
        mControlsView = new TabletFullScreenCommandsView(getActivity());
        attachToChild(mControlsView);
        mControlsView.inflateViewForDeviceMode(mCustomView, mSelectedDevice, getControlViewWidth());
    }

    private void resetControls() {
    }

    /**
     * Runs only when a device and hub are set and the host is a TabletHomeContainer; SonosManager
     * writes the title and left view of the host's title bar.
     */
    private void setDeviceName(){
        SonosManager sonosManager = SonosManager.getInstance();
        if (mSelectedDevice == null || mHub == null)
            return;
        if( !(getActivity() instanceof  TabletHomeContainer))
            return;

        TitleBar mTitleBar = ((TabletHomeContainer)(getActivity())).getTitleBar();

        if (mTitleBar != null) {
            sonosManager.updateTitleBarText(mSelectedDevice, mTitleBar.getTitleTextview(), mTitleBar.getLeftView());
        }
    }

    private void setMenuViewWidth(int menuViewWidth) {
        mMenuWidth = menuViewWidth;
    }

     /**
      * Skipped while detached; pushes the device and page indicator into the controls view, sets
      * the group name (an empty string when no device is selected), then refreshes the title.
      */
     private void updateSonos(){
    	 if(getActivity() == null || !isAdded())
    		 return;
         if(mControlsView != null ){
             mControlsView.updateDeviceID(mSelectedDevice);
             mControlsView.setSonosPageIndicator((SonosManager.getInstance().getMetaDataHandler()));
             SonosManager.getInstance().updateGroupName((mSelectedDevice != null) ? mSelectedDevice.getId() : "");
             setDeviceName();
         }
    }

    @Override
    public void addChangeObserver(IChangeObserver observer) {

    }

    /**
     * Hands this fragment to the child view so it can make requests through the
     * ITabletRequestListener methods.
     */
    @Override
    public void attachToChild(IChangeObserver observer) {
       observer.attachToActivity(this);
    }

    public void cancelProgress() {
        if( mFavFrag !=null)
            mFavFrag.cancelProgressShowDataInfo();
    }

    /**
     * Does nothing once the fragment is detached or the host is finishing; only a BaseActivity
     * host can show the error.
     */
    public void checkSpeakerConnectionError(AsyncEventMessage msg, String id){
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
             return;
        }
    	 if(activity instanceof  BaseActivity){
    		 ((BaseActivity) activity).showSpeakerConnectionError(msg, id);
    	 }
    }

    /**
     * False when no device is selected; otherwise SonosManager decides. This gates the favorites
     * tab and the metadata requests.
     */
    @Override
    public boolean checkSpeakerParticipation() {
        if(mSelectedDevice != null){
        	return SonosManager.isSpeakerGroupSupport(mSelectedDevice);
        }
        return false;
    }

    @Override
    public void closeEditing() {
    }

    /**
     * Opens the keyboard overlay with the model number extra and a slide-up transition; the
     * current section is left unchanged.
     */
    @Override
    public void enableKeyboardOverlay() {
        Intent launchKeyboard=new Intent(getActivity(),KeyboardOverlay.class);
        launchKeyboard.putExtra("key:BTDeviceModelNumber",mModelNumber);
        startActivity(launchKeyboard);
        getActivity().overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
    }

    /**
     * Collects the id of each command in the order the device's collection returns them; a device
     * must be selected.
     */
    public Collection<String> getCommandList() {
        ArrayList<String> commands = new ArrayList<String>();
        Collection<ICommand> baseCmdList = mSelectedDevice.getCommands();
    	for (ICommand command : baseCmdList) {
            commands.add(command.getID());
        }
        return commands;
    }

    public int getControlViewWidth() {
        return mControlViewWidth;
    }

    @Override
    public IHarmonyActivity getCurrentActivity() {
        return mHub.getCurrentActivity();
    }

    /**
     * Returns empty creation extras, so view models made for this fragment get no default
     * arguments.
     */
    public CreationExtras getDefaultViewModelCreationExtras(){
        return CreationExtras.Empty.INSTANCE;
    }

    public int getFavType() {
        return SonosManager.getFavType(mSelectedDevice);
    }

    public int getMenuViewWidth(){
    	return mMenuWidth;
    }

    @Override
    public MetaDataHandler getMetaDataHandler(){
    	return SonosManager.getInstance().getMetaDataHandler();
    }

    @Override
    public View getSonosNowPlayingView(){
    	return null;
    }

    /**
     * Delegates to the controls view, so the controls section must have been built first; the
     * gesture branch of setVisibleSection relies on this.
     */
    public boolean isDeviceMode() {
    return mControlsView.isDeviceMode();
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    /**
     * Forgets all child views and sets the section to SECTION_RESET, so the closing
     * setVisibleSection(SECTION_CONTROL) is never skipped and, with mControlsView null, builds a
     * new controls view.
     */
    public void loadControls() {
        mControlsView   = null;
        mGestureFrag   = null;
        mFavFrag        = null;
        mDisplayedView  = null;
        mCurrentViewId  = -1;
        mCustomView         = (LinearLayout)findViewById(R.id.custom_views);
        mTabs               = (TableLayout) findViewById(R.id.nav_layout);
        mGestureBtn        = (TabSelectionView) findViewById(R.id.CTRL_Gesture);
        mControlBtn        = (TabSelectionView) findViewById(R.id.CTRL_Control);
        mFavoriteBtn       = (TabSelectionView) findViewById(R.id.CTRL_Favourite);
        mKeyboardBtn    = (TabSelectionView) findViewById(R.id.CTRL_Keyboard);
        mGestureHighlightBtn = (ImageView) findViewById(R.id.CTRL_GestureHighlight);
        mControlHighlightBtn = (ImageView) findViewById(R.id.CTRL_ControlHighlight);
        mFavoriteHighlightBtn = (ImageView) findViewById(R.id.CTRL_FavouriteHighlight);
        mKeyboardHighlightBtn = (ImageView) findViewById(R.id.CTRL_KBHighlight);
        mFooter = findViewById(R.id.footer_tabs);
        mFooter.setVisibility(View.VISIBLE);

        mGestureBtn.setOnClickListener(this);
        mKeyboardBtn.setOnClickListener(this);
        mControlBtn.setOnClickListener(this);
        mFavoriteBtn.setOnClickListener(this);
        mControlsView=null;
        mFavFrag=null;
        mGestureFrag=null;
        mCurrSection = SECTION_RESET;
        // The favorites tab appears only for devices that support speaker groups; the gesture and
        // keyboard tabs are hidden in every case.
        if (checkSpeakerParticipation()) {
            mFavoriteBtn.setVisibility(View.VISIBLE);
        }else {
            mFavoriteBtn.setVisibility(View.GONE);
        }
         mGestureBtn.setVisibility(View.GONE);
         mKeyboardBtn.setVisibility(View.GONE);
        setVisibleSection(SECTION_CONTROL);
    }

    @Override
    public void lockRotation() {
    }

    /**
     * Request code 0 comes from the command picker started by slideInEditView and 1002 from the
     * add-favorite screen; each result goes to the view that asked for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0){
                mControlsView.receiveData(data);
        }else if(requestCode == 1002){
            mFavFrag.onActivityResult(data);
        }
    }

    /**
     * Keeps the host as the callback; a host of another type is ignored and mCallback stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (ITabletHomeActivity) activity;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Ignored while the host, cast to OnExpandObserver, is in edit mode; the keyboard tab opens
     * the overlay without changing sections.
     */
    @Override
    public void onClick(View nView) {
        if (((OnExpandObserver) getActivity()).isEditMode())
            return;

        int section;
        switch(nView.getId())
        {
            case R.id.CTRL_Control:
                section = SECTION_CONTROL;
                setVisibleSection(section);
                break;

            case R.id.CTRL_Favourite:
                section = SECTION_FAVORITE;
                setVisibleSection(section);
                break;

            case R.id.CTRL_Gesture:
                section = SECTION_GESTURE;
                setVisibleSection(section);
                break;

            case R.id.CTRL_Keyboard:
                enableKeyboardOverlay();
            	break;


            default:
                break;
        }
    }

    /**
     * Order matters: inflate and animate, take the active hub from the Session application, read
     * the arguments, then load the controls. With no active hub the bare layout is returned and no
     * controls are loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = inflater.inflate(R.layout.tablet_full_screen_controls, parent, false);
        container.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_right_to_left));
        Bundle args=this.getArguments();

        mSession = (Session) this.getActivity().getApplication();
        mHub = mSession.getActiveHub();
        if (mHub == null)
            return container;

        if (args != null) {
            if (args.containsKey("width"))
                setControlViewWidth(args.getInt("width"));
            if (args.containsKey("MenuWidth"))
            	setMenuViewWidth(args.getInt("MenuWidth"));
            if (args.containsKey("Device")) {
                mSelectedDevice = mHub.getConfigManager().getHEDeviceFromId(args.getString("Device"));
            }
        }
        // Created before loadControls so the spinner exists before any child view can request it.
        dialog = new ProgressDialog(getActivity());

        loadControls();
        // For speaker devices the group name is set before updateSonos refreshes the controls view
        // and the title bar.
        if (checkSpeakerParticipation()) {
            SonosManager.getInstance().updateGroupName(mSelectedDevice.getId());
            updateSonos();
        }

        return container;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * Switching to the controls section first makes sure mControlsView exists; the redraw is
     * posted so it runs after the messages already queued for the view.
     */
    @Override
    public void onEditControls() {
        // switch to Control section ...
        // enable the Edit view
        setVisibleSection(SECTION_CONTROL);
        mControlsView.onEdit();

        mControlsView.post(new Runnable() {
            @Override
            public void run() {
                mControlsView.invalidate();
            }
        });

    }

    /**
     * setVisibleSection creates the favorites view on first use, so mFavFrag is set before onEdit
     * is called.
     */
    @Override
    public void onEditFav() {
        // switch to Favorite section ...
        // enable the Edit view
        setVisibleSection(SECTION_FAVORITE);
        mFavFrag.onEdit();
        mFavFrag.post(new Runnable() {
            @Override
            public void run() {
                mFavFrag.invalidate();
            }
        });
    }

    @Override
    public void onEditGestures() {
        setVisibleSection(SECTION_GESTURE);
        mGestureFrag.onEdit();
    }

    /**
     * Stops favorite updates from reaching the view while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mFavFrag != null)
            mFavFrag.unRegisterFavoriteListener();
    }

    @Override
    public void onReloadFragment() {
        loadControls();
    }

    /**
     * Only a failed SequenceFinished event matters here, and it just closes the spinner.
     */
    @Override
    public void onRequestFailed(SDKManager.EventType requestID, AsyncEventMessage msg) {
        switch (requestID) {

            case SequenceFinished:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * IPFavorites reloads favorites only while that section is visible. GetMetaData looks up the
     * current group; when found, the selected device becomes its coordinator, otherwise it stays
     * unchanged, before errors are checked and the views refreshed.
     */
    @Override
    public void onRequestSuccess(SDKManager.EventType requestID, AsyncEventMessage msg) {
        switch (requestID) {
            case IPFavorites:
                if (mCurrSection == SECTION_FAVORITE) {
                    mFavFrag.initDeviceFav(mSelectedDevice.getId());
                }
                break;
            case SequenceFinished:
                dialog.dismiss();
                break;
            case GetMetaData:
                List<MetaDataHandler.SonosRequestData>	mSonosDataList = SonosManager.getInstance().getSonosGroupByGroupID(SonosManager.getInstance().getCurrentDeviceGroupName());
                if (mSonosDataList != null) {
                    String coordinatorID = SonosManager.getInstance().getCoordinatorInGroup(mSonosDataList);
                    mSelectedDevice = mHub.getConfigManager().getHEDeviceFromId(coordinatorID);
                }
                checkSpeakerConnectionError(msg, mSelectedDevice.getId());
                updateSonos();
                break;

            default:
                break;
        }
    }

    /**
     * Takes the page indicator from the host when it is a TabletHomeContainer. For speaker devices
     * it asks for all metadata when none is cached or the cached api level is 0.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof  TabletHomeContainer)
            mControlsView.setSonosPageIndicator(((TabletHomeContainer)getActivity()).getSonosMetaDataHandler());
        if(checkSpeakerParticipation()){
        	MetaData lastData = getMetaDataHandler().getMetaData(mSelectedDevice.getId());
        	if(lastData == null || lastData.getApiLevel() == 0)
        		SonosManager.getInstance().getAllMetaData(mSelectedDevice.getId());
        }
    }

    /**
     * Finishes editing only in the current section; the keyboard and reset sections do nothing.
     */
    @Override
    public void onSaveChanges() {
        if (mCurrSection == SECTION_CONTROL){
            mControlsView.onEditComplete();
            mControlsView.post(new Runnable() {
                @Override
                public void run() {
                    mControlsView.invalidate();
                }
            });
        }else if (mCurrSection == SECTION_GESTURE){
            mGestureFrag.onEditComplete();
        }else if(mCurrSection == SECTION_FAVORITE){
            mFavFrag.onEditComplete();
            mFavFrag.post(new Runnable() {
                @Override
                public void run() {
                    mFavFrag.invalidate();
                }
            });
        }
    }

    @Override
    public void onSaveGestureChanges() {
    }

    /**
     * Returning true consumes the touch, so touches are blocked while the host is in edit mode and
     * passed on otherwise.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((((OnExpandObserver) getActivity()).isEditMode()))
            return true;
        else
            return false;
    }

    public void refreshFavouriteList() {
        if( mFavFrag != null){
            mFavFrag.refreshSonosFav();
        }
    }

    /**
     * Asks the host to update its center fragment and drops the selected device.
     */
    @Override
    public void removeChangeObserver(IChangeObserver observer) {
        mCallback.updateCenterFragment();
        mSelectedDevice = null;

    }

    public void setControlViewWidth(int width) {
        mControlViewWidth = width;
    }

    @Override
    public void setFavoriteAddChannel(BaseView favoriteAddChannelView) {

    }

    /**
     * Example: going from controls to favorites for the first time hides the controls view by its
     * id, clears all four highlights, highlights favorites, builds the favorites view for the
     * device and records its id and view.
     */
    @Override
    public void setVisibleSection(int nSection) {
        if (mCurrSection == nSection)
            return;
        if (mDisplayedView != null) {
            View changeView = mCustomView.findViewById(mCurrentViewId);
            changeView.setVisibility(View.GONE);
        }
        if ( mControlBtn.isHighLighted() ){
        	mControlBtn.setStateHighLight(false);
        }
        if( mKeyboardBtn.isHighLighted() ){
        	mKeyboardBtn.setStateHighLight(false);
        }
        if( mGestureBtn.isHighLighted() ){
        	mGestureBtn.setStateHighLight(false);
        }
        if( mFavoriteBtn.isHighLighted() ){
        	mFavoriteBtn.setStateHighLight(false);
        }
        View newVisibleView = null;
        switch(nSection)
        {
            case SECTION_CONTROL:
            case SECTION_CONTROL_NOW_PLAY_VIEW:
                mControlBtn.setStateHighLight(true);
                String config = mSession.getResetControls();
                // The existing controls view is reused unless the session's reset string contains
                // the current activity id; for example, reset string "abc" with id "b" rebuilds
                // it. A null string or id also leads to reuse.
                if( (mControlsView != null) && ((config == null) || (mCurrentActivityID == null) || !config.contains(mCurrentActivityID)) ) {

                    View changeView1 = mCustomView.findViewById(mControlsView.getId());
                    changeView1.setVisibility(View.VISIBLE);
                    mControlsView.enable_UpdateMetaInfoView();
                }
                else{
                	
                	resetControls();
                    	initControlsView();

                    // The reset request is cleared after rebuilding, so later visits reuse the
                    // view.
                    mSession.clearResetControls();

                }
                mCurrentViewId = mControlsView.getId();
                newVisibleView = mControlsView;
                break;

                // The first visit builds the favorites view in custom_views for the device's
                // favorite type; later visits show its CTRL_FavouritesLayout again.
                case SECTION_FAVORITE:
            	mFavoriteBtn.setStateHighLight(true);
				  if (mFavFrag == null){
					mFavFrag = new ControlFavoriteView(getActivity(), getActivity());
					attachToChild(mFavFrag);
					addChangeObserver(mFavFrag);
				    mFavFrag.initFavoriteView(R.id.custom_views, getFavType(), true);
					mFavFrag.initDeviceFav(mSelectedDevice.getId());
				   }else{
                	    View changeView1 = mCustomView.findViewById(R.id.CTRL_FavouritesLayout);
                	    changeView1.setVisibility(View.VISIBLE);
				   }
                   mCurrentViewId = mFavFrag.getId();
                newVisibleView = mFavFrag;
                break;
	            case SECTION_GESTURE:
	            	mGestureBtn.setStateHighLight(true);
	            	String gestureconfig = mSession.getResetGestures();
	            	 if (mGestureFrag == null){
		                mGestureFrag = new TabletControlGestureView(getActivity());
                         attachToChild(mGestureFrag);
		                addChangeObserver(mGestureFrag);
		                 mGestureFrag.initGestureView(mCustomView, getMenuViewWidth(), mSelectedDevice.getId(), isDeviceMode());
	            	 }
                    else{
                        // Gesture commands are reloaded only when the session's gesture reset
                        // string names the current activity, and that request is then cleared.
                        if( (gestureconfig != null ) && (mCurrentActivityID != null) && gestureconfig.contains(mCurrentActivityID)  ) {
                            mGestureFrag.reloadGestureCommands();
                            mSession.clearResetGestures();
                        }
                         View changeView1 = mCustomView.findViewById(mGestureFrag.getId());
                         changeView1.setVisibility(View.VISIBLE);
                         mGestureFrag.enableMetaViewInfo(mSelectedDevice.getId());
	            	}
	            	mCurrentViewId = mGestureFrag.getId();
                    // Runs on every visit, whether the view was just built or reused.
                    mGestureFrag.resetView();
	            	newVisibleView = mGestureFrag;
	            	break;

            // mDisplayedView is not replaced here, so the next switch hides the same view by its
            // stored id again.
            case SECTION_KEYBOARD:
            	mKeyboardBtn.setStateHighLight(true);
                enableKeyboardOverlay();
                // the previously displayed view is kept
                mCurrSection = nSection;
            	return;
            // Any other value, SECTION_RESET included, is only recorded; the old view has already
            // been hidden and the highlights cleared.
            default:
                mCurrSection = nSection;
                return;
        }
        mDisplayedView = newVisibleView;
        mCurrSection = nSection;
    }


    /**
     * Builds a new dialog each time and sets its message from the string resource id, passing -1
     * for the title.
     */
    @Override
    public void showMessage(int id) {
        HarmonyDialog alert = new HarmonyDialog ( getActivity(), 32);
        alert.setTitleAndMessageText(-1, id);
        if( ! alert.isShowing() ){
            alert.show();
        }
    }

    @Override
    public void showSliderControl(boolean isDeviceMode){

    }
    /**
     * Case 0 opens the command type picker with request code 0, case 2 the add-favorite screen
     * with 1002, and onActivityResult routes both results. Case 1 only asks the host for gesture
     * hints, and any other value does nothing.
     */
    @Override
    public void slideInEditView(int viewType) {
        Intent intent = null;
        int requestCode = 0;
        switch(viewType) {
            case 0:
                intent = new Intent(getActivity(), SelectCmdTypeActivity.class);
                intent.putExtra("activityID", getCurrentActivity().getId());
                intent.putExtra("Width", getControlViewWidth());
                break;
            case 1:
                mCallback.openGestureHints(false);
                return;

            case 2:
                intent = new Intent(getActivity(), FavoriteAddChannelActivity.class);
                intent.putExtra("Width", getControlViewWidth());
                requestCode = 1002;
                break;
            default:
                return;
        }
        startActivityForResult(intent, requestCode);
    }
    /**
     * The spinner cannot be cancelled by the user and is not shown while the host is finishing.
     */
    @Override
    public void startProgressBar() {
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.startingsequence));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if(!getActivity().isFinishing()){
            dialog.show();
        }
    }

    @Override
    public void unLockRotation() {
    }

    /**
     * Forwards the group volume to the controls view, which must already be built.
     */
    public void  updateGroupVolumeProgress(int progress){
        mControlsView.updateGroupVolumeProgress(progress);
    }
}
