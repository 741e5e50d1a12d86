/*
 * Custom LinearLayout that inflates a now-playing panel into itself and fills it from metadata
 * objects. init inflates the layout and binds the title, album, artist, service and artwork views;
 * onFinishInflate binds them again when the view comes from XML. updateUI writes metadata fields
 * into those views and loads the artwork through the shared Volley ImageLoader. resetLayout and
 * setCenterAlign restyle the same views for orientation and alignment, and setParent moves the
 * panel between containers. Every method except the constructors depends on initUI having run
 * first.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.Logger;

import logitech.HNetworkImageView;
import logitech.ImageDownloadhelper.ImageDownloadManager;

public class SonosNowPlayingView extends LinearLayout {

    private static final String TAG = SonosNowPlayingView.class.getCanonicalName();
    private Context mContext;
    private HNetworkImageView mNowPlayArt;
    private String mSonosDeviceID = null;
    private TextView mTitle;
    private TextView mAlbum;
    private TextView mArtist;
    private TextView mService;
    public SonosNowPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SonosNowPlayingView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates with this view as the root, so the panel's children become direct content of this
     * layout.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nowplayinginfo, this);
        initUI();
    }

    /**
     * Sets a placeholder drawable both as the default and as the error image, so the artwork slot
     * is never empty while loading or after a failed download.
     */
    private void initUI() {
        mTitle = getRootView().findViewById(R.id.nowplayingtitle);
        mAlbum = getRootView().findViewById(R.id.nowplayingalbum);
        mArtist = getRootView().findViewById(R.id.nowplayingartist);
        mNowPlayArt = getRootView().findViewById(R.id.nowplayingimg);
        mService = getRootView().findViewById(R.id.service);
        mNowPlayArt.setDefaultImageResId(R.drawable.sonos_no_album_art);
        mNowPlayArt.setErrorImageResId(R.drawable.sonos_no_album_art);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    public void onMetaDataChanged(MetaDataHandler aSonosMetaDataHandler) {
    }

    /**
     * A portrait previous orientation selects the larger control-screen sizes, and any other value
     * selects the gesture-screen sizes. getDimension returns a float that is truncated to whole
     * pixels.
     */
    public void resetLayout(int previousOrientation) {
        if (previousOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mNowPlayArt.getLayoutParams().height = (int) getResources().getDimension(R.dimen.Controls_nowplaying_img_dimem);
            mNowPlayArt.getLayoutParams().width = (int) getResources().getDimension(R.dimen.Controls_nowplaying_img_dimem);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Info_font_in_controls));
            mAlbum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Fav_list_fontsize_in_controls));
            mArtist.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Fav_list_fontsize_in_controls));
            mService.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Fav_list_fontsize_in_controls));
        } else {
            mNowPlayArt.getLayoutParams().height = (int) getResources().getDimension(R.dimen.GESTURE_nowplaying_img_dimem);
            mNowPlayArt.getLayoutParams().width = (int) getResources().getDimension(R.dimen.GESTURE_nowplaying_img_dimem);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Info_font));
            mAlbum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Fav_list_fontsize));
            mArtist.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Fav_list_fontsize));
            mService.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Fav_list_fontsize));
        }
        // Only the text views are asked to re-layout after their sizes change.
        mTitle.requestLayout();
        mAlbum.requestLayout();
        mArtist.requestLayout();
        mService.requestLayout();
    }

    public void setCenterAlign() {
        mTitle.setGravity(Gravity.CENTER);
        mAlbum.setGravity(Gravity.CENTER);
        mArtist.setGravity(Gravity.CENTER);
        mService.setGravity(Gravity.CENTER);
    }

    public void setMetaData(MetaData aSonosMetaData) {
        updateUI(aSonosMetaData);
    }

    /**
     * A view that already has a parent cannot be added elsewhere, since addView throws
     * IllegalStateException, so it is detached from its old container first.
     */
    public void setParent(ViewGroup aViewGroup) {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        aViewGroup.addView(this);
    }

    public void setSonosDeviceID(String sonosDeviceId) {
        mSonosDeviceID = sonosDeviceId;
    }

    /**
     * Null metadata leaves every field unchanged. A null title or artist keeps the previous text,
     * while album and service are always overwritten, even with null.
     */
    public void updateUI(MetaData aSonosMetaData) {
        if (aSonosMetaData == null) {
            Logger.debug("SonosNowPlayingView", "updateUI", "Found Different SonosID - No Update");
            return;
        }

        String status = aSonosMetaData.getStatus();
        String window_title = aSonosMetaData.getTitle();

        // Without a status, the title may hold a placeholder token: "ZPSTR_CONNECTING" and
        // "ZPSTR_BUFFERING" become localized strings, and any other title is shown as is. With a
        // status, the title is shown raw.
        if (null == status) {
            if (null != window_title) {
                if (window_title.equals("ZPSTR_CONNECTING"))
                    mTitle.setText(R.string.Sonos_connecting, TextView.BufferType.SPANNABLE);
                else if (window_title.equals("ZPSTR_BUFFERING"))
                    mTitle.setText(R.string.Sonos_buffering, TextView.BufferType.SPANNABLE);
                else
                    mTitle.setText(window_title, TextView.BufferType.SPANNABLE);
            }
        } else {
            if (null != window_title)
                mTitle.setText(window_title, TextView.BufferType.SPANNABLE);
        }

        String artistName = aSonosMetaData.getArtist();
        if (null != artistName)
            mArtist.setText(artistName, TextView.BufferType.SPANNABLE);

        String albumTitle = aSonosMetaData.getAlbum();
        String albumArt = aSonosMetaData.getImageURL();
        // A null or whitespace-only album, for example "  ", is set without a spannable buffer,
        // which clears the line or leaves it blank.
        if (null == albumTitle || albumTitle.trim().length() == 0) {
            mAlbum.setText((albumTitle));
        } else {
            mAlbum.setText((albumTitle), TextView.BufferType.SPANNABLE);
        }

        mService.setText((aSonosMetaData.getService()));

        Logger.debug(TAG, "updateUI", "imageURL :" + albumArt);
        ImageLoader imageLoader = ImageDownloadManager.getInstance().getImageLoader();
        // A null or failing URL shows the placeholder image set in initUI.
        mNowPlayArt.setImageUrl(albumArt, imageLoader);
    }
}
