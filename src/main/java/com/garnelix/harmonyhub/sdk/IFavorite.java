package com.garnelix.harmonyhub.sdk;

import android.graphics.Bitmap;

/**
 * @interface IFavorite
 * @description The interface which contains the set and get functions related to favorites.
 */
public interface IFavorite extends Comparable<IFavorite> {

    /**
     * @return the fav-id of a favorite.
     * @description Returns the fav-id of a favorite.
     */
    String getID();

    /**
     * @return the channel name of a favorite.
     * @description Returns the channel name of a favorite.
     */
    String getName();

    /**
     * @return the channelNo of a favorite.
     * @description Returns the channelNo of a favorite.
     */
    String getChannelNo();

    /******
     * Set the activity ID of a favorite
     * @param activityID activity id
     */
    void setActivityID(String activityID);

    /******
     * Get the activity ID of a favorite
     * @return activity id
     */
    String getActivityID();

    /******
     * Get the channel URL of a favorite
     * @return channel icon URL
     */
    String getChannelUrl();

    /******
     * Get the channel bitmap
     * @return bitmap
     */
    Bitmap getChannelIcon();

    /******
     * Get the channel bitmap path
     * @return path
     */
    String getChannelIconFileName();

    /**
     * @param strUrl
     *         Channel icon URL.
     * @description Sets the channel icon of a favorite.
     */
    void setChannelIcon(String strUrl);

    /******
     * set the order of a favorite
     * @param order
     */
    void setOrder(int order);

    /******
     * Get order of a favorite
     * @return order
     */
    int getOrder();

    /**
     * @description Saves the modified favorite.
     */
    void save();

    /**
     * @description Deletes the favorite
     */
    void delete();

    /**
     * @description Loads the favorite icon.
     */
    void loadChannelIcon();

}
