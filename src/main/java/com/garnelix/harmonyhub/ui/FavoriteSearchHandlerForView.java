/*
 * Runs a channel search screen where the user types a channel name, sees matching channel icons in
 * a grid and picks one. The constructor inflates the layout and wires the search button, clear
 * button and keyboard search action, all of which end in startSearch. startSearch cancels any
 * running search and starts a FavoriteAsyncTask. That task fetches JSON from a URL built from the
 * hub's content service host, turns it into FavoriteChannel entries on the UI thread and calls
 * notifyDataChange, which shows either the grid or an empty stub. FavoriteAdapter loads icons
 * through a background ImageReceiver thread and caches them in a map keyed by icon URL, and a
 * chosen icon's bitmap and URL go to FavoriteAddChannelViewForTab.didSelectBitmap.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.http.HTTPClient;
import com.garnelix.harmonyhub.http.Request;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.util.ImageParams;
import com.garnelix.harmonyhub.sdk.imp.util.ImageReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class FavoriteSearchHandlerForView
{
   /**
    * Template for the station search path; doInBackground appends it to the trimmed service host
    * and replaces {ChannelName} with the typed text.
    */
   private static String STATION_ID_URL = "Country/US/Station;{ChannelName}";
   /**
    * Size suffix for icon URLs; getArray replaces both {Size} placeholders with the task's size
    * string, so "96" gives "maxX=96;maxY=96".
    */
   private static String CHANNEL_IMAGE_URL = "maxX={Size};maxY={Size}";
   private Activity      mActivity;
   /**
    * Shared by the outer class, the adapter and the task. It is null before any result or after a
    * failed or restarted search, and empty when a search found nothing; notifyDataChange picks a
    * different message for each case.
    */
   private ArrayList<FavoriteChannel>  mChannelList;
   /**
    * Created lazily by the first successful onPostExecute and kept across later searches so its
    * image thread is started only once.
    */
   private FavoriteAdapter mFavoriteAdapter;
   FavoriteAddChannelViewForTab mFavoriteAddChannelViewForTab;
   FavoriteAsyncTask mFavoriteSearchtask ;
   private String mChannelName;
   private IHub           mHub;
   private EditText       mEditText;
   private ImageView mSearchButton;
   private ImageView mCrossButton;
   private ViewGroup mEmptyView;
   private GridView       mGridView;
   private ProgressBar    mSearchSpinny;
   private View           mMainView;

   public FavoriteSearchHandlerForView(FavoriteAddChannelViewForTab addFavoriteView, Context context, IHub hub)
   {
      // The context is cast to Activity because it is later used for runOnUiThread and system
      // services; passing a non-Activity context throws ClassCastException here.
      this.mActivity = ((Activity)context);
      this.mHub = hub;
      this.mFavoriteAddChannelViewForTab = addFavoriteView;
      this.mMainView = View.inflate(this.mActivity, R.layout.favorite_search, null);
      ((TextView)this.mMainView.findViewById(R.id.SETTINGS_TITLE_Text)).setText(R.string.FAVSCH_Title);
      this.mMainView.findViewById(R.id.search_header).setVisibility(View.VISIBLE);
      this.mGridView = ((GridView)this.mMainView.findViewById(R.id.grid_favorits));
      this.mEditText = ((EditText)this.mMainView.findViewById(R.id.FAVSCH_ChannelName));
      this.mSearchSpinny = ((ProgressBar)this.mMainView.findViewById(R.id.search_spinny));
      this.mSearchButton = ((ImageView)this.mMainView.findViewById(R.id.FAVSCH_SearchImg));
      this.mSearchButton.setOnClickListener(this.didSelectSearch);
      this.mCrossButton = ((ImageView)this.mMainView.findViewById(R.id.FAVSCH_CrossImg));
      this.mCrossButton.setOnClickListener(this.didCrossClicked);
      // The keyboard's search action takes the same path as the search button: hide the soft
      // keyboard, then search for the current text.
      this.mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
         public boolean onEditorAction(TextView textView,
               int actionId, KeyEvent event)
         {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
               InputMethodManager lImm = (InputMethodManager)FavoriteSearchHandlerForView.this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
               lImm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
               FavoriteSearchHandlerForView.this.startSearch(FavoriteSearchHandlerForView.this.mEditText.getText().toString());
               return true;
            }
            // Returning false for other actions lets the EditText run its default handling.
            return false;
         }
      });
      this.mEditText.addTextChangedListener(new TextWatcher()
      {
         // With an empty field the search button is disabled and the clear cross is hidden, so a
         // search cannot start from the button with no text.
         private void enableSearchButton(boolean enabled)
         {
            FavoriteSearchHandlerForView.this.mSearchButton.setEnabled(enabled);
            FavoriteSearchHandlerForView.this.mSearchButton.setClickable(enabled);
            ImageView lViewBtn = FavoriteSearchHandlerForView.this.mCrossButton;
            int visibilityState;
            if (enabled)
               visibilityState = View.VISIBLE;
            else
               visibilityState = View.INVISIBLE;
            lViewBtn.setVisibility(visibilityState);
         }

         public void afterTextChanged(Editable editable)
         {
            enableSearchButton(editable.length() > 0);
         }

         public void beforeTextChanged(CharSequence text,
               int start, int count, int after)
         {}

         public void onTextChanged(CharSequence text,
               int start, int before, int count)
         {}
      });
   }

   /**
    * Builds one grid cell and stores a ViewHolder in its tag so setContentInRow can reach the
    * ImageView without another findViewById when cells are recycled.
    */
   private View inflateView(Context context)
   {
      View view = View.inflate(context, R.layout.favorite_search_items,
            null);
      ViewHolder holder = new ViewHolder();
      holder.imageView = ((ImageView)view.findViewById(R.id.icon_image));
      view.setTag(holder);
      return view;
   }
 
  View.OnClickListener didSelectSearch = new View.OnClickListener()
   {
      public void onClick(View view)
      {
         InputMethodManager lImm = (InputMethodManager)FavoriteSearchHandlerForView.this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
         lImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
         FavoriteSearchHandlerForView.this.startSearch(FavoriteSearchHandlerForView.this.mEditText.getText().toString());
      }
   };
   
   View.OnClickListener didCrossClicked = new View.OnClickListener()
      {
         public void onClick(View view)
         {
            // Setting empty text fires afterTextChanged, which disables the search button and
            // hides this cross.
            FavoriteSearchHandlerForView.this.mEditText.setText("");
         }
      };
      
     /**
      * Tapping the image in the empty view picks the bundled default icon, passing a null path
      * because no remote URL backs it.
      */
     View.OnClickListener didSelectEmptyViewImage = new View.OnClickListener()
    {
       public void onClick(View view)
       {
          FavoriteSearchHandlerForView.this.mFavoriteAddChannelViewForTab.didSelectBitmap(BitmapFactory.decodeResource(FavoriteSearchHandlerForView.this.mActivity.getResources(), R.drawable.favorite_default),null);
          InputMethodManager lImm = (InputMethodManager)FavoriteSearchHandlerForView.this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
          lImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
       }
    };

   /**
    * Releases search state. The adapter's clearBitmaps stops its image thread and recycles cached
    * bitmaps, and dropping mGridView makes any late storeBitmap callback return without touching
    * views.
    */
   public void clearObjects()
   {
      if (this.mChannelList != null)
      {
         this.mChannelList.clear();
         this.mChannelList = null;
      }
      if (this.mFavoriteAdapter != null)
      {
         this.mFavoriteAdapter.clearBitmaps();
         this.mFavoriteAdapter = null;
      }
      if (this.mGridView != null)
         this.mGridView = null;
   }

   public View getView()
   {
      return this.mMainView;
   }

   public void notifyDataChange()
   {
      TextView infoText = (TextView) this.mMainView.findViewById(R.id.FAVSCH_Info);
      // Null and empty lists both show the empty view instead of the grid.
      if ((this.mChannelList == null) || (this.mChannelList.size() == 0))
      {
         // A ViewStub can be inflated only once, so the inflated view is kept in mEmptyView and
         // later calls only change its visibility.
         if (this.mEmptyView == null)
         {
            this.mEmptyView = ((ViewGroup)((ViewStub)this.mMainView.findViewById(R.id.stub_empty)).inflate());
            ((ImageView)this.mEmptyView.findViewById(R.id.icon_default)).setOnClickListener(this.didSelectEmptyViewImage);
         }
         infoText.setVisibility(View.INVISIBLE);
         ((TextView)this.mMainView.findViewById(R.id.icon_text)).setText(this.mChannelList == null ? R.string.ADDCH_ErrorString_1 : R.string.ADDCH_ErrorString_2);
         this.mEmptyView.setVisibility(View.VISIBLE);
         return;
      }
      infoText.setVisibility(View.VISIBLE);
      // The adapter is attached on the first non-empty result; afterwards only
      // notifyDataSetChanged is needed.
      if (this.mGridView.getAdapter() == null)
         this.mGridView.setAdapter(this.mFavoriteAdapter);
      this.mFavoriteAdapter.notifyDataSetChanged();
   }

   public void startSearch(String channelName)
   {
      // Writing the text back also runs the TextWatcher, so a search started from outside updates
      // the button state too.
      this.mEditText.setText(channelName);
      this.mEditText.setSelection(this.mEditText.getText().length());
      // Same search as before with results still loaded: just refresh
      if ((this.mChannelName != null) && (this.mChannelName.equalsIgnoreCase(channelName)) && (this.mChannelList != null))
      {
         notifyDataChange();
         return;
      }
      // The name is stored before the empty check, so an empty search still replaces the
      // remembered name and the next non-empty search is not treated as a repeat.
      this.mChannelName = channelName;
      if ((channelName == null) || (channelName.length() <= 0))
         return;
      // Cancelling first keeps an older task from delivering results after the new one has cleared
      // the list.
      stopSearch();
      FavoriteSearchHandlerForView lFavoriteSearchHandler = this;
      // FavoriteAsyncTask is an inner class with a private constructor, so it is created through
      // the outer instance with the qualified new syntax.
      FavoriteAsyncTask lFavoriteSearchtask = lFavoriteSearchHandler.new FavoriteAsyncTask();
      this.mFavoriteSearchtask = lFavoriteSearchtask;
      Logger.debug("FavoriteSearchHandler", "startSearch", "size=96");
      // The task gets the channel name and the icon size as strings; the size ends up in each icon
      // URL.
      this.mFavoriteSearchtask.execute(new String[] { channelName, Integer.toString(96) });
   }

   public void stopSearch()
   {
      // cancel(true) may interrupt the background work, and a cancelled AsyncTask does not run
      // onPostExecute, so its results never reach the list.
      if (this.mFavoriteSearchtask != null)
         this.mFavoriteSearchtask.cancel(true);
   }

   public static class ViewHolder
   {
      private ImageView imageView;

      private ViewHolder()
      {
      }
   }
   public class FavoriteChannel
   {
      private String mChannelIconPath;
      private String mChannelName;

      public FavoriteChannel(String channelName, String channelIconPath)
      {
         mChannelName = channelName;
         this.mChannelIconPath = channelIconPath;
      }

      public String getChannelIconPath()
      {
         return mChannelIconPath;
      }

      public String getChannelName()
      {
         return mChannelName;
      }
   }
   /**
    * Each cell's image is cached in mBitmapsHash under its icon URL. A missing key means not yet
    * requested, a null value means requested and pending, and a bitmap means loaded.
    */
   public class FavoriteAdapter extends BaseAdapter implements ImageReceiver.IStoreImage
   {
      private HashMap<String, Bitmap> mBitmapsHash = new HashMap<String, Bitmap>();
      private ImageReceiver mImageReceiver;

      /**
       * Only loaded icons can be chosen; a tap on a cell whose bitmap is still pending does
       * nothing.
       */
      AdapterView.OnItemClickListener didSelectItem = new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view,int position, long id)
       {
         FavoriteChannel lChannelInfo = (FavoriteChannel)mGridView.getItemAtPosition(position);
          Bitmap lBitmap = mBitmapsHash.get(lChannelInfo.getChannelIconPath());
          if (lBitmap !=null)
          {
             mFavoriteAddChannelViewForTab.didSelectBitmap(lBitmap,lChannelInfo.getChannelIconPath());
             InputMethodManager lImm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
             lImm.hideSoftInputFromWindow(mFavoriteAddChannelViewForTab.getWindowToken(), 0);
          } 
       }
    };
      /**
       * Starts a dedicated ImageReceiver thread for this adapter and needs mGridView to be set,
       * since it registers the item click listener on it.
       */
      public FavoriteAdapter()
      {
         this.mImageReceiver = new ImageReceiver(mActivity);
         this.mImageReceiver.setName("Image Receiver Thread");
         this.mImageReceiver.start();
         mGridView.setOnItemClickListener(didSelectItem);
      }

      private void setContentInRow(int position, View view)
      {
         ViewHolder holder = (ViewHolder)view.getTag();
         if (holder == null)
            return;
         String iconPath = getItem(position).getChannelIconPath();
         // The icon URL is the view's tag, so storeBitmap can find the right ImageView by tag; a
         // recycled cell gets its new URL here, so a late bitmap for its old URL no longer matches
         // it.
         holder.imageView.setTag(iconPath);
         Bitmap ref = this.mBitmapsHash.get(iconPath);
         if (ref != null)
         {
            holder.imageView.setImageBitmap(ref);
            return;
         }
         // Request the image once; a null entry marks it as pending
         if (!this.mBitmapsHash.containsKey(iconPath))
         {
            holder.imageView.setTag(iconPath);
            ImageParams imageParams = new ImageParams(
                  iconPath,
                  "" + (int)mActivity.getResources().getDimension(R.dimen.FAV_GridCellSrcImgWidth),
                  "" + (int)mActivity.getResources().getDimension(R.dimen.FAV_GridCellSrcImgHeight),
                  null, this);
            Message message = Message.obtain();
            message.obj = imageParams;
            this.mImageReceiver.sendMessage(message);
            // Marking the URL as pending prevents a second request when the same cell is bound
            // again before the image arrives.
            this.mBitmapsHash.put(iconPath, null);
         }
         // Clears any image left from a recycled cell while the real one is pending.
         holder.imageView.setImageDrawable(null);
      }

      /**
       * Only forgets the cached entries, without recycling bitmaps or stopping the image thread,
       * so the adapter can be reused for the next search.
       */
      public void clearBitmapHash()
      {
         this.mBitmapsHash.clear();
      }

      public void clearBitmaps()
      {
         // Stops the image thread before the cached bitmaps are recycled.
         if (this.mImageReceiver != null)
            this.mImageReceiver.quitLoop();
         if (this.mBitmapsHash == null)
            return;
         Iterator<Bitmap> iterator = this.mBitmapsHash.values().iterator();
         if (iterator == null)
            return;
         while (iterator.hasNext())
         {
            Bitmap ref = iterator.next();
            if (ref != null)
               ref.recycle();
         }
         this.mBitmapsHash.clear();
      }

      public int getCount()
      {
         if ((mChannelList == null) || (mChannelList.size() == 0))
            return 0;
         return mChannelList.size();
      }

      public FavoriteChannel getItem(int position)
      {
         return mChannelList.get(position);
      }

      public long getItemId(int position)
      {
         // Every item reports id 0; callers use the position instead.
         return 0L;
      }

      public View getView(int position, View convertView, ViewGroup parent)
      {
         if (convertView == null)
            convertView = FavoriteSearchHandlerForView.this.inflateView(parent.getContext());
         setContentInRow(position, convertView);
         return convertView;
      }

      public boolean isEnabled(int position)
      {
         FavoriteChannel lChannelInfo = getItem(position);
         // Cells without a loaded bitmap report themselves disabled, which matches the check in
         // didSelectItem.
         if ((lChannelInfo == null) || (this.mBitmapsHash.get(lChannelInfo.getChannelIconPath())== null))
            return false;
         return super.isEnabled(position);
      }

      public void storeBitmap(final String adapterString, final String info,
            final Bitmap bitmap, int code)
      {
         // Image results can arrive on the receiver thread, so map and view updates are posted to
         // the UI thread, where getView also reads the map.
         mActivity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               if (mGridView == null)
                  return;
               if (bitmap == null)
               {
                  // Removing the pending marker after a failed load lets the next bind of that
                  // cell request the image again.
                  mBitmapsHash.remove(adapterString);
                  return;
               }
               ImageView lImageView = (ImageView)mGridView.findViewWithTag(adapterString);
               if (lImageView != null)
                  lImageView.setImageBitmap(bitmap);
               // Caching after the view update means later binds of this URL set the bitmap
               // straight from the map.
               mBitmapsHash.put(adapterString, bitmap);
            }
         });
      }
   }

   public class FavoriteAsyncTask extends AsyncTask<String, Integer, JsonObject>
   {
      String size ;

      private FavoriteAsyncTask()
      {
      }

      /**
       * params[0] is the channel name and params[1] the icon size; the size is kept in a field
       * because getArray runs later on the UI thread and needs it.
       */
      public JsonObject doInBackground(String[] params)
      {
         size = params[1];
         JsonObject favoriteResult = null;
         try
         {
            String favoriteUrl = mHub.getContentInfo("contentServiceHost");
            String str = STATION_ID_URL;
            // The host is cut just before its first "Service" and the station path appended; for a
            // host value such as "h/ContentService/x" this gives
            // "h/ContentCountry/US/Station;{ChannelName}". If "Service" is absent, indexOf returns
            // -1 and substring throws, which the JsonException handler does not catch.
            String contentServiceHost = favoriteUrl.substring(0, favoriteUrl.indexOf("Service"))+ str;
            favoriteUrl=contentServiceHost.replace("{ChannelName}", params[0]);
            
            // Only spaces are encoded, so "a b" becomes "a%20b"; other characters pass through
            // unchanged.
            String line = favoriteUrl.replace(" ", "%20");
            Request favoriteSearchRequest = new Request(line, 0, 0);
            favoriteSearchRequest.addHeader("Logitech-API-Key",
                  "YOUR_API_KEY");
            favoriteSearchRequest.addHeader("Accept-Language", "en-US,en;q=0.8");
            favoriteSearchRequest.setRequestMethod("GET");
            line = HTTPClient.execute(favoriteSearchRequest, false);
            String stationIdResponse = line;
            // A bare array response is wrapped into an object under "channels"
            if ((!stationIdResponse.startsWith("{")) && (!stationIdResponse.endsWith("}")))
               stationIdResponse = "{\"channels\":" + stationIdResponse + "}";
            favoriteResult = new JsonObject(stationIdResponse);
            return favoriteResult;
         }
         catch (JsonException e)
         {
            e.printStackTrace();
         }
         // A JSON parse failure returns null, which onPostExecute shows through the empty view.
         return null;
      }

      public void onPostExecute(JsonObject result)
      {
         try
         {
            // The spinner is hidden and the grid shown before the result is checked, so each
            // completed search ends the loading state.
            showSearchProgress(false);
            if (result == null)
            {
               notifyDataChange();
               return;
            }
            JsonArray channelJsonArray = result.getJsonArray("channels");
            // onPreExecute always sets the list to null, so each search normally starts a fresh
            // list here.
            if (mChannelList==null)
               mChannelList=new ArrayList<FavoriteChannel>();
            mChannelList.addAll(getArray(channelJsonArray));
            if (mFavoriteAdapter==null)
               mFavoriteAdapter = new FavoriteAdapter();
            notifyDataChange();
            return;
         }
         catch (JsonException e)
         {
            e.printStackTrace();
         }
      }

      private ArrayList<FavoriteChannel> getArray(JsonArray channelJsonArray)
      {
         ArrayList<FavoriteChannel> lChannelList = new ArrayList<FavoriteChannel>();
         int lCount = channelJsonArray.length();
         String str = mHub.getContentInfo("contentImageHost");
         // The image host is cut before "maxX" and the size template appended. The {stationId}
         // replacement below only changes something if the kept prefix contains that placeholder.
         String serverUrl = str.substring(0, str.indexOf("maxX")) + CHANNEL_IMAGE_URL;
         for (int i = 0; i < lCount; i++)
         {
            JsonObject lRecord = channelJsonArray.getJsonObject(i);
            String channelId = lRecord.getString("id");
            String channelName = lRecord.getString("shortName");
            String url = serverUrl.replace("{stationId}", channelId).replace("{Size}", size);
            lChannelList.add(new FavoriteChannel(channelName,url));
            
         }
         return lChannelList;
      }

      private void showSearchProgress(boolean show)
      {
         if (show)
         {
            mSearchSpinny.setVisibility(View.VISIBLE);
            if (FavoriteSearchHandlerForView.this.mEmptyView != null)
               FavoriteSearchHandlerForView.this.mEmptyView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            return;
         }
         mSearchSpinny.setVisibility(View.GONE);
         if (FavoriteSearchHandlerForView.this.mEmptyView != null)
            FavoriteSearchHandlerForView.this.mEmptyView.setVisibility(View.GONE);
         mGridView.setVisibility(View.VISIBLE);
      }

      public void onPreExecute()
      {
         super.onPreExecute();
         // Dropping old results and refreshing shows the empty state at once.
         // showSearchProgress(true) then hides it together with the grid, so only the spinner
         // remains visible.
         if (mChannelList != null)
         {
            mChannelList.clear();
            mChannelList = null;
            notifyDataChange();
         }
         if (mFavoriteAdapter != null)
            mFavoriteAdapter.clearBitmapHash();
         showSearchProgress(true);
      }
   }
}
