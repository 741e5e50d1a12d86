/*
 * Builds a hub's favorite channel list, stores it in the local database and returns it as
 * IFavorite objects. startRequest picks a path by mFavType. Type 0 goes through
 * fetchDefaultFavorites, which reads the user's preferred stations, the device lineup and a
 * provider channel list over HTTP, merges and sorts them, then replaces the activity's rows. Types
 * 1 to 3 go through fetchIPFavorites, which takes the favorites the hub holds for an IP device.
 * Both paths finish in fetchFavoritesFromDb, which callers can also use alone to read stored rows.
 * getUserStations must run before getDeviceFavList because it sets mFavServiceID, which the later
 * steps read.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.text.TextUtils;
import android.util.Log;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.FavChannelModel;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.http.HTTPClient;
import com.garnelix.harmonyhub.http.Request;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.sdk.imp.util.FavChannelComparator;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import json.JsonArray;
import json.JsonObject;

public class FavoriteRequest {
    private IHub mHub = null;
    private boolean isDeviceMode = false;
    private String deviceId = null;
    /**
     * 0 selects the activity channel path and 1, 2 or 3 the IP device path; any other value makes
     * startRequest and fetchFavoritesFromDb throw IllegalStateException.
     */
    private int mFavType = 0;
    /**
     * Used instead of deviceId as the device key of stored rows whenever it is non-empty; see
     * getContentProfileKey.
     */
    private String mContentProfileKey = null;

    /**
     * Set only as a side effect of getUserStations, to the first key of the user's preference for
     * the activity, and null until then; transient fields are skipped by Java serialization.
     */
    private transient String mFavServiceID = null;
    private transient IConfigManager mConfigManager = null;
    private transient IHarmonyActivity mCurrentActivity = null;
    private String activityId = null;
    private String hubUID = null;
    /**
     * Only held for callers through setFavList and getFavList; the fetch methods return their
     * lists rather than storing them here.
     */
    private List<IFavorite> mFavList = null;

    /**
     * Throws IllegalArgumentException for a null hub or a hub without a config manager. In
     * activity mode a current activity wins over the activityId argument, and deviceId comes from
     * its favorite capability detail, staying null when it has none; the argument is used only
     * when no activity is current. In device mode only the deviceId argument is kept and
     * activityId stays null.
     */
    public FavoriteRequest(IHub hub, int favType, boolean isDeviceMode, String deviceId, String activityId) {
        if (hub == null) {
            throw new IllegalArgumentException("hub should not be null");
        }

        this.mHub = hub;
        mConfigManager = hub.getConfigManager();
        if (mConfigManager == null) {
            throw new IllegalArgumentException("ConfigManager activity should not be null");
        }

        mCurrentActivity = hub.getCurrentActivity();

        if (!isDeviceMode) {

            if (mCurrentActivity != null) {
                this.activityId = mCurrentActivity.getId();
                if (mCurrentActivity.hasCapability("capability_favorite")) {
                    this.deviceId = mCurrentActivity.getCapabilityDetails("capability_favorite");
                }
            } else {
                this.activityId = activityId;
            }
        } else {
            this.deviceId = deviceId;
        }


        // The lookup uses the deviceId argument as passed rather than the field set above; when a
        // device is found, its content profile key takes over as the row key.
        IHEDevice heDevice = mConfigManager.getHEDeviceFromId(deviceId);
        if (heDevice != null) {
            mContentProfileKey = heDevice.getContentProfileKey();
        }

        hubUID = hub.getHubUID();

        this.isDeviceMode = isDeviceMode;
        this.mFavType = favType;
        Log.d("FavoriteRequest", "ContentProfileKey----" + getContentProfileKey());
    }

    /**
     * Takes every value as given without consulting the current activity, so mCurrentActivity
     * stays null and fetchDefaultFavorites returns null for objects built here.
     */
    public FavoriteRequest(IHub hub, int favType, boolean isDeviceMode1, String deviceId, String activityId, String contentProfileKey) {
        if (hub == null) {
            throw new IllegalArgumentException("hub should not be null");
        }
        this.mHub = hub;
        hubUID = mHub.getHubUID();
        mConfigManager = hub.getConfigManager();
        if (mConfigManager == null) {
            throw new IllegalArgumentException("ConfigManager activity should not be null");
        }
        this.mFavType = favType;
        this.isDeviceMode = isDeviceMode1;
        this.deviceId = deviceId;
        this.activityId = activityId;
        mContentProfileKey = contentProfileKey;
        Log.d("FavoriteRequest", "ContentProfileKey----" + getContentProfileKey());


    }

    /**
     * Needs no hub: mHub, mConfigManager and mCurrentActivity stay null and isDeviceMode is false.
     * fetchFavoritesFromDb needs only hubUID, activityId, mFavType and the key, so reading stored
     * rows works, while fetchDefaultFavorites returns null for lack of a current activity.
     */
    public FavoriteRequest(String deviceId, int favType, String hubId, String activityId) {
        if (deviceId == null || hubId == null) {
            throw new IllegalArgumentException("deviceId/hubUID  should not be null");
        }

        this.deviceId = deviceId;
        this.hubUID = hubId;
        this.activityId = activityId;
        this.mFavType = favType;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // Example: O'Brien becomes O''Brien; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Checks for rows of this hub and activity, and when any exist it deletes that activity's
     * favorite rows of the hub.
     */
    private void deleteOldFavData(String hubId, String activityId) {
        // The count builds its condition as literal text, so both values go through
        // escapeSqlValue; the delete below binds them as arguments instead.
        String hubActivityQuery = "hubPK = '" + escapeSqlValue(hubId) + "' AND activityID= '"
                + escapeSqlValue(activityId) + "'";
        long rowCount = DBManager.getRowCount(FavoriteModel.TABLE_NAME, hubActivityQuery);
        if (rowCount > 0) {
            String hubQuery = "hubPK = ? AND activityID = ?";

            DBManager.delete(FavoriteModel.TABLE_NAME, hubQuery, new String[]{hubId, activityId});
        }
    }

    /**
     * Returns null whenever a needed piece is missing: no current activity or hub, any of the five
     * content-info entries absent, or a failed station, lineup or provider lookup.
     */
    private List<IFavorite> fetchDefaultFavorites() throws UnsupportedEncodingException {
        Logger.debug("FavoriteRequest", "fetchDefaultFavorites", "in", null);
        List<FavChannelModel> mDefaultFavList = new ArrayList<FavChannelModel>();


        List favChannelModels = null;

        if (mCurrentActivity == null || (mHub == null)) {
            return null;
        } else {

            // An activity whose tuning default flag is false skips the network entirely and just
            // returns the stored rows.
            if (!((HarmonyActivity) mCurrentActivity).isTuningDefalut()) {

                return fetchFavoritesFromDb();
            } else {

                String activityFavEndPoint = mCurrentActivity.getCapabilityDetails("capability_favorite");
                String userDataEndPoint = mHub.getContentInfo("householdUserProfileUri");
                String userHost = mHub.getContentInfo("contentUserHost");
                String serviceHost = mHub.getContentInfo("contentServiceHost");
                String stationImageHost = mHub.getContentInfo("contentImageHost");
                if ((activityFavEndPoint == null)
                        || (userDataEndPoint == null) || (userHost == null)
                        || (serviceHost == null) || (stationImageHost == null)) {
                    return null;
                }

                // Also sets mFavServiceID, which getDeviceFavList and the provider step below
                // read, so this call has to come first.
                List<String> userStationsList = getUserStations(activityFavEndPoint,
                        userHost, userDataEndPoint);
                if (userStationsList == null) {
                    return null;
                }
                // Copy taken before the removals below, so the sort later sees the user's full
                // station order.
                ArrayList<String> filteredUserStations = new ArrayList<String>(userStationsList);
                int favoriteStationsSize = userStationsList.size();
                // With an empty station list nothing is fetched or replaced, but the hub favorite
                // record is still written and the existing rows are returned.
                if (favoriteStationsSize > 0) {

                    favChannelModels = getDeviceFavList(activityFavEndPoint, mDefaultFavList);
                    if (favChannelModels == null) {
                        return null;
                    }
                    // Stations that the lineup already describes fully (number, name and image)
                    // are dropped from userStationsList, so the provider step only adds or
                    // completes the rest. Example: user stations A, B and C, with the lineup
                    // giving A all three fields, leaves only B and C to match against provider
                    // channels.
                    Iterator<FavChannelModel> iter = favChannelModels.iterator();
                    while (iter.hasNext()) {
                        FavChannelModel favChannelModel = iter.next();
                        if (favChannelModel.getIsFav_NewChannel()) {
                            if (userStationsList.contains(favChannelModel.getStationID())) {
                                userStationsList.remove(favChannelModel.getStationID());

                            }
                        }
                    }
                    String endPoint = serviceHost;
                    // Provider channels are fetched only when the service id is not a
                    // brace-enclosed placeholder and the activity type is WatchTV or WatchGTV;
                    // otherwise the lineup list is used alone.
                    if (!(mFavServiceID.startsWith("{") && mFavServiceID.endsWith("}"))) {
                        if ((IHarmonyActivity.ActivityType.WatchTV.equals(mCurrentActivity.getType()))
                                || (IHarmonyActivity.ActivityType.WatchGTV.equals(mCurrentActivity.getType()))) {
                            endPoint = serviceHost.replace("{providerId}", mFavServiceID);
                            favChannelModels = getServiceProviderList(endPoint, userStationsList,
                                    favChannelModels);
                        }
                    }
                    if (favChannelModels == null) {
                        return null;
                    }
                    String stationImageHostEndPoint = mHub.getContentInfo("contentImageHost");
                    // Channels added by the provider step, and lineup entries without an image,
                    // get the image host with {stationId} replaced by their station id.
                    iter = favChannelModels.iterator();
                    while (iter.hasNext()) {
                        FavChannelModel favChannelModel = iter.next();
                        if (favChannelModel.getChannelImageURL() == null) {
                            String channelImageURL = stationImageHostEndPoint.replace("{stationId}",
                                    favChannelModel.getStationID());
                            favChannelModel.setChannelImageURL(channelImageURL);
                        }
                    }

                    // The comparator gets the full user station list copied above, not the reduced
                    // one.
                    FavChannelComparator c = new FavChannelComparator();
                    c.setFavoriteStations(filteredUserStations);
                    Collections.sort(favChannelModels, c);

                    // Old rows and icons are cleared only after the new list is complete, so any
                    // earlier null return leaves the previous favorites stored.
                    deleteOldFavData(hubUID, activityId);


                    Utils.deleteAllFavIcons(mFavType, activityId, hubUID, getContentProfileKey());

                    // With no activity id nothing is inserted, so the activity's favorites end up
                    // empty after the deletes. Order values run 0, 1, 2 and so on in sorted order.
                    if (activityId != null) {
                        int order = 0;

                        for (FavChannelModel favModel1 : (List<FavChannelModel>) favChannelModels) {
                            FavoriteModel favModel = getFavoriteModel(favModel1, activityId,
                                    getContentProfileKey(), hubUID, order++);
                            DBManager.insert(favModel);
                        }
                    }
                }
                DBManager.insertToHubFavorite(hubUID, activityId, mFavServiceID, getContentProfileKey());
                return fetchFavoritesFromDb();
            }
        }
    }

    /**
     * Fetches IP device favorites from the hub, stores them with no activity id and keyed by
     * content profile key, then reads them back. Existing rows for this device are deleted
     * first.
     */
    private List<IFavorite> fetchIPFavorites(String deviceId) {
        Logger.debug("FavoriteRequest", "fetchIPFavorites", "in", null);
        List mDefaultFavList = new ArrayList<>();
        // The deviceId argument serves as the device id for the hub favorites lookup.
        JsonObject favoritesRoot = getFavoriteJSONObject(deviceId);
        FavoriteParser favoriteParser = new FavoriteParser(mHub.getContentInfo("contentImageHost"), mHub.getConnectionType(), mFavType);
        List<FavChannelModel> favChannels = favoriteParser.getFavList(favoritesRoot);
        // A null parse result returns before the delete, so the stored rows stay in place.
        if (favChannels == null) {
            return null;
        }
        // The deviceId column holds the content profile key (see getFavoriteModel), so this
        // removes every row of this device on the hub, whatever its activity.
        DBManager.delete(FavoriteModel.TABLE_NAME, "hubPK = ? AND deviceId = ?",
                new String[]{hubUID, getContentProfileKey()});
        int order = 0;
        for (FavChannelModel favChannel : favChannels) {

            FavoriteModel model = getFavoriteModel(favChannel, null, getContentProfileKey(), hubUID, order++);
            DBManager.insert(model);
        }

        // On this path mFavServiceID holds whatever an earlier getUserStations call left, or null.
        DBManager.insertToHubFavorite(hubUID, null, mFavServiceID, getContentProfileKey());
        return fetchFavoritesFromDb();
    }

    /**
     * Sends a GET through HTTPClient with the API key and language headers and parses the body as
     * a JSON object; an empty or null response gives null.
     */
    private JsonObject getDataFromURL(String url) {
        Logger.debug("FavoriteRequest", "getDataFromURL", "in", null);

        Request request = new Request(url, 0, 0);

        request.addHeader("Logitech-API-Key", "YOUR_API_KEY");
        request.addHeader("Accept-Language", "en-US,en;q=0.8");

        request.setRequestMethod("GET");
        String responseStr = HTTPClient.execute(request, false);

        if (TextUtils.isEmpty(responseStr)) {
            return null;
        }

        JsonObject enttity = new JsonObject(responseStr);
        return enttity;

    }

    /**
     * Loads the device's channel lineup for mFavServiceID and appends one model per dial position
     * to mDefaultFavList. Returns null when the service or response is absent. A null device
     * throws.
     */
    private List<FavChannelModel> getDeviceFavList(String activityFavEndPoint, List<FavChannelModel> mDefaultFavList)
            throws UnsupportedEncodingException {
        Logger.debug("FavoriteRequest", "getDeviceFavList", "in", null);

        // The favorite capability detail serves as the device id here.
        IHEDevice heDevice = mConfigManager.getHEDeviceFromId(activityFavEndPoint);

        String deviceProfileUri = heDevice.getDeviceProfileUri();
        String defaultLineUp = mHub.getContentInfo("contentDeviceHost");
        // The device profile URI is URL-encoded into the {deviceProfileUri} slot of the device
        // host template.
        defaultLineUp = defaultLineUp.replace("{deviceProfileUri}", URLEncoder.encode(deviceProfileUri, "UTF-8"));

        JsonObject deviceDataJson = getDataFromURL(defaultLineUp);
        if (deviceDataJson == null) {
            return null;
        }
        JsonObject servicesJson = deviceDataJson.getJsonObject("services");

        String serviceID = null;
        if (mFavServiceID == null) {
            return null;
        }

        // Only reached when an exact key exists; the loop then takes the first key that matches
        // ignoring case.
        if (servicesJson.has(mFavServiceID)) {
            for (Iterator<String> iterator = servicesJson.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (mFavServiceID.equalsIgnoreCase(key)) {
                    serviceID = key;
                    break;
                }
            }
        } else {
            return null;
        }
        if (serviceID == null) {
            return null;
        }
        JsonObject serviceId = servicesJson.optJsonObject(serviceID);
        JsonArray dialPositions = serviceId.getJsonArray("dialPositions");

        int numberOFChannels = dialPositions.length();
        for (int i = 0; i < numberOFChannels; i++) {
            String channelNo = null, channelName, channelImageURL, stationID;
            int channelNoExists = 0, channelNameExists = 0, channelImageExists = 0;
            stationID = dialPositions.getJsonObject(i).getString("station");
            if (dialPositions.getJsonObject(i).has("number")) {
                channelNo = dialPositions.getJsonObject(i).getString("number");
                channelNoExists = 1;
            }
            channelName = null;
            if (dialPositions.getJsonObject(i).has("name")) {
                channelName = dialPositions.getJsonObject(i).getString("name");
                channelNameExists = 1;
            }
            channelImageURL = null;
            if (dialPositions.getJsonObject(i).has("image")) {
                String imageFile = dialPositions.getJsonObject(i).getString("image");
                String channelImageHost = mHub.getContentInfo("contentImageHost");
                // Example: a host ending in station/{stationId}/image with image value x.png
                // becomes a host ending in image/x.png.
                channelImageURL = channelImageHost.replace("station/{stationId}/image",
                        "image/".concat(imageFile));
                channelImageExists = 1;
            }
            FavChannelModel favChannelModel = new FavChannelModel(stationID, channelNo,
                    channelName, channelImageURL);
            // Only a dial position with number, name and image all present is flagged, and
            // fetchDefaultFavorites drops such stations from the provider lookup.
            if ((channelNoExists != 0) && (channelNameExists != 0) && (channelImageExists != 0)) {
                favChannelModel.setIsFav_NewChannel(true);
            }
            mDefaultFavList.add(favChannelModel);
        }
        return mDefaultFavList;
    }

    private JsonObject getFavoriteJSONObject(String activityFavEndPoint) {
        Logger.debug("FavoriteRequest", "getFavoriteJSONObject", "in", null);
        JsonObject results = null;
        String household = mHub.getContentInfo("householdUserProfileUri");
        // The device must be found here, because its profile URI is read straight from the lookup
        // result.
        String deviceProfileUri = mConfigManager.getHEDeviceFromId(activityFavEndPoint).getDeviceProfileUri();
        HashMap ipDeviceFav = mHub.getIPDeviceFavorites();

        if (ipDeviceFav != null) {
            results = (JsonObject) ipDeviceFav.get("content://1.0/device;" + deviceProfileUri);
        }

        HarmonyMessage msg = null;
        if (activityFavEndPoint == null || household == null || ipDeviceFav == null || results == null) {
            //fetch user and device favorites from the hub
            msg = ((BaseHub) mHub).fetchHubFavorites("content://1.0/user;" + household);
            if (msg != null && !msg.isSuccess) {
                FavoriteManager.getInstance().publishErrorData(2, msg);
                return null;
            }

            msg = ((BaseHub) mHub).fetchHubFavorites("content://1.0/device;" + deviceProfileUri);
            if (msg != null && !msg.isSuccess) {
                FavoriteManager.getInstance().publishErrorData(2, msg);
                return null;
            }
        }
        HashMap ipDeviceFavUpdated = mHub.getIPDeviceFavorites();
        if (ipDeviceFavUpdated != null) {
            results = (JsonObject) ipDeviceFavUpdated.get("content://1.0/device;" + deviceProfileUri);
        }

        return results;
    }

    /**
     * The content profile key is stored in the model's deviceId field, and order keeps the
     * position in the merged list; the station id is not copied.
     */
    private FavoriteModel getFavoriteModel(FavChannelModel favChannel, String activityID,
                                           String contentProfileKey, String hubUid, int order) {
        FavoriteModel favModel = new FavoriteModel();
        favModel.activityID = activityID;
        favModel.deviceId = contentProfileKey;
        favModel.hubPK = hubUid;
        favModel.channelNo = favChannel.getChannelNo();
        favModel.channelName = favChannel.getChannelName();
        favModel.channelImageURL = favChannel.getChannelImageURL();
        favModel.order = order;
        return favModel;
    }

    /**
     * Walks the provider's channels and handles only those whose station id is in userStations. A
     * station already in favChannelList gets its missing number or short name filled from the
     * provider. Any other station is appended with number and short name and no image, which
     * fetchDefaultFavorites fills in later. The list passed in is changed in place and returned;
     * null means the provider response was empty.
     */
    private List<FavChannelModel> getServiceProviderList(String endPoint, List<String> userStations,
                                                         List<FavChannelModel> favChannelList) {
        Logger.debug("FavoriteRequest", "getServiceProviderList", "in", null);
        String channelNo, channelName;
        JsonObject providerRoot = null;
        providerRoot = getDataFromURL(endPoint);

        if (providerRoot == null) {
            return null;
        }
        String channels = "channels";
        String station = "station";


        JsonArray serviceData;
        serviceData = providerRoot.getJsonArray(channels);
        int favSize = serviceData.length();
        for (int i = 0; i < favSize; i++) {
            String stationId, stationName, channelImageURL;
            stationId = serviceData.getJsonObject(i).getJsonObject(station).getString("id");
            if (userStations.contains(stationId)) {
                boolean isAddedAlredy = false;
                for (FavChannelModel favChannelModel : favChannelList) {
                    if (favChannelModel.getStationID().equals(stationId)) {
                        int idx = favChannelList.indexOf(favChannelModel);
                        isAddedAlredy = true;
                        if (favChannelModel.getChannelNo() == null) {
                            channelNo = serviceData.getJsonObject(i).getString("number");
                            favChannelModel.setChannelNo(channelNo);
                        }
                        if (favChannelModel.getChannelName() == null) {
                            String shortName1 = "shortName";
                            channelName = serviceData.getJsonObject(i).getJsonObject(station).getString(shortName1);
                            favChannelModel.setChannelName(channelName);
                        }
                        // Writes the same object back at its index; its fields were already set
                        // above.
                        favChannelList.set(idx, favChannelModel);
                        break;
                    }
                }
                if (isAddedAlredy == false) {
                    String shortName1 = "shortName";
                    channelNo = serviceData.getJsonObject(i).getString("number");
                    stationName = serviceData.getJsonObject(i).getJsonObject(station).getString(shortName1);
                    channelImageURL = null;
                    FavChannelModel favChannelModel = new FavChannelModel(stationId, channelNo, stationName, channelImageURL);
                    favChannelList.add(favChannelModel);
                }
            }
        }
        return favChannelList;
    }

    /**
     * URL-encodes the household profile URI into {userProfileUri} and reads the preference object
     * for the activity's favorite end point. Its first key becomes mFavServiceID. Returns the ids
     * in that service's stations array in listed order, or null when any level is missing.
     */
    private List<String> getUserStations(String activityFavEndPoint,
                                         String userHost, String userDataEndPoint)
            throws UnsupportedEncodingException {
        Logger.debug("FavoriteRequest", "getUserStations", "in", null);
        String userProfileURL = userHost.replace("{userProfileUri}",
                URLEncoder.encode(userDataEndPoint, "UTF-8"));
        List<String> userStations = null;
        JsonObject userData = null;

        userData = getDataFromURL(userProfileURL);
        if (userData == null) {
            return null;
        }

        JsonObject userProfileObj = userData.getJsonObject("preferences");
        // Only the preference of this activity's favorite end point is used.
        JsonObject preferenceJson = userProfileObj.getJsonObject(activityFavEndPoint);
        if (preferenceJson == null) {
            return null;
        }
        // When the preference object has no keys, mFavServiceID keeps its earlier value, which is
        // null on a first call and then gives null below.
        if (preferenceJson.keys().hasNext()) {
            mFavServiceID = preferenceJson.keys().next();
        }
        if (mFavServiceID == null) {
            return null;
        }

        JsonObject ServiceID = preferenceJson.optJsonObject(mFavServiceID);
        if (ServiceID == null) {
            return null;
        }
        String favoriteStations = "stations";
        JsonArray favoriteStationsList = ServiceID.optJsonArray(favoriteStations);
        if (favoriteStationsList == null) {
            return null;
        }
        int favStationsSize = favoriteStationsList.length();
        userStations = new ArrayList<String>(favStationsSize);
        for (int i = 0; i < favStationsSize; i++) {
            userStations.add(favoriteStationsList.getJsonObject(i).getString("id"));
        }
        return userStations;
    }

    /**
     * Type 0 reads rows by hub and activity id; types 1 to 3 read by hub and content profile key.
     * Each read first sets a usage flag in the session's daily digest and commits it, using a
     * per-type device name for types 1 to 3. Rows become Favorite objects whose channel icon is
     * taken from channelImageFile.
     */
    public List<IFavorite> fetchFavoritesFromDb() {
        List<FavoriteModel> favorites = null;

        Favorite iFavorite;
        switch (mFavType) {
            case 0:
                ((Session) Session.getAppContext()).getmDailyDigest().setRoviFavorite(1);
                ((Session) Session.getAppContext()).dailyDigestCommit();
                favorites = DBManager.getFavorites(hubUID, activityId);
                break;
            case 1:
            case 2:
            case 3:
                String deviceName = "";
                if (mFavType == 1) {
                    deviceName = "Roku";
                } else if (mFavType == 2) {
                    deviceName = "Sonos";
                } else {
                    deviceName = "Heos";
                }
                ((Session) Session.getAppContext()).getmDailyDigest().setmIPDeviceFavorite(1, deviceName);
                ((Session) Session.getAppContext()).dailyDigestCommit();
                favorites = DBManager.getFavoritesByDeviceId(hubUID, getContentProfileKey());
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mFavType);
        }

        if (favorites == null) {
            return null;
        }

        List<IFavorite> iFavoriteList = new ArrayList<IFavorite>(favorites.size());
        for (FavoriteModel favoriteModel : favorites) {
            iFavorite = new Favorite(favoriteModel);

            iFavorite.setChannelIcon(favoriteModel.channelImageFile);
            iFavoriteList.add(iFavorite);
        }
        return iFavoriteList;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * Example: a null or empty key with deviceId X gives X, and a key K gives K.
     */
    public String getContentProfileKey() {
        if (!TextUtils.isEmpty(mContentProfileKey)) {
            return mContentProfileKey;
        }

        return deviceId;
    }

    public IHarmonyActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<IFavorite> getFavList() {
        return mFavList;
    }

    public int getFavType() {
        return mFavType;
    }

    public IHub getHub() {
        return mHub;
    }

    public String getHubUID() {
        return hubUID;
    }

    public boolean isDeviceMode() {
        return isDeviceMode;
    }

    public void setFavList(List<IFavorite> mFavList) {
        this.mFavList = mFavList;
    }

    /**
     * Records the same digest flags as fetchFavoritesFromDb before fetching. Both fetch paths that
     * reach the database end in fetchFavoritesFromDb, so a successful run records them twice.
     */
    public List<IFavorite> startRequest() throws UnsupportedEncodingException {
        Logger.debug("FavoriteRequest", "startRequest", "in", null);

        List<IFavorite> iFavoriteList = null;
        switch (mFavType) {
            case 0:
                ((Session) Session.getAppContext()).getmDailyDigest().setRoviFavorite(1);
                ((Session) Session.getAppContext()).dailyDigestCommit();
                iFavoriteList = fetchDefaultFavorites();
                break;
            case 1:
            case 2:
            case 3:
                String deviceName = "";
                if (mFavType == 1) {
                    deviceName = "Roku";
                } else if (mFavType == 2) {
                    deviceName = "Sonos";
                } else {
                    deviceName = "Heos";
                }
                ((Session) Session.getAppContext()).getmDailyDigest().setmIPDeviceFavorite(1, deviceName);
                ((Session) Session.getAppContext()).dailyDigestCommit();
                iFavoriteList = fetchIPFavorites(deviceId);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mFavType);
        }
        return iFavoriteList;
    }
}
