/*
 * Drives a channel-icon search screen: it inflates the search layout, takes a query from the text
 * field and runs an AsyncTask that fetches matching stations over HTTP, builds an icon URL for
 * each one and shows them in an auto-fitting grid. The task's onPreExecute, doInBackground and
 * onPostExecute share the handler's channel list, adapter and views. notifyDataChange uses the
 * list's state to choose between the grid and a lazily inflated empty view. Tapping a cell whose
 * icon is already disk-cached, or the empty view's default icon, hands a bitmap to the owning
 * activity, so the Activity passed in must be a FavoriteAddChannelActivity.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.http.HTTPClient;
import com.garnelix.harmonyhub.http.Request;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;

import java.util.ArrayList;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HNetworkImageView;
import logitech.ImageDownloadhelper.ImageDownloadManager;

public class FavoriteSearchHandler {

	/**
	 * Per-cell holder stored as the view tag by inflateView, so a recycled cell can reach its
	 * image view without another lookup.
	 */
	public static class ViewHolder {
		private HNetworkImageView imageView;

		private ViewHolder() {
		}
	}

	/**
	 * Reads the outer mChannelList directly, so it reflects whatever the latest task has filled
	 * in; notifyDataChange attaches it to the grid.
	 */
	public class FavoriteAdapter extends BaseAdapter {

		AdapterView.OnItemClickListener didSelectItem = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A click only yields a result when the icon bitmap is already in the disk cache;
				// otherwise nothing is passed to the activity.
				FavoriteAddChannelActivity activity = (FavoriteAddChannelActivity) mActivity;
				FavoriteChannel item = (FavoriteChannel) mGridView.getItemAtPosition(position);
				Bitmap img = getImageFromCache(item.getChannelIconPath());
				if (img != null) {
					activity.didSelectBitmap(img, item.getChannelIconPath());
				}
			}
		};

		/**
		 * Registers the click listener on the grid as it is built, so mGridView must already be
		 * set.
		 */
		public FavoriteAdapter() {
			mGridView.setOnItemClickListener(didSelectItem);
		}

		/**
		 * Views without a ViewHolder tag are left untouched; the image view loads the icon URL
		 * through the shared image loader.
		 */
		private void setContentInRow(int position, View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				return;
			}
			FavoriteChannel channel = this.getItem(position);
			String channelIcon = channel.getChannelIconPath();
			holder.imageView.setImageUrl(channelIcon, ImageDownloadManager.getInstance().getImageLoader());
		}

		/**
		 * A null list, as between onPreExecute and a successful onPostExecute, counts as zero
		 * rows.
		 */
		public int getCount() {
			if (mChannelList == null || mChannelList.size() == 0) {
				return 0;
			}
			return mChannelList.size();
		}

		public FavoriteChannel getItem(int i) {
			return mChannelList.get(i);
		}

		/**
		 * Every row reports id 0, so clicks rely on the position, not the id.
		 */
		public long getItemId(int i) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflateView(parent.getContext());
			}
			setContentInRow(position, convertView);
			return convertView;
		}

		/**
		 * A cell is clickable only once its icon bitmap is in the disk cache, which matches the
		 * condition the click listener checks.
		 */
		@Override
		public boolean isEnabled(int position) {
			FavoriteChannel item = getItem(position);
			boolean enabled = false;
			if (item != null) {
				Bitmap img = getImageFromCache(item.getChannelIconPath());
				if (img != null) {
					enabled = super.isEnabled(position);
				}
			}

			return enabled;
		}
	}

	/**
	 * Takes two string params, the channel name and the icon size, and returns the parsed
	 * response, or null when parsing fails.
	 */
	public class FavoriteAsyncTask extends AsyncTask<String, Integer, JsonObject> {

		/**
		 * Held from doInBackground so getArray can fill {Size} on the UI thread after the task
		 * finishes.
		 */
		String size;

		private FavoriteAsyncTask() {
		}

		@Override
		public JsonObject doInBackground(String... params) {
			JsonObject objectResult = null;
			size = params[1];
			try {
				String url = mHub.getContentInfo("contentServiceHost");
				// The host value must contain "Service". For a value "AServiceB" the prefix is
				// "A"; if "Service" is absent, indexOf gives -1 and substring throws, which this
				// catch does not handle.
				String endPoint = url.substring(0, url.indexOf("Service"));
				StringBuilder stationIDUrl = new StringBuilder();
				stationIDUrl.append(endPoint);
				stationIDUrl.append(STATION_ID_URL);
				// Only spaces are encoded. For "ABC News" the path ends "Station;ABC%20News".
				String urlStringWithchannelName = stationIDUrl.toString().replace("{ChannelName}", params[0]);
				String urlStr = urlStringWithchannelName.replace(" ", "%20");
				Request request = new Request(urlStr, 0, 0);
				request.addHeader("Logitech-API-Key", "YOUR_API_KEY");
				request.addHeader("Accept-Language", "en-US,en;q=0.8");
				request.setRequestMethod("GET");
				String responseStr = HTTPClient.execute(request,false);
				// a bare array response is wrapped into an object under "channels"
				if (!responseStr.startsWith("{") && !responseStr.endsWith("}")) {
					// For example, a body "[...]" becomes {"channels":[...]}, so onPostExecute can
					// always read the "channels" key.
					responseStr = "{\"channels\":" + responseStr + "}";
				}
				objectResult = new JsonObject(responseStr);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			return objectResult;
		}

		@Override
		public void onPostExecute(JsonObject objectResult) {
			try {
				showSearchProgress(false);
				// A failed parse leaves the list null, so notifyDataChange shows the first error
				// string. An empty "channels" array gives an empty, non-null list and the second
				// string.
				if (objectResult == null) {
					notifyDataChange();
					return;
				}
				JsonArray channelsArray = objectResult.getJsonArray("channels");
				if (mChannelList == null) {
					mChannelList = new ArrayList<FavoriteSearchHandler.FavoriteChannel>();
				}
				// onPreExecute set the list to null, so each search starts from a new list instead
				// of adding to the previous results.
				mChannelList.addAll(getArray(channelsArray));
				if (mFavoriteAdapter == null) {
					mFavoriteAdapter = new FavoriteAdapter();
				}
				notifyDataChange();
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds each icon URL from the image host prefix plus CHANNEL_IMAGE_URL, then replaces
		 * {stationId} with the station's "id" and both {Size} tokens with the size param. For size
		 * "96", the URL ends "maxX=96;maxY=96".
		 */
		private ArrayList<FavoriteChannel> getArray(JsonArray channelsArray) {
			ArrayList<FavoriteChannel> list = new ArrayList<FavoriteChannel>();
			int count = channelsArray.length();

			String url = mHub.getContentInfo("contentImageHost");
			// The image host value must contain "maxX"; everything from that point on is dropped
			// and rebuilt from the template.
			String endPoint = url.substring(0, url.indexOf("maxX"));
			StringBuilder channelIconBuilder = new StringBuilder();
			channelIconBuilder.append(endPoint);
			channelIconBuilder.append(CHANNEL_IMAGE_URL);

			for (int i = 0; i < count; i++) {
				JsonObject channelObj = channelsArray.getJsonObject(i);
				String channelId = channelObj.getString("id");
				String channelName = channelObj.getString("shortName");
				String channelIconPath = channelIconBuilder.toString().replace("{stationId}", channelId).replace("{Size}", size);
				list.add(new FavoriteChannel(channelName, channelIconPath));
			}

			return list;
		}

		/**
		 * The empty view is hidden in both states; notifyDataChange shows it again afterwards when
		 * there are no results.
		 */
		private void showSearchProgress(boolean show) {
			if (show) {
				mSearchSpinny.setVisibility(View.VISIBLE);
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.GONE);
				}
				mGridView.setVisibility(View.GONE);
			} else {
				mSearchSpinny.setVisibility(View.GONE);
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.GONE);
				}
				mGridView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// The old results are cleared before the spinner shows; the empty view that
			// notifyDataChange brings up here is hidden again at once by showSearchProgress(true).
			if (mChannelList != null) {
				mChannelList.clear();
				mChannelList = null;
				notifyDataChange();
			}
			showSearchProgress(true);

		}
	}

	/**
	 * Pairs a station's short name with its built icon URL; the URL also serves as the disk-cache
	 * key.
	 */
	public class FavoriteChannel {
		private String mChannelName;
		private String mChannelIconPath;

		public FavoriteChannel(String name, String imgPath) {
			mChannelName = name;
			mChannelIconPath = imgPath;
		}

		public String getChannelIconPath() {
			return mChannelIconPath;
		}

		public String getChannelName() {
			return mChannelName;
		}
	}

	/**
	 * {ChannelName} is replaced with the query in doInBackground.
	 */
	private static String STATION_ID_URL = "Country/US/Station;{ChannelName}";

	/**
	 * Both {Size} tokens are replaced with the same value, so the requested image is square.
	 */
	private static String CHANNEL_IMAGE_URL = "maxX={Size};maxY={Size}";

	private FavoriteAdapter mFavoriteAdapter;

	private ArrayList<FavoriteChannel> mChannelList;

	private Activity mActivity;
	private IHub mHub;
	private View mMainView;
	private GridView mGridView;
	private EditText mEditText;
	private ImageView mSearchButton;
	private String mChannelName;
	private ProgressBar mSearchSpinny;
	private ViewGroup mEmptyView;
	private ImageView mCrossButton;
	private Boolean islaunchedfromtablet;

	/**
	 * The latest search task; stopSearch cancels it before a new one starts.
	 */
	FavoriteAsyncTask mFavoriteSearchtask;

	private int screenWidth;

	View.OnClickListener didSelectSearch = new View.OnClickListener() {
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			startSearch(mEditText.getText().toString());
		}
	};

	View.OnClickListener didCrossClicked = new View.OnClickListener() {
		public void onClick(View view) {
			mEditText.setText("");
		}
	};

	/**
	 * Gives the activity the bundled default bitmap with a null path, since it has no cached URL.
	 */
	View.OnClickListener didSelectEmptyViewImage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FavoriteAddChannelActivity activity = (FavoriteAddChannelActivity) mActivity;
			Bitmap bitMap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.favorite_default);
			activity.didSelectBitmap(bitMap, null);
		}
	};

	public FavoriteSearchHandler(Activity activity, IHub hub) {
		mActivity = activity;
		mHub = hub;

		mMainView = View.inflate(activity, R.layout.favorite_search, null);

		mGridView = (GridView) mMainView.findViewById(R.id.grid_favorits);
		mEditText = (EditText) mMainView.findViewById(R.id.FAVSCH_ChannelName);
		mSearchSpinny = (ProgressBar) mMainView.findViewById(R.id.search_spinny);

		mSearchButton = (ImageView) mMainView.findViewById(R.id.FAVSCH_SearchImg);
		mSearchButton.setOnClickListener(didSelectSearch);

		mCrossButton = (ImageView) mMainView.findViewById(R.id.FAVSCH_CrossImg);
		mCrossButton.setOnClickListener(didCrossClicked);

		islaunchedfromtablet = ((Session) activity.getApplication()).isTablet();

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the shorter side of the display, so the value does not change with orientation.
		screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);

		int horizontalSpacing = activity.getApplication().getResources().getDimensionPixelOffset(R.dimen.FAV_GridCellVerticalSpacing);
		// Column width is the cell width plus the spacing. For example, 100 + 10 gives 110 px
		// columns, and AUTO_FIT fits as many as the grid width allows.
		int columnWidth = activity.getApplication().getResources().getDimensionPixelOffset(R.dimen.FAV_GridCellWidth) + horizontalSpacing;

		mGridView.setColumnWidth(columnWidth);
		mGridView.setNumColumns(GridView.AUTO_FIT);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					startSearch(mEditText.getText().toString());
					return true;
				}
				return false;
			}

		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				enableSearchButton(s.length() > 0);
			}

			private void enableSearchButton(boolean enab) {
				mSearchButton.setEnabled(enab);
				mSearchButton.setClickable(enab);

				// INVISIBLE rather than GONE keeps the cross button's space in the layout, so the
				// field does not shift as text appears.
				mCrossButton.setVisibility(enab ? ImageView.VISIBLE : ImageView.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Reads only the disk cache and never downloads, so a null result means the icon has not been
	 * fetched yet.
	 */
	private Bitmap getImageFromCache(String imgPath) {

		Bitmap img = ImageDownloadManager.getInstance().getImageDiskCache().getBitmapFromDiskCache(imgPath);
		return img;
	}

	private View inflateView(Context context) {
		View resultView = View.inflate(context, R.layout.favorite_search_items, null);
		ViewHolder holder = new ViewHolder();
		holder.imageView = (HNetworkImageView) resultView.findViewById(R.id.icon_image);

		resultView.setTag(holder);
		return resultView;
	}

	/**
	 * The grid reference is nulled here, so call this only once the view is finished with, because
	 * notifyDataChange and the task callbacks use mGridView.
	 */
	public void clearObjects() {
		if (mChannelList != null) {
			mChannelList.clear();
			mChannelList = null;
		}
		if (mFavoriteAdapter != null) {
			mFavoriteAdapter = null;
		}

		if (mGridView != null) {
			mGridView = null;
		}

	}

	public View getView() {
		return mMainView;
	}

	public void notifyDataChange() {
		TextView tvInfo = (TextView) mMainView.findViewById(R.id.FAVSCH_Info);
		if (mChannelList == null || mChannelList.size() == 0) {
			// A ViewStub can be inflated only once, so the inflated group is kept in mEmptyView
			// and reused.
			if (mEmptyView == null) {
				ViewStub emptyViewStub = (ViewStub) mMainView.findViewById(R.id.stub_empty);
				mEmptyView = (ViewGroup) emptyViewStub.inflate();
				ImageView iconImage = (ImageView) mEmptyView.findViewById(R.id.icon_default);
				iconImage.setOnClickListener(didSelectEmptyViewImage);

			}
			tvInfo.setVisibility(TextView.INVISIBLE);
			/*----- Show the Error Message, over empty View Image ---- */
			TextView errorText = (TextView) mMainView.findViewById(R.id.icon_text);
			// A null list means no usable response, which shows the first string; an empty list
			// means no matches, which shows the second.
			errorText.setText(mChannelList == null ? R.string.ADDCH_ErrorString_1 : R.string.ADDCH_ErrorString_2);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			tvInfo.setVisibility(TextView.VISIBLE);
			// notify the data change
			if (mGridView.getAdapter() == null) {
				// The adapter is attached on the first non-empty result; onPostExecute creates it
				// before this call.
				mGridView.setAdapter(mFavoriteAdapter);
			}
			mFavoriteAdapter.notifyDataSetChanged();
		}
	}

	public void startSearch(String queryString) {

		mEditText.setText(queryString);
		mEditText.setSelection(mEditText.getText().length()); // to put cursor at end
		// Repeating a query, ignoring case, only redisplays the existing results without a network
		// request. The list must be non-null, so a failed search is retried.
		if (mChannelName != null && mChannelName.equalsIgnoreCase(queryString) && mChannelList != null) {
			// same query
			notifyDataChange();
			return;
		}
		mChannelName = queryString;
		// An empty query is recorded but starts no task, and the screen is left unchanged.
		if (mChannelName != null && mChannelName.length() > 0) {
			stopSearch();
			mFavoriteSearchtask = new FavoriteAsyncTask();
			Logger.debug(FavoriteSearchHandler.class.getSimpleName(), "startSearch", "size=", null);
			// The size "96" becomes params[1] and fills {Size} in the icon URLs.
			mFavoriteSearchtask.execute(new String[] { mChannelName, Integer.toString(96) });
		}
	}

	/**
	 * Cancels with interrupt; a task that was cancelled in time runs onCancelled instead of
	 * onPostExecute, so its results are not added to the list.
	 */
	public void stopSearch() {
		if (mFavoriteSearchtask != null) {
			mFavoriteSearchtask.cancel(true);
		}
	}

}
