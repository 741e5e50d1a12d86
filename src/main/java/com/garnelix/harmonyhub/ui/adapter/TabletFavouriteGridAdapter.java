/*
 * Backs a drag-and-drop favourites grid with a list of IFavorite items, binding each one to a row
 * layout chosen by an integer favourite type. The adapter registers itself as the grid's drag and
 * drop observer. A drop moves the item within the list, renumbers the orders between the two
 * positions and then redraws the grid. The last list position gets special handling: it becomes an
 * add button in type 0 edit mode, or a refresh button for types 2 and 3. A deletion asks the item
 * to delete itself, then keeps an unnamed trailing entry in the list.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.tablet.widget.TabletFavouriteGridView;
import com.garnelix.harmonyhub.widget.IDragObserver;
import com.garnelix.harmonyhub.widget.IDropObserver;

import java.util.List;

import logitech.HNetworkImageView;
import logitech.ImageDownloadhelper.ImageDownloadManager;

/**
 * Implements both observer interfaces, so the grid reports drags and drops straight back to this
 * adapter, which owns the reordering of the list.
 */
public class TabletFavouriteGridAdapter extends BaseAdapter implements IDragObserver, IDropObserver {

    /**
     * Chooses the layout and behaviour. Type 0 gets delete icons and the add button in edit mode,
     * type 1 shows names and uses the alternate icon view, and types 2 and 3 are speaker rows with
     * a refresh button.
     */
    private int mFavType;

    private Context mContext;

    /**
     * Null until notifyGridAdapter(List) is called. The caller's list is held by reference, so
     * reorders and deletes made here change that same list.
     */
    private List<IFavorite> mFavList;

    private TabletFavouriteGridView favGridView;

    /**
     * Holds cached child views, stored as the row's tag. Speaker rows fill only the icon, number
     * and service fields, and other rows only the icon, number and delete icon, so the unused
     * fields stay null.
     */
    public static class ViewHolder {

        public HNetworkImageView mChannelIcon;

        public TextView mChannelNumber;

        public TextView mService;

        /**
         * ImageView to display the delete icon.
         */
        public ImageView mDeleteIcon;

