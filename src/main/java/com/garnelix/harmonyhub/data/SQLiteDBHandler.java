/*
 * Manages the app's local SQLite database "remote.db" through Android's SQLiteOpenHelper: onCreate
 * builds the full current schema in one pass, and onUpgrade walks an older schema forward one
 * version at a time. Some tables come from the model classes' getCreateTable methods, and others
 * are written inline as SQL. The upgrade to version 8 also reads credentials for
 * out-of-home-enabled hubs, stores them back in encrypted form, and rewrites the same fields in
 * the "pref:HubJSON" shared preference. Both paths must end at the same schema, so onCreate and
 * onUpgrade have to change together.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.HashMap;
import java.util.Set;

import json.JsonException;
import json.JsonObject;

public class SQLiteDBHandler extends SQLiteOpenHelper {
	public  boolean isUpgraded = false; 


	/**
	 * Database file name passed to the helper; every instance opens the same file.
	 */
	private static final String mDBName = "remote.db";
	private Context mContext;
	/**
	 * Passed to the helper as the schema version; raising it makes onUpgrade run with the stored
	 * older version, so each bump needs a matching case added before default.
	 */
	public static final int ZONE_BUILD_SCHEMA = 16;

	/**
	 * The context is kept because the version-7 upgrade step needs it to open shared preferences.
	 */
	public SQLiteDBHandler(Context p_Context) {
		super(p_Context, mDBName, null, ZONE_BUILD_SCHEMA);
		mContext = p_Context;

	}

	/**
	 * Reports whether a table currently has a column, so upgrade steps can skip an ALTER that
	 * would fail on an existing column.
	 */
	private boolean doColumnExist(SQLiteDatabase p_Db, String p_TableName, String p_ColumnName){

		// Column names come from the compiled statement rather than from any row, so an empty
		// table still reports its columns; the table name is concatenated into the SQL, so callers
		// pass fixed names.
		String command= "SELECT * FROM " + p_TableName + " where 1 = 1";
		Cursor cursor = p_Db.rawQuery(command, null);
		int index = cursor.getColumnIndex(p_ColumnName);
		cursor.close();

		return index >= 0;
	}


	@Override
	public synchronized void close(){
		super.close();
	}  

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		close();
	}

	/**
	 * Runs only for a fresh database and creates every table at its latest shape, including all
	 * columns that onUpgrade adds piecemeal.
	 */
	@Override
	public void onCreate(SQLiteDatabase p_Db) {
		Logger.debug("SQLiteDBHandler", "onCreate", "Creating Tables",null);
		p_Db.execSQL(HubModel.getCreateTable());
		p_Db.execSQL(FavoriteModel.getCreateTable());
		p_Db.execSQL(HarmonyActivityModel.getCreateTable());
		p_Db.execSQL(CustomizeButton.getCreateTable());			
		p_Db.execSQL(DeviceModel.getCreateTable());

		String macroGesture = "CREATE TABLE customize_gesture" + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"hubId TEXT NOT NULL," + 
				"gestureName TEXT NOT NULL," + 
				"position INTEGER NOT NULL,"+
				"activityId TEXT NOT NULL,"+
				"deviceId TEXT NULL,"+
				"cmdAction TEXT NULL,"+
				"cmdLabel TEXT NULL,"+
				"cmdName TEXT NULL," + 
				"actionType INTEGER NOT NULL);";
		p_Db.execSQL(macroGesture);	

		String activityConfig = "CREATE TABLE activity_config" + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"hubId TEXT NOT NULL," + 
				"activityId TEXT NOT NULL," + 				
				"cmdAction TEXT NOT NULL,"+
				"cmdLabel TEXT NOT NULL,"+
				"cmdName TEXT NOT NULL);";
		p_Db.execSQL(activityConfig);

		String devices = "CREATE TABLE devices" + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"hubId TEXT NOT NULL," + 				
				"deviceId TEXT NOT NULL);";					
		p_Db.execSQL(devices);

		// The composite key allows one row per hubId and activityID pair, so a hub can hold
		// several favorites but not the same activity twice.
		String hubFav = "CREATE TABLE hub_favorite" +
				" (hubId TEXT NOT NULL," + 
				"  activityID TEXT NULL, "+
				" providerID  TEXT NULL , "+
				"deviceID TEXT NULL , PRIMARY KEY(hubId, " + 
				"activityID));";
		p_Db.execSQL(hubFav);

		// Lists port, ssid, baseImageUri, pairedDevices, tokenRefresh, refreshIn and
		// externalImageUri directly, matching what cases 8 through 14 of onUpgrade add to older
		// databases.
		String connectedHub = "CREATE TABLE connected_hubs" + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"remoteId TEXT NOT NULL," + 
				"accountId TEXT NOT NULL," + 
				"hubId TEXT NOT NULL," + 
				"hubIp TEXT NOT NULL," +	
				"port INTEGER NOT NULL," +	
				"hubName TEXT NOT NULL," + 
				"hubType TEXT NOT NULL," + 
				"fwVersion TEXT NOT NULL," + 
				"hubSecret TEXT NOT NULL," + 
				"userEmail TEXT NOT NULL," + 
				"discoveryUrl TEXT NOT NULL," + 
				"authToken TEXT NOT NULL," + 
				"refreshToken TEXT NOT NULL," + 
				"tokenExpiry TEXT NOT NULL," + 
				"authBaseUrl TEXT NOT NULL," + 
				"isOohEnabled INTEGER NOT NULL,"+
				"ssid TEXT NULL DEFAULT \'\',"+
				"baseImageUri TEXT NULL DEFAULT \'\',"+
				"pairedDevices TEXT NULL DEFAULT \'\',"+
				"tokenRefresh TEXT NOT NULL,"+
				"refreshIn INTEGER NOT NULL,"+
				"externalImageUri TEXT NULL DEFAULT \'\');";
		p_Db.execSQL(connectedHub);		
		
		p_Db.execSQL(SceneModel.getCreateTable());

	}

	/**
	 * The cases have no break, so execution starts at the stored version and falls through every
	 * later step. For example, an oldVersion of 8 runs cases 8 through 15: it adds ssid and
	 * baseImageUri, then groupId and port, then the token columns, then the scene table and
	 * stateVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase p_Db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case 1:
			p_Db.execSQL("ALTER TABLE hub_favorite ADD COLUMN activityID TEXT NULL");
			p_Db.execSQL("ALTER TABLE hub_favorite ADD COLUMN providerID TEXT NULL");
		case 2: 
			p_Db.execSQL("ALTER TABLE customize_button ADD COLUMN actionType INTEGER DEFAULT 0");
			p_Db.execSQL("ALTER TABLE customize_gesture ADD COLUMN actionType INTEGER DEFAULT 0");
		case 3:
			p_Db.execSQL("ALTER TABLE Activity ADD COLUMN imageHash TEXT NULL");
		case 4:
			p_Db.execSQL("ALTER TABLE Hub ADD COLUMN configVersion INTEGER DEFAULT 0");
			p_Db.execSQL("ALTER TABLE Hub ADD COLUMN contentVersion INTEGER DEFAULT 0");
		case 5:
			p_Db.execSQL("ALTER TABLE "+ FavoriteModel.TABLE_NAME + " ADD COLUMN deviceID TEXT NULL");
			p_Db.execSQL("ALTER TABLE hub_favorite ADD COLUMN deviceID TEXT NULL");
		case 6:			
			p_Db.execSQL(DeviceModel.getCreateTable());
			// This older form lacks port and the later columns; cases 8 through 14 add those, so
			// the end result matches onCreate.
			String connectedHub = "CREATE TABLE connected_hubs" + 
			" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"remoteId TEXT NOT NULL," + 
			"accountId TEXT NOT NULL," + 
			"hubId TEXT NOT NULL," + 
			"hubIp TEXT NOT NULL," +			
			"hubName TEXT NOT NULL," + 
			"hubType TEXT NOT NULL," + 
			"fwVersion TEXT NOT NULL," + 
			"hubSecret TEXT NOT NULL," + 
			"userEmail TEXT NOT NULL," + 
			"discoveryUrl TEXT NOT NULL," + 
			"authToken TEXT NOT NULL," + 
			"refreshToken TEXT NOT NULL," + 
			"tokenExpiry TEXT NOT NULL," + 
			"authBaseUrl TEXT NOT NULL," + 
			"isOohEnabled INTEGER NOT NULL);";

			p_Db.execSQL(connectedHub);		
		case 7:			
			// Only hubs with isOohEnabled greater than zero have their stored credentials
			// rewritten.
			Cursor cursor = p_Db.rawQuery(" SELECT * FROM connected_hubs where isOohEnabled > 0",null);

			HashMap<String, EncryptedValues> hashMap = null;
			int count = cursor.getCount();
			// With no matching rows the map stays null, and the update block below is skipped.
			if(count>0){
				hashMap = new HashMap<String, SQLiteDBHandler.EncryptedValues>(count);
				while(cursor.moveToNext()){
					// A failure on one row is logged and only that row is skipped, so it keeps its
					// current values while the other rows are still processed.
					try {
						//Get User Email ID
						String userEmail = cursor.getString(cursor.getColumnIndex("userEmail"));
						//Get Remote ID
						String remoteId = cursor.getString(cursor.getColumnIndex("remoteId"));
						//Get Access Token 
						String authToken = cursor.getString(cursor.getColumnIndex("authToken"));
						String refreshToken = cursor.getString(cursor.getColumnIndex("refreshToken"));
						String hubSecret = cursor.getString(cursor.getColumnIndex("hubSecret"));

						String encryptedAuthToken = Utils.encryptToken(userEmail, authToken);
						String encryptedRefreshToken = Utils.encryptToken(userEmail, refreshToken);
						String encryptedHubSecret = Utils.encryptToken(userEmail, hubSecret);
						// Each entry is keyed by remoteId, so if two rows share a remoteId, the
						// later row's values replace the earlier one's.
						hashMap.put(remoteId, new EncryptedValues(encryptedAuthToken, encryptedRefreshToken, encryptedHubSecret));					
					} catch (Exception e) {
						Logger.error("SQLiteDBHandler", "onUpgrade", "Unable to get value from cursor. " + e.getMessage(), e);
					}
				}
			}		
			// All values are collected first and the cursor is closed before any row is updated,
			// so no query stays open while the table is written.
			cursor.close();

			try{
				if(hashMap != null && hashMap.size() > 0){
					Logger.debug("SQLiteDBHandler", "onUpgrade", "encryptedValues", null); 

					Set<String> keySet = hashMap.keySet();
					for (String key : keySet) {
						//Build statement
						String whereClause = "remoteId = ?";
						String[] whereArgs = new String[] {key};

						//Update Contect Values
						ContentValues hDBValues = new ContentValues();
						hDBValues.put("authToken", hashMap.get(key).mAccessToken);	
						hDBValues.put("refreshToken", hashMap.get(key).mRefreshToken);	
						hDBValues.put("hubSecret", hashMap.get(key).mHubSecret);	

						//Process Update
						p_Db.beginTransaction();
						try{
							p_Db.update("connected_hubs", hDBValues, whereClause, whereArgs);
							p_Db.setTransactionSuccessful();
						}finally{
							p_Db.endTransaction();
						}
					}
				}					
			}catch (Exception e) {
				Logger.error("SQLiteDBHandler", "onUpgrade", "Unable to update encrypted values. " + e.getMessage(), e);
			}



			// The same credentials are also kept as a JSON string in preferences; each of the
			// three fields is encrypted only if the key is present, using the email stored in that
			// JSON.
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE);
			String strHubInfo = sharedPreferences.getString("pref:HubJSON", "");
			Logger.debug("SQLiteDBHandler", "onUpgrade", "B4 encryp strHubInfo: ", null);
			if(!TextUtils.isEmpty(strHubInfo)){
				try{
					JsonObject hubJSON = new JsonObject(strHubInfo);
					String userEmail = hubJSON.getString("email");

					if(hubJSON.has("access_token"))
						hubJSON.put("access_token", Utils.encryptToken(userEmail, hubJSON.getString("access_token")));
					if(hubJSON.has("refresh_token"))
						hubJSON.put("refresh_token", Utils.encryptToken(userEmail, hubJSON.getString("refresh_token")));
					if(hubJSON.has("hubSecret"))
						hubJSON.put("hubSecret", Utils.encryptToken(userEmail, hubJSON.getString("hubSecret")));
					Logger.debug("SQLiteDBHandler", "onUpgrade", "After encryp strHubInfo: ", null);

					// apply writes the preference asynchronously, so the upgrade does not wait for
					// the disk write.
					sharedPreferences.edit().putString("pref:HubJSON", hubJSON.toString()).apply();
				}catch (JsonException e) {
					Logger.error("SQLiteDBHandler", "onUpgrade", "Unable to create JSONObject from hub info. " + e.getMessage(), e);
				}
			}
		case 8:
			p_Db.execSQL("ALTER TABLE connected_hubs ADD COLUMN ssid TEXT NULL DEFAULT ''");
		case 9: 			
			p_Db.execSQL("ALTER TABLE connected_hubs ADD COLUMN baseImageUri TEXT NULL DEFAULT ''");
		case 10:
			//For group ID
			Cursor cur = p_Db.rawQuery("SELECT * FROM " +DeviceModel.TABLE_NAME,null);
			int idOfGroup = cur.getColumnIndex("groupId");
			if(idOfGroup < 0)
				p_Db.execSQL("ALTER TABLE "+ DeviceModel.TABLE_NAME + " ADD COLUMN groupId TEXT NOT NULL" + " DEFAULT ' '");

			// Existing rows get port 5222; the update below then sets 5222 on every row of
			// connected_hubs inside a transaction.
			p_Db.execSQL("ALTER TABLE connected_hubs ADD COLUMN port INTEGER DEFAULT 5222");

			ContentValues contentValues = new ContentValues();
			contentValues.put("port", 5222);

			p_Db.beginTransaction();
			try{
				p_Db.update("connected_hubs", contentValues, null, null);
				p_Db.setTransactionSuccessful();
			}finally{
				p_Db.endTransaction();
				cur.close();
			}
		// Versions 11, 12 and 13 share one step, and each ALTER is guarded so that columns already
		// present are left alone.
		case 11:
		case 12:
		case 13:
			if(!doColumnExist(p_Db, "connected_hubs", "pairedDevices"))
				p_Db.execSQL("ALTER TABLE connected_hubs ADD COLUMN pairedDevices TEXT NOT NULL DEFAULT ' '");

			// tokenRefresh is seeded from each row's tokenExpiry only when the column is first
			// added, so existing rows start with a real time instead of the blank default.
			if(!doColumnExist(p_Db, "connected_hubs", "tokenRefresh")){
				p_Db.execSQL("ALTER TABLE connected_hubs ADD COLUMN tokenRefresh TEXT NOT NULL DEFAULT ' '");
				//Give it a current value...the time when auth token was expired 
				p_Db.execSQL("UPDATE connected_hubs SET tokenRefresh = tokenExpiry");
			}

			if(!doColumnExist(p_Db, "connected_hubs", "refreshIn"))
				p_Db.execSQL("ALTER TABLE connected_hubs ADD COLUMN refreshIn INTEGER NOT NULL DEFAULT 7200000");

		case 14:
			// SceneModel's create statement uses IF NOT EXISTS, so this is harmless if the table
			// already exists.
			p_Db.execSQL(SceneModel.getCreateTable());
			if(!doColumnExist(p_Db, "connected_hubs", "externalImageUri"))
				p_Db.execSQL("ALTER TABLE connected_hubs ADD COLUMN externalImageUri TEXT NULL DEFAULT \'\'");
		case 15:
			// The statement that adds stateVersion comes from HubModel and runs only when the
			// column is missing.
			if(!doColumnExist(p_Db, HubModel.TABLE_NAME, "stateVersion"))
				p_Db.execSQL(HubModel.getStateVersionNewColumn());
			
		default:
			break;
		}
	}

	/**
	 * Holds the three encrypted strings for one remoteId between reading connected_hubs and
	 * writing the values back in the version-7 step.
	 */
	public class EncryptedValues{
		public String mAccessToken;
		public String mRefreshToken;
		public String mHubSecret;
		public EncryptedValues(String p_accessToken, String p_refreshToken, String p_hubSecret) {
			mAccessToken = p_accessToken;
			mRefreshToken = p_refreshToken;
			mHubSecret  = p_hubSecret;
		}
		@Override
		public String toString() {
			return "Access Token = " + mAccessToken + "Refresh Token = " + mRefreshToken + "Hub Secret = " + mHubSecret ;
		}
	}

}
