/*
 * Shows a tablet add-channel form inside a ViewAnimator: the form sits at index 0, and while a
 * search runs, the FavoriteSearchHandlerForView view is stacked on top. setContainer must run
 * first, because it creates every view field and reads the session; setReceiver must also run
 * before onAdd. Edits to the name and number fields call enableDisable to toggle the add button
 * and icon area. The icon area or a keyboard action pushes the search view, and didSelectBitmap or
 * onBackPressed pops it. onAdd stores a FavoriteModel through DBManager for the hub's current
 * activity and passes an Intent with the channel data to the receiver.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.tablet.fragment.ICommandProvider;
import com.garnelix.harmonyhub.ui.tablet.fragment.ICommandReceiver;
import com.garnelix.harmonyhub.views.BaseView;

import java.util.ArrayList;

public class FavoriteAddChannelViewForTab extends BaseView implements TextWatcher, View.OnClickListener,
        ICommandProvider {

    /**
     * Captured once in setContainer; addFavorite reads the active hub again from the session
     * instead.
     */
    IHub mHub;
    Activity mActivity;
    Context mContext;
    EditText mChannelNoTxt, mChannelNameTxt;
    ViewGroup mIconView;

    Button mBtAdd;
    private Session mSession;
    private ViewAnimator mViewAnimator;
    private FavoriteSearchHandlerForView mFavoriteSearchHandler;
    private ImageView mChannelImageView;
    private String mIconPath;
    private Bitmap mBitmap;
    private TextView headerView;
    private ICommandReceiver mFavChannelReceiver;

    public FavoriteAddChannelViewForTab(Context context) {
        this(context, null);
    }

    public FavoriteAddChannelViewForTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteAddChannelViewForTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        mContext = context;
        // The context must be an Activity or this cast throws; the activity is used for the
        // keyboard service and focus.
        mActivity = (Activity) context;

    }

    private void addViewToAnimator(View vw) {
        mViewAnimator.addView(vw);
    }

    @Override
    public void setContainer(ViewGroup container) {
        // A new animator is built on each call, so the form becomes its only child.
        mViewAnimator = new ViewAnimator(mContext);
        // init main view, to hold views that changes in layout
        View mRootView = LayoutInflater.from(mContext).inflate(R.layout.favorite_addchannel, null, true);
        mRootView.findViewById(R.id.header).setVisibility(View.VISIBLE);
        headerView = (TextView) mRootView.findViewById(R.id.SETTINGS_TITLE_Text);
        // setTitle writes to headerView, so this must come after the lookup above.
        setTitle(R.string.FAVADDCH_Title);
        addViewToAnimator(mRootView);

        // The application object is cast to Session; the hub comes from it.
        mSession = (Session) mContext.getApplicationContext();
        container.addView(mViewAnimator);

        mHub = mSession.getActiveHub();

        mBtAdd = (Button) mRootView.findViewById(R.id.SETTINGS_TITLE_Add);
        mBtAdd.setVisibility(View.VISIBLE);
        mBtAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Made unclickable at once so a quick second tap cannot add the same favorite
                // twice.
                mBtAdd.setClickable(false);
                // With only the form in the animator, onBackPressed removes it and returns false.
                // onAdd still reads the fields through the EditText references held in this
                // object.
                onBackPressed();
                onAdd();
            }
        });

        showView(mViewAnimator.getChildCount() - 1);
        mChannelImageView = (ImageView) mRootView.findViewById(R.id.channel_icon);

        mIconView = (ViewGroup) mRootView.findViewById(R.id.ADDCH_IconLayout);
        mChannelNoTxt = (EditText) mRootView.findViewById(R.id.ADDCH_ChannelNo);
        mChannelNameTxt = (EditText) mRootView.findViewById(R.id.ADDCH_ChannelName);

        // Routes taps through onClick, which starts a search; enableDisable below then sets
        // whether the area is actually clickable.
        mIconView.setOnClickListener(this);

        // Runs once before the watchers are attached, so the add button starts disabled while both
        // fields are empty.
        enableDisable();
        mChannelNoTxt.addTextChangedListener(this);
        mChannelNameTxt.addTextChangedListener(this);

        mChannelNameTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The search is keyed by the channel name, so it only starts when the name has
                // text.
                if (mChannelNameTxt.getText().length() > 0)
                    searchChannel(v);
                // Returning true consumes every editor action, so the keyboard's default action
                // never runs.
                return true;
            }
        });

        mChannelNoTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Checks the name field, not the number, because the search uses the name.
                if (mChannelNameTxt.getText().length() > 0)
                    searchChannel(v);
                return true;
            }
        });

        // A second watcher on the number field, so enableDisable runs twice for each edit there.
        mChannelNoTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only an edit at position 0 that replaced nothing counts. Typing "-" into an
                // empty field gives start 0, before 0 and s "-", so the field is cleared. Typing
                // "." in front of "12" clears the whole field. Setting "" fires this again with
                // length 0, so it does not loop.
                if (start == 0 && before == 0 && s.length() > 0 && (s.charAt(0) == '.' || s.charAt(0) == '-')) {
                    mChannelNoTxt.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                enableDisable();
            }
        });
    }

    /**
     * The add button needs both fields, but the icon area needs only the name. For example, name
     * "News" and an empty number leave add disabled and the icon area enabled. The background then
     * follows the number field alone.
     */
    private void enableDisable() {
        if ((mChannelNameTxt.getText().length() > 0) && (mChannelNoTxt.getText().length() > 0)) {
            mBtAdd.setEnabled(true);
            mBtAdd.setClickable(true);
            mIconView.setEnabled(true);
            mIconView.setClickable(true);

        } else if (mChannelNameTxt.getText().length() <= 0) {
            mBtAdd.setEnabled(false);
            mBtAdd.setClickable(false);
            mIconView.setEnabled(false);
            mIconView.setClickable(false);
        } else {
            mBtAdd.setEnabled(false);
            mBtAdd.setClickable(false);
            mIconView.setEnabled(true);
            mIconView.setClickable(true);
        }

        if (mChannelNoTxt.getText().length() > 0) {
            mBtAdd.setBackgroundResource(R.drawable.favorites_plus);
        } else {
            mBtAdd.setBackgroundResource(R.drawable.favorites_plus_disabled);
        }
    }

    private void removeViewAt(int index) {
        mViewAnimator.removeViewAt(index);
    }

    private void showView(int index) {
        mViewAnimator.setDisplayedChild(index);
    }

    private void setTitle(int id) {
        headerView.setText(id);
    }

    @Override
    public boolean onBackPressed() {

        // Hides the keyboard first, if any view has focus.
        if (mActivity.getCurrentFocus() != null)
            ((InputMethodManager) mActivity.getSystemService("input_method")).hideSoftInputFromWindow(mActivity
                    .getCurrentFocus().getWindowToken(), 0);

        // Pops the top view. The method returns false when the animator is empty or the form at
        // index 0 was just removed. It returns true after popping a search view.
        int index = mViewAnimator.getChildCount() - 1;
        if (index >= 0) {
            removeViewAt(index);
            if (index == 0)
                return false;
            else {
                // Any view above index 0 comes only from searchChannel, which creates the handler
                // first, so it is non-null here.
                mFavoriteSearchHandler.stopSearch();
                showView(index - 1);
                setTitle(R.string.FAVADDCH_Title);
                mBtAdd.setVisibility(View.VISIBLE);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View vw) {

        if (vw.getId() == R.id.ADDCH_IconLayout) {
            searchChannel(vw);
        }
    }

    private void searchChannel(View vw) {
        // The handler is created once and reused; each search adds its view to the animator again.
        if (mFavoriteSearchHandler == null)
            mFavoriteSearchHandler = new FavoriteSearchHandlerForView(this, mContext, mHub);
        // The add button is hidden while searching, and didSelectBitmap or onBackPressed shows it
        // again.
        mBtAdd.setVisibility(View.GONE);
        setTitle(R.string.FAVSCH_Title);
        addViewToAnimator(mFavoriteSearchHandler.getView());
        showView(mViewAnimator.getChildCount() - 1);

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(vw.getWindowToken(), 0);

        // The editor actions check the name first, and enableDisable enables the icon area only
        // when the name has text.
        mFavoriteSearchHandler.startSearch(mChannelNameTxt.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        enableDisable();
    }

    public void onDestroy() {

        // Releases the search handler and empties the animator; both fields are left null
        // afterwards.
        if (mFavoriteSearchHandler != null) {
            mFavoriteSearchHandler.clearObjects();
            mFavoriteSearchHandler = null;
        }

        if (mViewAnimator != null) {
            mViewAnimator.removeAllViews();
            mViewAnimator = null;
        }
    }

    /**
     * Called when a search picks an icon. It pops the search view, restores the form title and add
     * button, and stores the path and bitmap for onAdd.
     */
    public void didSelectBitmap(Bitmap bitmap, String iconPath) {
        mBtAdd.setVisibility(View.VISIBLE);
        setTitle(R.string.FAVADDCH_Title);
        mIconPath = iconPath;
        mBitmap = bitmap;
        removeViewAt(mViewAnimator.getChildCount() - 1);
        showView(mViewAnimator.getChildCount() - 1);
        // A null bitmap still records iconPath, but the image and focus stay unchanged.
        if (bitmap != null) {
            mChannelImageView.setImageBitmap(bitmap);
            mBtAdd.setFocusable(true);
            mBtAdd.setFocusableInTouchMode(true);
            mBtAdd.requestFocus();

        }

    }

    public boolean onAdd() {
        // With no icon picked, the marker "fav:default" is saved as the image URL.
        if (mIconPath == null)
            mIconPath = "fav:default";

        FavoriteModel addedFav = addFavorite(mChannelNoTxt.getText().toString(), mChannelNameTxt.getText().toString(),
                mIconPath, -1, mBitmap);
        // addFavorite returns null when the hub has no current activity, and then nothing reaches
        // the receiver.
        if (addedFav == null)
            return false;

        Intent mIntent = new Intent();
        mIntent.putExtra("chNo", mChannelNoTxt.getText().toString());
        mIntent.putExtra("chName", mChannelNameTxt.getText().toString());
        mIntent.putExtra("chImageUrl", mIconPath);
        mIntent.putExtra("chImagePath", addedFav.channelImageFile);
        // The key returned by DBManager.insert, so the receiver can refer to the stored row.
        mIntent.putExtra("primaryKey", addedFav.favPK);

        // hide keypad before handing the result over
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(mBtAdd.getWindowToken(), 0);
        // mFavChannelReceiver comes from setReceiver; the method returns false on both paths.
        mFavChannelReceiver.receiveData(mIntent);
        return false;
    }

    public FavoriteModel addFavorite(String channelNo, String channelName, String channelImageURL, int order,
                                     Bitmap channelImage) {
        IHub activeHub = mSession.getActiveHub();
        if (activeHub.getCurrentActivity() == null)
            return null;
        FavoriteModel favModel = new FavoriteModel();
        favModel.hubPK = activeHub.getHubUID();
        favModel.activityID = activeHub.getCurrentActivity().getId();
        favModel.channelNo = channelNo;
        favModel.channelName = channelName;
        favModel.channelImageURL = channelImageURL;

        // The cast requires the current activity's custom object to be a HarmonyActivityModel.
        HarmonyActivityModel activityModel = (HarmonyActivityModel) activeHub.getCurrentActivity().getCustomObject();
        ArrayList<IFavorite> favorites = activityModel.getFavoriteList();

        // A non-positive order means append at the end. onAdd passes -1, so with 4 favorites
        // loaded the order becomes 5. When the list is null, the stored favorites count plus 1 is
        // used instead.
        if (order <= 0)
            order = ((favorites != null) ? favorites.size() : activityModel.getFavoritesCount()) + 1;

        favModel.order = order;
        // The model is returned whatever key insert gives back.
        favModel.favPK = DBManager.insert(favModel);

        return favModel;

    }

    public void setReceiver(ICommandReceiver receiver) {
        // The receiver gets the result Intent built in onAdd.
        mFavChannelReceiver = receiver;
    }

}