        private ViewHolder() {
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public IFavorite getItem(int position) {

        return mFavList.get(position);
    }

    public void notifyGridAdapter() {

        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list with the given one and redraws.
     */
    public void notifyGridAdapter(List<IFavorite> mList) {

        mFavList = mList;
        notifyDataSetChanged();
    }

    /**
     * The grid receives this adapter only later, through enableVisibility; here the adapter just
     * subscribes to the grid's drag and drop callbacks.
     */
    public TabletFavouriteGridAdapter(TabletFavouriteGridView view, Context context, int favType) {

        mContext = context;
        favGridView = view;
        mFavType = favType;
        view.setDragObserver(this);
        favGridView.setDropObserver(this);

    }

    /**
     * Inflates a speaker row and tags it with a holder that has no delete icon.
     */
    private View initSpeakerView(ViewGroup pParent) {

        View mRow = LayoutInflater.from(mContext).inflate(R.layout.fav_list_item, pParent, false);
        // using view holder pattern
        ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.mChannelNumber = (TextView) mRow.findViewById(R.id.album);
        mViewHolder.mService = (TextView) mRow.findViewById(R.id.service);
        mViewHolder.mChannelIcon = (HNetworkImageView) mRow.findViewById(R.id.FAV_Icon);
        mRow.setTag(mViewHolder);
        return mRow;
    }

    private boolean isLastButton(IFavorite pFavorite) {

        // A favourite with no name is the trailing placeholder entry, not a real favourite.
        return pFavorite.getName() == null;
    }

    private boolean isLastItemRefreshButton(List<IFavorite> pList) {

        // Returns true only for a non-empty list whose last entry has no name; a null or empty
        // list gives false.
        return pList != null && pList.size() != 0 && pList.get(pList.size() - 1).getName() == null;
    }

    public static boolean isSpeakerDevice(int pType) {

        return pType == 2 || pType == 3;
    }

    private void setChannelImage(IFavorite pFavorite, ViewHolder pViewHolder) {

        // call logo from url
        String url = pFavorite.getChannelUrl();

        // Dimension values are in pixels and are truncated to int.
        int width = (int) mContext.getResources().getDimension(R.dimen.FAV_GridCellSrcImgWidth);
        int height = (int) mContext.getResources().getDimension(R.dimen.FAV_GridCellSrcImgHeight);
        String newUrl = url;
        if (url != null) {
            // The URL is split on semicolons, and any token containing maxX or maxY is replaced
            // whole by the cell size. With a 120 by 80 cell, a;maxX=300;maxY=200 becomes
            // a;maxX=120;maxY=80.
            String[] tokens = url.split(";");
            StringBuilder sb = new StringBuilder();
            for (String token : tokens) {
                if (sb.length() > 0) {
                    sb.append(";");
                }
                if (token.contains("maxX")) {
                    token = "maxX=" + width;
                } else if (token.contains("maxY")) {
                    token = "maxY=" + height;
                }
                sb.append(token);
            }
            newUrl = sb.toString();
        }

        // Both fallbacks use the default favourite image for a failed or missing logo.
        pViewHolder.mChannelIcon.setErrorImageResId(R.drawable.favorite_default);
        pViewHolder.mChannelIcon.setDefaultImageResId(R.drawable.favorite_default);
        pViewHolder.mChannelIcon.setImageUrl(newUrl, ImageDownloadManager.getInstance().getImageLoader());
    }

    public void addButton(ViewHolder pViewHolder, View pRow) {

        // Turns the row into the add button: the add image becomes the default, the URL is
        // cleared, the delete icon is hidden and the text is emptied. The row's holder must have a
        // delete icon, which only the non-speaker layout provides.
        pViewHolder.mChannelIcon.setDefaultImageResId(R.drawable.favorite_add);
        ImageLoader mImageLoader = ImageDownloadManager.getInstance().getImageLoader();
        pViewHolder.mChannelIcon.setImageUrl(null, mImageLoader);
        pViewHolder.mChannelIcon.setVisibility(View.VISIBLE);
        pViewHolder.mDeleteIcon.setVisibility(View.GONE);
        pViewHolder.mChannelNumber.setText("");
        pRow.setFocusable(false);
    }

    public void dragTo(int pFrom, int pTo) {

        // getCount gives -1 when no list is set. The last index holds the trailing entry and is
        // never a target, so with five items a move to index 4 is ignored.
        int size = getCount();
        /* take a count as Add Button included in list */
        if (size != -1 && pTo == (size - 1))
            return;
        if (pTo >= size || pTo < 0) {
            return;
        }

        boolean isItemRemoved = false;
        IFavorite favorite = null;
        // The item is removed first. pTo is then checked against the shortened size, which still
        // permits the last real slot.
        if ((pFrom != -1) && (pFrom < mFavList.size())) {
            favorite = mFavList.remove(pFrom);
            isItemRemoved = true;
        }

        if ((pTo != -1) && (pTo <= mFavList.size()) && favorite != null && isItemRemoved) {
            /*
             * Add only if item is deleted from sourece position.
             */
            mFavList.add(pTo, favorite);
        }

        // Nothing is redrawn here; onDrop renumbers the orders and refreshes afterwards.
        if (favorite != null) {
            AnalyticsManager.logReorderEvent("Favorite_" + favorite.getChannelNo(), "rearraged "
                    + favorite.getChannelNo() + "_" + favorite.getName() + " from position " +
                            pFrom
                            + " to position " + pTo);
        }
    }

    public void enableVisibility() {

        favGridView.setAdapter(this);
        notifyGridAdapter();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {

        // A count of -1 signals that no list has been set yet, and callers check for it before
        // using the size.
        if (mFavList != null) {
            return mFavList.size();
        } else {
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int pPosition) {

        // Ids are positions, so an item's id changes whenever it moves.
        return pPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View mRow = convertView;
        // For speaker types outside edit mode, the last position always gets a freshly inflated
        // refresh row. That row carries no holder tag, so the speaker branch below re-inflates
        // whenever it receives such a row as convertView.
        if (isSpeakerDevice(mFavType) && position == mFavList.size() - 1 &&
                !favGridView.isInEditMode()) {
            mRow = LayoutInflater.from(mContext).inflate(R.layout.refreshbutton, parent, false);
            return mRow;
        }

        // A recycled row is reused as it is; a new one is built only when none is supplied.
        if (isSpeakerDevice(mFavType) && mRow == null) {
            mRow = initSpeakerView(parent);
        } else if (!isSpeakerDevice(mFavType) && mRow == null) {
            mRow = LayoutInflater.from(mContext).inflate(R.layout.control_favorite_items, parent,
                    false);
            // using view holder pattern
            ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.mDeleteIcon = (ImageView) mRow.findViewById(R.id.FAV_Icon_Delete);
            mViewHolder.mChannelNumber = (TextView) mRow.findViewById(R.id.FAV_ChannelNo);
            /*
             * Hub Req , channel image FROM Hub.
             */
            mViewHolder.mChannelIcon = (HNetworkImageView) mRow
                    .findViewById(mFavType == 1 ? R.id.FAV_Icon_roku
                            : R.id.FAV_Icon);
            mViewHolder.mChannelIcon.setVisibility(View.VISIBLE);
            mRow.setTag(mViewHolder);
        }
        ViewHolder mViewHolder = (ViewHolder) mRow.getTag();
        IFavorite channel = mFavList.get(position);
        // Delete icons appear in edit mode only for type 0.
        if (favGridView.isInEditMode() && mFavType == 0) {
            /*
             * Edit mode delete buttons are available only for type 0.
             */
            mViewHolder.mDeleteIcon.setVisibility(View.VISIBLE);
            // The listener keeps the position from this bind. A tap is ignored if edit mode has
            // ended before it arrives.
            mViewHolder.mDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!favGridView.isInEditMode()) {
                        /* safe guard for edit mode leave issue */
                        return;
                    }
                    onDelete(position);
                }
            });
        } else {
            // Speaker holders have no delete icon, so only other types hide it.
            if (!isSpeakerDevice(mFavType)) {
                mViewHolder.mDeleteIcon.setVisibility(View.GONE);
            }
            mRow.setFocusable(false);
        }

        if (isSpeakerDevice(mFavType)) {
            if (mViewHolder == null || mViewHolder.mChannelNumber == null) {
                mRow = initSpeakerView(parent);
                mViewHolder = (ViewHolder) mRow.getTag();
            }
            if (channel.getName() != null) {
                // Speaker names carry a title and a service joined by :subtitle:, so
                // Jazz:subtitle:Radio shows Jazz with Radio as its service.
                String[] channelInfo = channel.getName().split(":subtitle:");
                if (channelInfo.length > 0)
                    mViewHolder.mChannelNumber.setText(channelInfo[0]);
                if (channelInfo.length > 1)
                    mViewHolder.mService.setText(channelInfo[1]);
            }
        } else {
            // Type 1 shows the favourite's name; every other non-speaker type shows its channel
            // number.
            mViewHolder.mChannelNumber.setText(mFavType == 1 ?
                            channel.getName()
                    : channel.getChannelNo());
        }
        // In type 0 edit mode, the unnamed entry is drawn as the add button instead of a logo.
        if (favGridView.isInEditMode() && mFavType == 0 && isLastButton(channel)) {
            addButton(mViewHolder, mRow);
        } else {
            setChannelImage(channel, mViewHolder);
        }

        // While a drag is in progress, the source cell stays hidden even when the grid rebinds it.
        if (favGridView.isItemDragging() && favGridView.getStartPosition() == position) {
            mRow.setVisibility(View.INVISIBLE);
        } else {
            mRow.setVisibility(View.VISIBLE);
        }
        return mRow;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {

        // Every refresh is logged at warning level before observers are notified.
        Log.w("Favorite", "Inside notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    public void onDelete(int pPosition) {

        // Logs the deletion, asks the favourite to delete itself, then drops it from the list.
        IFavorite mDeletedFav = mFavList.get(pPosition);
        AnalyticsManager.logDeleteEvent("Favorite_" + mDeletedFav.getChannelNo(), "deleted "
                + mDeletedFav.getChannelNo() + "_" + mDeletedFav.getName() + "from position "
                + mDeletedFav.getOrder());
        mFavList.get(pPosition).delete();
        mFavList.remove(pPosition);
        // If the list no longer ends with an unnamed entry, a Favorite built from a new
        // FavoriteModel is appended, so a trailing entry remains.
        if (!isLastItemRefreshButton(mFavList)) {
            mFavList.add(new Favorite(new FavoriteModel()));
        }

        notifyGridAdapter();

        // keep the selection at the position of the deleted item
        favGridView.setSelection(pPosition);

    }

    /*
     * (non-Javadoc)
     * @see com.garnelix.harmonyhub.widget.IDropObserver#onDrop(int, int)
     */
    @Override
    public void onDrop(int pFrom, int pTo) {

        int size = getCount();
        // A drop on the index one past the end is ignored.
        if (size != -1 && pTo == size) {
            /*
             * @Issue Add Buttion index included for list.
             */
            return;
        }

        dragTo(pFrom, pTo);
        // renumber the order of all items between the two positions
        if (pTo != -1) {
            // The bounds are swapped so the loop always runs from the lower to the higher index.
            // Orders are one-based: a move from 1 to 3 gives items 1, 2 and 3 the orders 2, 3 and
            // 4.
            int to = pTo;
            int from = pFrom;
            if (pFrom < pTo) {
                to = pFrom;
                from = pTo;
            }
            for (int i = to; i <= from; i++) {
                if (i < mFavList.size()) {
                    mFavList.get(i).setOrder(i + 1);
                }
            }
        }
        Logger.info(this.getClass().getSimpleName(), "onDrop", "From & To : " + pFrom + " " + pTo);
        notifyGridAdapter();
    }

    @Override
    public void onStartDrag(View mItemView) {

        // Hides the picked-up cell and clears its background while it is dragged.
        mItemView.setVisibility(View.INVISIBLE);
        mItemView.setBackgroundResource(0);

    }

    @Override
    public void onStopDrag(View item) {

        // A null item leaves nothing to restore.
        if (item == null) {
            return;
        }

        item.setVisibility(View.VISIBLE);
        // Shows the icon view for this type again; a row without that id is left as it is.
        ImageView mImageView = (ImageView) item.findViewById(mFavType ==
                1 ? R.id.FAV_Icon_roku
                : R.id.FAV_Icon);
        if (mImageView != null) {
            mImageView.setVisibility(View.VISIBLE);
        }

    }
}
