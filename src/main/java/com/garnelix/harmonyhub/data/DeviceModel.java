/*
 * Maps one row of the devices table to public fields and back under the IHarmonyTable contract.
 * getValues builds the ContentValues for a write, setValues fills the fields from the current
 * cursor row, and setPrimaryKey records the key the database assigned. The shared column-name
 * constants feed getCreateTable as well as both mapping methods, so the schema and the mappings
 * stay aligned.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.database.Cursor;

public class DeviceModel implements IHarmonyTable {
	public long		devicePK	= -1;
	public String	hubUID		= null;
	public String	deviceID	= null;
	public int		order		= -1;
	/**
	 * Defaults to a single space rather than null.
	 */
	public String	groupId		= " ";

	@Override
	public String getPrimaryKeyCondition() {
		// A String plus a char concatenates, so a devicePK of 12 yields devicePK=12.
		return DEVICEPK + '=' + devicePK;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public static String TABLE_NAME = "devicestable";

	@Override
	public ContentValues getValues() {
		// devicePK is left out, so an insert lets the INTEGER PRIMARY KEY column pick the key; the
		// order field is written to the position column.
		ContentValues values = new ContentValues();
		values.put(DeviceModel.HUBUID, hubUID);
		values.put(DeviceModel.DEVICEID, deviceID);
		values.put(DeviceModel.POSITION, order);
		values.put(DeviceModel.GROUP_ID, groupId);
		return values;
	}

	@Override
	public void setPrimaryKey(long id) {
		devicePK = id;
	}

	@Override
	public void setValues(Cursor cursor) {
		devicePK = cursor.getLong(cursor.getColumnIndex(DeviceModel.DEVICEPK));
		hubUID = cursor.getString(cursor.getColumnIndex(DeviceModel.HUBUID));
		deviceID = cursor.getString(cursor.getColumnIndex(DeviceModel.DEVICEID));
		order = cursor.getInt(cursor.getColumnIndex(DeviceModel.POSITION));
		groupId = cursor.getString(cursor.getColumnIndex(DeviceModel.GROUP_ID));
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{ devicePK: ").append(devicePK).append("; ").append("hubUID: ").append(hubUID).append("; ")
				.append("deviceID: ").append(deviceID).append("; ").append("position: ").append(order).append("; ")
				.append("groupId: ").append(groupId).append(" }");
		return sb.toString();
	}

	public static final String	DEVICEPK	= "devicePK";
	public static final String	HUBUID		= "hubUID";
	public static final String	DEVICEID	= "deviceID";
	public static final String	POSITION	= "position";
	public static final String	GROUP_ID	= "groupId";

	public static String getCreateTable() {
		// IF NOT EXISTS makes running this against an existing table a no-op.
		return new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(DeviceModel.TABLE_NAME)
				.append(" (").append(DeviceModel.DEVICEPK).append(" INTEGER PRIMARY KEY, ")
				.append(DeviceModel.HUBUID).append(" varchar(50)").append(", ").append(DeviceModel.DEVICEID)
				.append(" varchar(50)").append(", ").append(DeviceModel.POSITION).append(" INTEGER, ")
				.append(DeviceModel.GROUP_ID).append(" varchar(50))").toString();

	}

}
