/*
 * Android fragment screen where the user enters a channel number and name, can pick an icon
 * through a search view, and saves the result as a favorite for the hub's current activity. The
 * returned ViewAnimator works as a stack: the entry form is the bottom child, searchChannel pushes
 * the search handler's view on top, and onBack and didSelectBitmap pop it again. Every text change
 * runs enableDisable, which sets the clear buttons, the host activity's title control and whether
 * the icon area can be clicked. onAdd saves through addFavorite and finishes the host activity
 * with an OK or canceled result. The host must be a FavoriteAddChannelActivity, because it is cast
 * to that type.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.FavoriteAddChannelActivity;
import com.garnelix.harmonyhub.ui.FavoriteSearchHandler;

import java.util.ArrayList;

public class AddChannelFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

  /**
   * Entry form layout, kept as the bottom child of the animator.
   */
  private View mView;

  private ViewAnimator mViewAnimator;

  /**
   * Stays null until an icon is chosen; onAdd then uses "fav:default" in its place.
   */
  private String mIconPath;

  private Bitmap mBitmap;

  private ImageView mcrossImageNo;

  private ImageView mcrossImageName;

  IHub mHub;

  EditText mChannelNoTxt;

  private FavoriteSearchHandler mFavoriteSearchHandler;

  private ImageView mChannelImageView;

  EditText mChannelNameTxt;

  ViewGroup mIconView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The animator starts with the form as its only child, so the showView call displays index 0.
    mViewAnimator = new ViewAnimator(getActivity());
    mView = View.inflate(getActivity(), R.layout.favorite_addchannel, null);
    addViewToAnimator(mView);
    showView(mViewAnimator.getChildCount() - 1);

    // The Application object is cast to Session, and the active hub is read from it once here.
    mSession = (Session) getActivity().getApplication();
    mHub = mSession.getActiveHub();

    mChannelImageView = (ImageView) mView.findViewById(R.id.channel_icon);
    mcrossImageNo = (ImageView) mView.findViewById(R.id.FAVSCH_CrossImgNo);
    mcrossImageName = (ImageView) mView.findViewById(R.id.FAVSCH_CrossImgName);
    mIconView = (ViewGroup) mView.findViewById(R.id.ADDCH_IconLayout);
    mChannelNoTxt = (EditText) mView.findViewById(R.id.ADDCH_ChannelNo);
    mChannelNameTxt = (EditText) mView.findViewById(R.id.ADDCH_ChannelName);
    mIconView.setOnClickListener(this);
    // Runs before the listeners are attached, so the clear icons and the icon area match the empty
    // fields from the start.
    this.enableDisable();
    mChannelNoTxt.addTextChangedListener(this);
    mChannelNameTxt.addTextChangedListener(this);

    mChannelNameTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
        // The check reads the name field, so the action key starts a search only when a name has
        // been typed; returning true consumes the action.
        if (mChannelNameTxt.getText().length() > 0) {
          searchChannel(arg0);
        }
        return true;
      }
    });
    mChannelNoTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The number field's action also checks the name, not the number.
        if (mChannelNameTxt.getText().length() > 0) {
          searchChannel(v);
        }
        return true;
      }
    });
    mcrossImageNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mChannelNoTxt.setText("");
      }
    });
    mcrossImageName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mChannelNameTxt.setText("");

      }
    });
    // This is a second watcher on the number field, next to the fragment itself, so enableDisable
    // runs twice for each change to the number.
    mChannelNoTxt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // If first char of s is "." or "-" then set text to empty
        if (start == 0 && before == 0) {
          if (s.length() > 0 && ((s.charAt(0) == '.') || (s.charAt(0) == '-'))) {
            mChannelNoTxt.setText("");
          }
        }
      }

      @Override
      public void afterTextChanged(Editable arg0) {
        AddChannelFragment.this.enableDisable();
      }
    });

    return mViewAnimator;
  }

  private void addViewToAnimator(View view) {
    mViewAnimator.addView(view);
  }

  private void removeViewAt(int i) {
    mViewAnimator.removeViewAt(i);
  }

  private void showView(int index) {
    mViewAnimator.setDisplayedChild(index);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    this.enableDisable();
  }

  /**
   * With an empty name, the title control is invisible and the icon area is disabled. With a name
   * but no number, the title control is still invisible but the icon area is enabled. With both
   * filled, the title control is visible.
   */
  private void enableDisable() {
    if (mChannelNameTxt.getText().length() > 0) {
      mcrossImageName.setVisibility(View.VISIBLE);
    }
    else
    {
      mcrossImageName.setVisibility(View.GONE);
    }
    if (mChannelNoTxt.getText().length() > 0) {
      mcrossImageNo.setVisibility(View.VISIBLE);
    }
    else
    {
      mcrossImageNo.setVisibility(View.GONE);
    }
    if (mChannelNameTxt.getText().length() > 0 && mChannelNoTxt.getText().length() > 0) {
      ((FavoriteAddChannelActivity) getActivity()).enableTitile(View.VISIBLE);
    }
    else if (mChannelNameTxt.getText().length() > 0) {
      ((FavoriteAddChannelActivity) getActivity()).enableTitile(View.INVISIBLE);
    }
    else {
      ((FavoriteAddChannelActivity) getActivity()).enableTitile(View.INVISIBLE);
      mIconView.setEnabled(false);
      mIconView.setClickable(false);
      return;
    }
    mIconView.setEnabled(true);
    mIconView.setClickable(true);
  }

  public void onBack() {
    // Pops the top view. If that was the form at index 0, the activity is canceled; otherwise the
    // search handler must exist, since only searchChannel pushes views.
    int index = mViewAnimator.getChildCount() - 1;
    removeViewAt(index);

    if (index == 0) {
      getActivity().setResult(Activity.RESULT_CANCELED);
      getActivity().finish();

    }
    else {
      mFavoriteSearchHandler.stopSearch();
      index -= 1;
      showView(index);
    }
  }

  /**
   * Pops the search view and shows the form. A null bitmap keeps the current image, but the icon
   * path is still replaced.
   */
  public void didSelectBitmap(Bitmap bitMap, String iconPath) {
    mIconPath = iconPath;
    mBitmap = bitMap;
    removeViewAt(mViewAnimator.getChildCount() - 1);
    showView(mViewAnimator.getChildCount() - 1);
    if (mBitmap != null) {
      mChannelImageView.setImageBitmap(mBitmap);
    }
  }

  /**
   * Always returns true. The result is canceled when addFavorite returned null, or OK with the
   * entered fields, the icon path and the stored key.
   */
  public boolean onAdd() {
    if (mIconPath == null) {
      mIconPath = "fav:default";
    }

    FavoriteModel favoriteModel = addFavorite(mChannelNoTxt.getText().toString(), mChannelNameTxt.getText()
        .toString(), mIconPath, -1, mBitmap);
    if (favoriteModel == null) {
      getActivity().setResult(Activity.RESULT_CANCELED);
    }
    else {
      Intent i = new Intent();
      i.putExtra("chNo", mChannelNoTxt.getText().toString());
      i.putExtra("chName", mChannelNameTxt.getText().toString());
      i.putExtra("chImageUrl", mIconPath);
      i.putExtra("chImagePath", favoriteModel.channelImageFile);
      i.putExtra("primaryKey", favoriteModel.favPK);
      getActivity().setResult(Activity.RESULT_OK, i);
    }
    getActivity().finish();
    return true;
  }

  /**
   * Returns null without inserting when the hub has no current activity. The daily digest flag is
   * set and committed before the model is built.
   */
  public FavoriteModel addFavorite(String channel, String channelName, String channelIconUrl, int favorderNumber,
      Bitmap image) {
    IHub hub = mSession.getActiveHub();
    if (hub.getCurrentActivity() == null) {
      return null;
    }
    mSession.getmDailyDigest().setAppManualFavorite(1);
    mSession.dailyDigestCommit();
    FavoriteModel f = new FavoriteModel();

    f.hubPK = hub.getHubUID();
    f.activityID = hub.getCurrentActivity().getId();
    HarmonyActivityModel model = (HarmonyActivityModel) hub.getCurrentActivity().getCustomObject();
    ArrayList<IFavorite> fav = model.getFavoriteList();
    f.channelNo = channel;
    f.channelName = channelName;
    f.channelImageURL = channelIconUrl;
    // A non-positive order is replaced: for example -1 with a favorite list of 3 gives 4. If the
    // list is null, the model's favorite count plus one is used.
    f.order = favorderNumber <= 0 ? fav != null ? (fav.size() + 1) : ((model.getFavoritesCount() + 1)) : favorderNumber;
    // The key returned by DBManager.insert is stored on the model, so onAdd can return it as
    // "primaryKey".
    f.favPK = DBManager.insert(f);
    return f;
  }

  /**
   * The handler is created once and reused, but each call pushes its view again onto the animator,
   * changes the title, hides the keyboard and searches by the name text.
   */
  private void searchChannel(View v) {
    if (mFavoriteSearchHandler == null) {
      mFavoriteSearchHandler = new FavoriteSearchHandler(getActivity(), mHub);
    }
    addViewToAnimator(mFavoriteSearchHandler.getView());
    ((FavoriteAddChannelActivity) getActivity()).setTitle(R.string.FAVADDCH_Title_Select_Icon);
    showView(mViewAnimator.getChildCount() - 1);
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    mFavoriteSearchHandler.startSearch(mChannelNameTxt.getText().toString());
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // This click is only possible when enableDisable has enabled the icon area, which means a
      // name has been entered.
      case R.id.ADDCH_IconLayout: {
        searchChannel(view);
        break;
      }

    }

  }

}
