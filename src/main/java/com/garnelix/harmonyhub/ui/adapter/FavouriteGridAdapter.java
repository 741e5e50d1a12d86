/*
 * Adapter that renders a grid of favorites in one of three types and keeps the list in step with
 * drag, drop and delete gestures from the grid. The grid calls back into onStartDrag, onStopDrag
 * and onDrop, and onDrop reorders mFavList and renumbers the order of the moved range. getView
 * requests each icon through an ImageReceiver thread started in the constructor. Results come back
 * through storeBitmap, which caches bitmaps by URL in mFavIcons and updates the view tagged with
 * that URL. notifyGridAdapter(list) must supply the list before the grid asks for a count, and
 * stopImageReceiver ends the receiver loop.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.sdk.imp.util.ImageParams;
import com.garnelix.harmonyhub.sdk.imp.util.ImageReceiver;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.widget.FavouriteGridView;
import com.garnelix.harmonyhub.widget.IDragObserver;
import com.garnelix.harmonyhub.widget.IDropObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class FavouriteGridAdapter extends BaseAdapter implements IDragObserver, IDropObserver,
        ImageReceiver.IStoreImage {
    private ArrayList<IFavorite> mFavList;
    private FavouriteGridView favGridView;
    private Context mContext;
    private Activity mActivity;
    /**
     * Static, so it is shared by every adapter instance; getView sets it once it draws the add
     * placeholder in edit mode, after which dragTo and onDrop refuse the last position.
     */
    public static boolean ADDEDFAV = false;
    private int mFavType;
    private int screenWidth;
    /**
     * While true, storeBitmap still caches icons but does not touch grid views.
     */
    public boolean mIsInAddChannel;
    public ImageReceiver mAsyncImgReceiver;

    /**
     * Maps an image URL to the favorite that requested it, so a downloaded icon without a file
     * name can be saved onto that favorite.
     */
    private HashMap<String, IFavorite> mPathToFavorite = new HashMap<String, IFavorite>();
    /**
     * Keyed by the rewritten URL; a null value records a failed download, so getView shows the
     * default icon and does not request it again.
     */
    private HashMap<String, Bitmap> mFavIcons = new HashMap<String, Bitmap>();

    public static class ViewHolder {
        public ImageView mChannelIcon;
        public TextView mChannelNumber;
        public ImageView mDeleteIcon;
        public TextView mService;
    }

    public FavouriteGridAdapter(FavouriteGridView favGrid, Context context, int favType,
            int parentWidth) {
        mContext = context;
        favGridView = favGrid;
        mFavType = favType;
        screenWidth = parentWidth;
        favGridView.setDragObserver(this);
        favGridView.setDropObserver(this);
        // Started here, so each adapter runs its own receiver until stopImageReceiver is called.
        mAsyncImgReceiver = new ImageReceiver(context);
        mAsyncImgReceiver.start();
    }

    @Override
    public int getCount() {
        // mFavList is set only by notifyGridAdapter(list), so that call must come before the grid
        // first asks for a count.
        return mFavList.size();
    }

    @Override
    public IFavorite getItem(int position) {
        return mFavList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are moved or deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and holder; convertView is not reused, and the holder is
        // stored as the row's tag.
        final ViewHolder holder = new ViewHolder();
        View rowView;
        // favorite types: 0 = normal, 1 = roku, 2 = bookmark
        if (mFavType == 2 && position == mFavList.size() - 1
                && !favGridView.isInEditMode()) {
            // For bookmarks, the last slot outside edit mode is a refresh button and gets no
            // holder or favorite data.
            rowView = LayoutInflater.from(mContext).inflate(R.layout.refreshbutton, null);
        } else {

            if (mFavType == 2) {
                rowView = LayoutInflater.from(mContext).inflate(R.layout.fav_list_item, null);
                holder.mChannelNumber = (TextView) rowView.findViewById(R.id.album);
                holder.mService = (TextView) rowView.findViewById(R.id.service);
            } else {
                rowView = LayoutInflater.from(mContext).inflate(R.layout.control_favorite_items, null);
                View container = rowView.findViewById(R.id.FAV_OutterLayout);
                if (favGridView.isInEditMode()) {
                    container.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }
                holder.mDeleteIcon = (ImageView) rowView.findViewById(R.id.FAV_Icon_Delete);
                holder.mChannelNumber = (TextView) rowView.findViewById(R.id.FAV_ChannelNo);
            }
            if (mFavType == 1) {
                holder.mChannelIcon = (ImageView) rowView.findViewById(R.id.FAV_Icon_roku);
            } else {
                holder.mChannelIcon = (ImageView) rowView.findViewById(R.id.FAV_Icon);
            }
            holder.mChannelIcon.setVisibility(ImageView.VISIBLE);

            rowView.setTag(holder);
        }
        // The negation of the refresh-button test above, so that row skips all favorite binding.
        if (mFavType != 2 || position != mFavList.size() - 1
                || favGridView.isInEditMode()) {
            IFavorite fav = mFavList.get(position);
            // In edit mode for normal favorites, a favorite with a null name is the add
            // placeholder; it gets the add icon and is returned before any icon load or text
            // binding.
            if (favGridView.isInEditMode() && mFavType == 0) {
                if (fav.getName() == null) {
                    setAddFavorite(rowView);
                    ADDEDFAV = true;
                    return rowView;
                }
                holder.mDeleteIcon.setVisibility(View.VISIBLE);
                // The listener checks edit mode again at click time, because the row can still be
                // on screen after edit mode ends.
                holder.mDeleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (favGridView.isInEditMode())
                            onDelete(position);
                    }
                });
            } else {

                // Bookmark holders have no delete icon, so only the other types hide it.
                if (mFavType != 2)
                    holder.mDeleteIcon.setVisibility(View.GONE);
                rowView.setFocusable(false);
            }
            // Keeps the slot of the item being dragged hidden across redraws during a drag.
            if (favGridView.isItemDragging() && favGridView.getStartPosition() == position) {
                rowView.setVisibility(View.INVISIBLE);
            } else {
                rowView.setVisibility(View.VISIBLE);
            }

            String bookMarkIcon = fav.getChannelIconFileName();
            String imgUrl = fav.getChannelUrl();
            int mNewWidth = 74;
            int mNewHeight = 74;
            if (imgUrl != null) {
                // Replaces every semicolon-separated segment that contains maxX or maxY with the
                // fixed 74 size and keeps the other segments in order; for example
                // a;maxX=200;maxY=150 becomes a;maxX=74;maxY=74.
                String[] params2 = imgUrl.split(";");
                StringBuilder imagePath = new StringBuilder();
                for (String str : params2) {
                    if (imagePath.length() > 0)
                        imagePath.append(";");
                    if (str.contains("maxX")) {
                        imagePath.append("maxX=" + mNewWidth);
                    } else if (str.contains("maxY")) {
                        imagePath.append("maxY=" + mNewHeight);
                    } else {
                        imagePath.append(str);
                    }
                }
                imgUrl = imagePath.toString();
            }
            // The cache, the request and the view tag all use this same rewritten URL, so
            // storeBitmap's results line up with the views.
            if (mFavIcons.containsKey(imgUrl)) {
                Bitmap img = mFavIcons.get(imgUrl);
                if (img != null) {
                    holder.mChannelIcon.setImageBitmap(img);
                } else {
                    holder.mChannelIcon.setImageResource(R.drawable.favorite_default);
                }
            } else {
                holder.mChannelIcon.setImageResource(R.drawable.favorite_default);
                // With a stored icon file name, the load goes through a delayed message and
                // carries the position. Otherwise the favorite is recorded in mPathToFavorite so
                // storeBitmap can save the downloaded icon to a file.
                if (bookMarkIcon != null) {
                    // The tag lets storeBitmap find this icon view with findViewWithTag once the
                    // image arrives.
                    holder.mChannelIcon.setTag(imgUrl);
                    Message message = new Message();
                    ImageParams imgparams = new ImageParams(imgUrl, "" + mNewWidth, "" + mNewHeight,
                            bookMarkIcon, FavouriteGridAdapter.this);
                    imgparams.setPosition(position);
                    message.obj = imgparams;
                    mAsyncImgReceiver.sendMessageDelayed(message);
                } else {
                    mPathToFavorite.put(imgUrl, fav);
                    holder.mChannelIcon.setTag(imgUrl);
                    Message message = new Message();
                    ImageParams imgparams = new ImageParams(imgUrl, "" + mNewWidth, "" + mNewHeight,
                            null, FavouriteGridAdapter.this);
                    message.obj = imgparams;
                    mAsyncImgReceiver.sendMessage(message);
                }
            }
            if (mFavType == 2) {
                String bookmarkItem = fav.getName();
                if (bookmarkItem != null) {
                    // Bookmark names hold title and subtitle around the :subtitle: marker; for
                    // example Song:subtitle:Radio shows Song as the title and Radio as the
                    // service.
                    String[] str = bookmarkItem.split(":subtitle:");
                    if (str.length > 0)
                        holder.mChannelNumber.setText(str[0]);
                    if (str.length > 1)
                        holder.mService.setText(str[1]);
                }
            } else if (mFavType == 1) {
                // Type 1 shows the favorite's name and type 0 its channel number.
                holder.mChannelNumber.setText(fav.getName());
            } else {
                holder.mChannelNumber.setText(fav.getChannelNo());
            }
        }
        return rowView;
    }

    /**
     * Assumes the control_favorite_items layout, since it looks up FAV_Icon_Delete and
     * FAV_ChannelNo; getView calls it only for normal favorites.
     */
    public void setAddFavorite(View rowView) {

        // set icon to add
        if (mFavType == 1) {
            ((ImageView) rowView.findViewById(R.id.FAV_Icon_roku))
                    .setImageResource(R.drawable.favorite_add);
        } else {
            ((ImageView) rowView.findViewById(R.id.FAV_Icon))
                    .setImageResource(R.drawable.favorite_add);
        }
        // hide delete button
        ((ImageView) rowView.findViewById(R.id.FAV_Icon_Delete)).setVisibility(View.GONE);
        // set channel name to blank
        ((TextView) rowView.findViewById(R.id.FAV_ChannelNo)).setText("");
        // make this item not focusable
        rowView.setFocusable(false);
    }

    /**
     * Moves the favorite at start to end; -1 or an out-of-range start does nothing, and an end of
     * -1 or past the list puts the favorite back at start. The last position is rejected while the
     * add placeholder exists.
     */
    public void dragTo(int start, int end) {
        if ((end != this.getCount() - 1) || (!ADDEDFAV)) {
            IFavorite id = null;
            boolean isRearrange = false;
            if (start != -1 && start < mFavList.size()) {
                isRearrange = true;
                id = mFavList.remove(start);
            }
            // Trace with items A B C D E, start 1 and end 3: removing B leaves A C D E, and
            // inserting at 3 gives A C D B E.
            if (end != -1 && end <= mFavList.size() && id != null && isRearrange) {
                mFavList.add(end, id);
            } else if (id != null) {
                mFavList.add(start, id);
            }
            if (id != null) {
                // Logged whenever a favorite was removed, including when it went back to start,
                // using the original start and the requested end.
                AnalyticsManager.logReorderEvent("Favorite_" + id.getChannelNo(),
                        "rearraged " + id.getChannelNo() + "_" + id.getName()
                                + " from position " + start + " to position "
                                + end);
            }
        }
    }

    /**
     * Keeps the caller's list itself, so later drags and deletes change that list.
     */
    public void notifyGridAdapter(ArrayList<IFavorite> mFavData) {
        mFavList = mFavData;

        notifyDataSetChanged();

    }

    /**
     * Deletes the favorite through its own delete call, then removes it from the list.
     */
    public void onDelete(int Position) {

        IFavorite id = mFavList.get(Position);
        AnalyticsManager.logDeleteEvent("Favorite_" + id.getChannelNo(),
                "deleted " + id.getChannelNo() + "_" + id.getName() + "from position "
                        + id.getOrder());
        mFavList.get(Position).delete();
        mFavList.remove(Position);
        // A named last entry means no add placeholder is present, so an empty Favorite is appended
        // to restore one.
        if (mFavList.get(mFavList.size() - 1).getName() != null)
            mFavList.add(new Favorite(new FavoriteModel()));

        notifyGridAdapter();
        // Selection returns to the deleted slot, which now holds the next favorite.
        favGridView.setSelection(Position);
    }

    public void notifyGridAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        Log.w("Favorite", "Inside notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    @Override
    public void onDrop(int start, int end) {
        // Repeats dragTo's guard, so a drop on the last slot while the placeholder exists changes
        // nothing and does not even refresh.
        if ((end != this.getCount() - 1) || (!ADDEDFAV)) {
            dragTo(start, end);
            // An end of -1 puts the favorite back at start in dragTo, so no orders change.
            if (end != -1) {
                int s, e;
                // Only the span between the two positions is renumbered, with 1-based orders; a
                // drop from 4 to 1 sets orders 2 through 5 on indices 1 through 4, and items
                // outside keep theirs.
                if (start < end) {
                    s = start;
                    e = end;
                } else {
                    s = end;
                    e = start;
                }
                for (int i = s; i <= e; i++) {
                    if (i < mFavList.size()) {
                        IFavorite m = mFavList.get(i);
                        m.setOrder(i + 1);
                    }
                }
            }
            Logger.info(getClass().getSimpleName(), "onDrop", "From & To : " + start + " " + end);
            notifyGridAdapter();
        }
    }

    @Override
    public void onStartDrag(View item) {
        item.setVisibility(View.INVISIBLE);
        // The background is cleared as well; onStopDrag shows the view again but does not restore
        // the background.
        item.setBackgroundResource(0);
    }

    @Override
    public void onStopDrag(View item) {
        if (item != null) {
            item.setVisibility(View.VISIBLE);
            ImageView iv;
            // Type 1 rows use the roku icon view, matching getView.
            if (mFavType == 1) {
                iv = (ImageView) item.findViewById(R.id.FAV_Icon_roku);
            } else {
                iv = (ImageView) item.findViewById(R.id.FAV_Icon);
            }
            iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets this adapter on the grid again and then refreshes it.
     */
    public void enableVisibility() {
        favGridView.setAdapter(this);
        notifyGridAdapter();
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Called by the image receiver, not on the UI thread; the call is handed to the UI thread,
     * where getView uses the same maps and the grid's views. The view update is posted to
     * mActivity, so setActivity must be called before icons arrive.
     */
    @Override
    public void storeBitmap(final String imgUrl, final String fileName, final Bitmap img, final int pos) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    storeBitmap(imgUrl, fileName, img, pos);
                }
            });
            return;
        }
        try {

            if (imgUrl != null) {

                // store images to cache

                if (img != null) {
                    if (fileName == null) {
                        // Relies on getView having recorded this URL's favorite.
                        IFavorite favModel = mPathToFavorite.get(imgUrl);

                        // Each download without a file name gets a random file name, and the
                        // favorite is saved pointing to that new file.
                        String bookmarkIconUUID = UUID.randomUUID().toString() + ".png";
                        Utils.saveBitmapToFile(img, bookmarkIconUUID);
                        favModel.setChannelIcon(bookmarkIconUUID);
                        favModel.save();
                    }
                    // Once cached, getView uses this bitmap and does not request the URL again.
                    mFavIcons.put(imgUrl, img);
                    if (!mIsInAddChannel && favGridView != null) {
                        // If no view currently carries this tag, only the cache is updated and the
                        // next getView uses it.
                        final ImageView iview = (ImageView) favGridView.findViewWithTag(imgUrl);

                        if (iview != null) {

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        iview.setImageBitmap(img);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                    }
                } else {
                    // A null result is cached too, so getView keeps showing the default icon.
                    mFavIcons.put(imgUrl, null);
                    Log.e("Favorite", "Image BookmarkIcons is null");
                }
            }
        } catch (Exception e) {
            // An exception prints its trace and stops processing; if it comes before the cache
            // put, the icon stays uncached and the next getView requests it again.
            e.printStackTrace();
        }
    }

    public void stopImageReceiver() {
        // Stops the receiver started in the constructor.
        mAsyncImgReceiver.quitLoop();
    }

}
