/*
 * Converts a hub favorites response into FavChannelModel entries for one favorite type. It reads
 * the "resource" payload as an object or as a JSON string, depending on the transport type. It
 * then picks the service block named for the favorite type and maps each dial position to a
 * channel model, filling in an icon URL and an optional subtitle.
 */
package com.garnelix.harmonyhub.ui.helper;

import com.garnelix.harmonyhub.data.FavChannelModel;

import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonObject;

public class FavoriteParser {

    public static final String CHANNELS = "channels";
    public static final String DIAL_POSITIONS = "dialPositions";
    private static final String ICONURL = "iconurl";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String PREFERENCES = "preferences";
    private static final String RESOURCE = "resource";
    public static final String SERVICES = "services";
    public static final String STATION = "station";
    public static final String STATIONS = "stations";
    public static final String STATION_ID = "{stationId}";
    private static final String SUBTITLE = "subtitle";
    /**
     * URL template containing {stationId}, used for type 1 dials that have no iconurl of their
     * own.
     */
    private String chImageUrl;
    private int mFavType;
    private int transportType;

    public FavoriteParser(String chImageUrl, int transportType, int favType) {
        this.chImageUrl = chImageUrl;
        this.mFavType = favType;
        this.transportType = transportType;
    }

    /**
     * Service key for each favorite type: 0 "", 1 "RokuApps", 2 "SonosFavorites", 3
     * "HeosFavorites"; any other type gives null.
     */
    private String getFavKey(int type) {
        switch (type) {
            case 0:
                return "";
            case 1:
                return "RokuApps";
            case 2:
                return "SonosFavorites";
            case 3:
                return "HeosFavorites";
            default:
                return null;
        }
    }

    /**
     * Returns null for null input, a missing resource, an empty services array or no block under
     * the type's key. Otherwise it returns a list with one entry per dial position, which is empty
     * when there are no dial positions.
     */
    public List<FavChannelModel> getFavList(JsonObject holderObject) {

        if (null == holderObject)
            return null;

        List<FavChannelModel> favList = new ArrayList<FavChannelModel>();
        JsonObject servicesObject = null;

        if (!holderObject.has(RESOURCE)) {
            return null;
        }

        JsonObject holderObjectRes = null;
        // transport type 100 delivers the resource as an object, others as a JSON string
        if (100 == this.transportType) {
            holderObjectRes = holderObject.getJsonObject(RESOURCE);
        } else {
            holderObjectRes = new JsonObject(holderObject.getString(RESOURCE));
        }

        // "services" may be an array, in which case only its first element is read, or a single
        // object.
        if (holderObjectRes.has(SERVICES)) {
            if (holderObjectRes.optJsonArray(SERVICES) != null) {
                JsonArray servicesArray = holderObjectRes.optJsonArray(SERVICES);
                JsonObject serviceObject = null;
                if (servicesArray.length() == 0) {
                    return null;
                }
                serviceObject = servicesArray.getJsonObject(0);
                servicesObject = serviceObject.optJsonObject(getFavKey(mFavType));
            } else {
                JsonObject serviceObject = holderObjectRes.getJsonObject(SERVICES);
                servicesObject = serviceObject.optJsonObject(getFavKey(mFavType));
            }
        }

        if (null == servicesObject)
            return null;

        // dialPositions is read with getJsonArray, not an opt method, so that array is treated as
        // required once the service block is found.
        JsonArray dialsArray = servicesObject.getJsonArray(DIAL_POSITIONS);

        for (int i = 0; i < dialsArray.length(); i++) {
            JsonObject dial = dialsArray.getJsonObject(i);
            String station = dial.getString(STATION);
            String name = dial.getString(NAME);
            String channelNumber = dial.getString(NUMBER);
            String chImageUrl = null;
            if (dial.has(ICONURL)) {
                chImageUrl = dial.getString(ICONURL);

            } else if (mFavType == 1) {
                chImageUrl = this.chImageUrl.replace(STATION_ID, station);
            }

            if (dial.has(SUBTITLE)) {
                // Example: name "News" with subtitle "Live" becomes "News:subtitle:Live".
                name += ":subtitle:" + dial.getString(SUBTITLE);
            }

            // Argument order is station, channel number, name, icon URL.
            favList.add(new FavChannelModel(station, channelNumber, name, chImageUrl));
        }

        return favList;
    }
}
