/*
 * Maps one row of the Hub table to public fields and back under IHarmonyTable. getValues turns the
 * fields into ContentValues for a write, with DBManager converting the two dates to text.
 * setValues reads each column from the current cursor row and converts those dates back.
 * getCreateTable holds the full schema, and getStateVersionNewColumn adds the stateVersion column
 * to a Hub table built without it.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

public class HubModel implements IHarmonyTable
{
	/**
	 * Stays -1 until setPrimaryKey or setValues supplies the key.
	 */
	public long hubPK = -1;
	public String uUID = null;
	public int type = -1;
	/**
	 * Both dates live in varchar(50) columns as strings from DBManager.convertDateToString.
	 */
	public Date lastConnected = null;
	public Date lastSynced = null;
	public String configHash = null;
	public String authToken = null;
	public String accountName = null;
	public String configFile = null;
	/**
	 * The three version numbers start at -1 and are stored in INTEGER columns.
	 */
	public int configVersion = -1;
	public int contentVersion = -1;
	public int stateVersion = -1;

	@Override
	public String getPrimaryKeyCondition()
	{
		// With hubPK 3 this yields hubPK=3.
		return HUBPK + '=' + hubPK;
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}

	public static String TABLE_NAME = "Hub";

	@Override
	public ContentValues getValues()
	{
		// hubPK is omitted, so an insert leaves the key to the INTEGER PRIMARY KEY column.
		ContentValues values = new ContentValues();
		values.put(HubModel.HUBUID, uUID);
		values.put(HubModel.HUBTYPE, type);
		values.put(HubModel.HUBACCOUNTNAME, accountName);
		values.put(HubModel.HUBAUTHTOKEN, authToken);
		values.put(HubModel.HUBLASTCONNECTED, DBManager.convertDateToString(lastConnected));

		values.put(HubModel.HUBCONFIGHASH, configHash);
		values.put(HubModel.HUBCONFIGFILE, configFile);
		values.put(HubModel.HUBLASTSYNCDATE, DBManager.convertDateToString(lastSynced));
		values.put(HubModel.HUBCONFIGVERSION, configVersion);
		values.put(HubModel.HUBCONTENTVERSION, contentVersion);
		// This is the same constant as HubModel.HUB_STATE_VERSION, written without the class
		// prefix.
		values.put(HUB_STATE_VERSION, stateVersion);
		return values;
	}

	@Override
	public void setPrimaryKey(long id)
	{
		hubPK = id;
	}

	@Override
	public void setValues(Cursor cursor)
	{
		// Every column read here must exist in the cursor. That includes stateVersion, which a
		// table created without it only gets after the ALTER from getStateVersionNewColumn.
		hubPK = cursor.getLong(cursor.getColumnIndex(HubModel.HUBPK));
		uUID = cursor.getString(cursor.getColumnIndex(HubModel.HUBUID));
		type = cursor.getInt(cursor.getColumnIndex(HubModel.HUBTYPE));
		accountName = cursor.getString(cursor.getColumnIndex(HubModel.HUBACCOUNTNAME));
		authToken = cursor.getString(cursor.getColumnIndex(HubModel.HUBAUTHTOKEN));
		lastConnected = DBManager.convertStringToDate(cursor.getString(cursor.getColumnIndex(HubModel.HUBLASTCONNECTED)));
		configHash = cursor.getString(cursor.getColumnIndex(HubModel.HUBCONFIGHASH));
		configFile = cursor.getString(cursor.getColumnIndex(HubModel.HUBCONFIGFILE));
		lastSynced = DBManager.convertStringToDate(cursor.getString(cursor.getColumnIndex(HubModel.HUBLASTSYNCDATE)));
		configVersion = cursor.getInt(cursor
				.getColumnIndex(HubModel.HUBCONFIGVERSION));
		contentVersion = cursor.getInt(cursor
				.getColumnIndex(HubModel.HUBCONTENTVERSION));
		// Rows that existed before that column was added hold NULL there, which getInt returns as
		// 0.
		stateVersion = cursor.getInt(cursor
				.getColumnIndex(HubModel.HUB_STATE_VERSION));
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{ hubPK: ").append(hubPK).append("; ")
				.append("uUID: ").append(uUID).append("; ")
				.append("type: ").append(type).append("; ")
				.append("accountName: ").append(accountName).append("; ")
				.append("authToken: ").append(authToken).append("; ")
				.append("lastConnected: ").append(lastConnected).append("; ")
				.append("configHash: ").append(configHash).append("; ")
				.append("configFile: ").append(configFile).append("; ")
				.append("lastSynced: ").append(lastSynced).append("; ")
				.append("configVersion: ").append(configVersion).append("; ")
				.append("contentVersion: ").append(contentVersion).append("; ")
				.append("stateVersion: ").append(stateVersion).append(" }");
		return sb.toString();
	}

	public static final String HUBPK = "hubPK";
	public static final String HUBUID = "uUID";
	public static final String HUBTYPE = "type";
	public static final String HUBACCOUNTNAME = "accountName";
	public static final String HUBAUTHTOKEN = "authToken";
	public static final String HUBLASTCONNECTED = "lastConnected";

	public static final String HUBCONFIGHASH = "configHash";
	public static final String HUBCONFIGFILE = "configFile";
	public static final String HUBLASTSYNCDATE = "lastSynced";
	public static final String HUBCONFIGVERSION = "configVersion";
	public static final String HUBCONTENTVERSION = "contentVersion";
	public static final String HUB_STATE_VERSION = "stateVersion";

	public static String getCreateTable()
	{
		// Already includes stateVersion, so a new table needs no ALTER; plain CREATE TABLE fails
		// if Hub already exists.
		return new StringBuilder().append("CREATE TABLE ").append(HubModel.TABLE_NAME)
				.append(" (")
				.append(HubModel.HUBPK).append(" INTEGER PRIMARY KEY")
				.append(", ")
				.append(HubModel.HUBUID).append(" varchar(50)")
				.append(", ")
				.append(HubModel.HUBTYPE).append(" INTEGER")
				.append(",")
				.append(HubModel.HUBACCOUNTNAME)
				.append(" varchar(50)")
				.append(", ").append(HubModel.HUBAUTHTOKEN)
				.append(" varchar(50)")
				.append(", ").append(HubModel.HUBLASTCONNECTED)
				.append(" varchar(50)")
				.append(", ").append(HubModel.HUBCONFIGHASH)
				.append(" varchar(250)")
				.append(", ").append(HubModel.HUBCONFIGFILE)
				.append(" varchar(250)")
				.append(",").append(HubModel.HUBLASTSYNCDATE)
				.append(" varchar(50)")
				.append(",").append(HubModel.HUBCONFIGVERSION)
				.append(" INTEGER")
				.append(",").append(HubModel.HUBCONTENTVERSION)
				.append(" INTEGER")
				.append(",")
				.append(HUB_STATE_VERSION)
				.append(" INTEGER")
				.append(")")
				.toString();
	}

	/**
	 * Alter query to add stateVersion new column in Hub table
	 */
	public static String getStateVersionNewColumn() {
		// Adds stateVersion as a nullable INTEGER; SQLite rejects a second run because the column
		// then already exists.
		return new StringBuilder().append("ALTER TABLE ").append(HubModel.TABLE_NAME).append(" ADD COLUMN ").append(HUB_STATE_VERSION).append(" INTEGER").toString();
	}
}
