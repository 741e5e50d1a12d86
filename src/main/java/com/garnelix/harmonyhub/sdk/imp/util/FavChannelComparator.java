/*
 * Sorts favorite channels by where their station ID appears in a station list that
 * setFavoriteStations must supply before sorting. IDs are looked up with indexOf. An ID not in the
 * list gets -1 and sorts before all listed ones, so [s2, s1] puts s2's channel first and unknown
 * stations ahead of both.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

import com.garnelix.harmonyhub.data.FavChannelModel;

import java.util.ArrayList;
import java.util.Comparator;

public class FavChannelComparator implements Comparator<FavChannelModel> {

    private ArrayList<String> mStationsList;

    public void setFavoriteStations(ArrayList<String> stationList)
    {
        mStationsList = stationList;
    }

    @Override
    public int compare(FavChannelModel lhs, FavChannelModel rhs) {

        int posOfLhsInServer = mStationsList.indexOf(lhs.getStationID());
        int posOfRhsInServer = mStationsList.indexOf(rhs.getStationID());
        if (posOfLhsInServer > posOfRhsInServer)
        {
            return 1;
        }
        else if(posOfLhsInServer<posOfRhsInServer)
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }
}
