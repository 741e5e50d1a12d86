/*
 * Maps one favorite-channel row of the Favorite table to public fields and back under
 * IHarmonyTable. On the way to a write, getValues fills in or shortens the channel name so the
 * stored name is never empty and fits the 250-character column. setValues reads every column back
 * from the current cursor row. The column constants are shared by the schema, the write and the
 * read.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.garnelix.harmonyhub.sdk.Logger;

public class FavoriteModel implements IHarmonyTable
{
	/**
	 * The column is named hubPK and holds the hub as TEXT, matching the String field hubPK.
	 */
	public static final String HUBID = "hubPK";
	public static final String ACTIVITYID = "activityID";
	public static final String CHANNELNAME = "channelName";
	public static final String CHANNELNO = "channelNo";
	public static final String FAVIMAGEURL = "channelImageURL";
	public static final String FAVIMAGE = "channelImageFile";
	public static final String POSITION = "position";
	public static final String FAVPK = "favPK";
	public static final String DEVICEID = "deviceID";
	public static String TABLE_NAME = "Favorite";

	public long favPK = -1;
	public String hubPK = null;
	public String activityID = null;
	public String channelName = null;
	public String channelNo = null;
	public String channelImageURL = null;
	public String channelImageFile = null;
	public int order = -1;
	public String deviceId = null;

	@Override
	public String getPrimaryKeyCondition()
	{
		// With favPK 7 this yields favPK=7.
		return FAVPK + '=' + favPK;
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public ContentValues getValues()
	{
		// favPK is not written, so inserts let the AUTOINCREMENT key be assigned.
		ContentValues values = new ContentValues();

		values.put(FavoriteModel.HUBID, hubPK);
		values.put(FavoriteModel.ACTIVITYID, activityID);
      //Channel name is null. Checking whether Channel No is number add it to Channel name.
      String storedName = channelName;
      // TextUtils.isEmpty treats only null and the empty string as empty, so a name made of spaces
      // is stored as is.
      if (TextUtils.isEmpty(channelName)) {
        try {
            // The parsed value is discarded; the call only checks that channelNo is an int. A
            // channelNo of 42 stores 42 and also overwrites the channelName field. Null, A5 or a
            // number beyond int range throws instead, which stores -- and leaves the field
            // untouched.
            Integer.parseInt(channelNo);
            channelName = channelNo;
            storedName = channelNo;
        } catch (NumberFormatException exp) {
            exp.printStackTrace();
            Logger.error("FavoriteModel","getValues", "Channel No. and Channel Name are null", exp);
            storedName = "--";
        }
      } else if (channelName.length() > 250) {
        //Long channel names are truncated before storing
        storedName = channelName.substring(0, 249);
      }
      values.put(FavoriteModel.CHANNELNAME, storedName);

		values.put(FavoriteModel.CHANNELNO, channelNo);
		values.put(FavoriteModel.FAVIMAGEURL, channelImageURL);
		values.put(FavoriteModel.FAVIMAGE, channelImageFile);

		// The order field is written to the position column.
		values.put(FavoriteModel.POSITION, order);

		values.put(FavoriteModel.DEVICEID, deviceId);

		return values;
	}

	@Override
	public void setPrimaryKey(long id)
	{
		this.favPK = id;
	}

	@Override
	public void setValues(Cursor cursor)
	{
		favPK = cursor.getLong(cursor.getColumnIndex(FavoriteModel.FAVPK));
		hubPK = cursor.getString(cursor.getColumnIndex(FavoriteModel.HUBID));
		activityID = cursor.getString(cursor.getColumnIndex(FavoriteModel.ACTIVITYID));
		channelName = cursor.getString(cursor.getColumnIndex(FavoriteModel.CHANNELNAME));
		channelNo = cursor.getString(cursor.getColumnIndex(FavoriteModel.CHANNELNO));
		channelImageURL = cursor.getString(cursor.getColumnIndex(FavoriteModel.FAVIMAGEURL));
		channelImageFile = cursor.getString(cursor.getColumnIndex(FavoriteModel.FAVIMAGE));
		order = cursor.getInt(cursor.getColumnIndex(FavoriteModel.POSITION));
		deviceId = cursor.getString(cursor.getColumnIndex(FavoriteModel.DEVICEID));
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{ favPK: ")
				.append(favPK)
				.append("; ")
				.append("hubPK: ").append(hubPK).append("; ").append("activityID: ").append(activityID).append("; ")
				.append("channelName: ").append(channelName).append("; ").append("channelNo: ").append(channelNo)
				.append("; ").append("channelImageURL: ").append(channelImageURL).append("; ")
				.append("channelImageFile: ").append(channelImageFile).append("; ").append("position: ").append(order)
				.append("; ").append("deviceID: ").append(deviceId).append(" }");
		return sb.toString();
	}

	public static String getCreateTable()
	{
      // This is a plain CREATE TABLE, so running it when Favorite already exists fails in SQLite.
      return new StringBuilder().append("CREATE TABLE ")
              .append(FavoriteModel.TABLE_NAME)
              .append(" (")
              .append(FavoriteModel.FAVPK)
              .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
              .append(FavoriteModel.HUBID)
              .append(" TEXT, ")
              .append(FavoriteModel.ACTIVITYID)
              .append(" varchar(50)")
              .append(", ")
              .append(FavoriteModel.CHANNELNAME)
              .append(" varchar(250)")
              .append(", ")
              .append(FavoriteModel.CHANNELNO)
              .append(" varchar(50)")
              .append(", ")
              .append(FavoriteModel.FAVIMAGEURL)
              .append(" varchar(500)")
              .append(", ")
              .append(FavoriteModel.FAVIMAGE)
              .append(" varchar(250)")
              .append(", ")
              .append(FavoriteModel.POSITION)
              .append(" INTEGER")
              .append(", ")
              .append(FavoriteModel.DEVICEID)
              .append(" varchar(50))")
              .toString();
	}
}
