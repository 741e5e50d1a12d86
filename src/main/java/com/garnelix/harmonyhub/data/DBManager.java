/*
 * Provides static SQLite access for hub, device, scene, activity and favorite records through one
 * shared database handle that every method opens on demand via open(). Records that implement
 * IHarmonyTable supply their own table name, column values and primary-key condition for the
 * generic insert, update and delete methods. Other methods take table names and ContentValues
 * directly. Reads map cursor rows into model objects or into HubInfo. Connected-hub rows are
 * looked up by two different columns: remoteId for the plain hub methods and hubId for the 3x
 * variants. The instance methods work on the same static handle, and the static helpers call them
 * through a throwaway DBManager.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DBManager {
	/**
	 * Date and time to the second with no time zone; convertDateToString and convertStringToDate
	 * share this one instance.
	 */
	private static final SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Stays null until open() runs; every method re-runs open() when this is null or has been
	 * closed.
	 */
	private static SQLiteDatabase mDB = null;
	/**
	 * Created once by open() and reused after that; isDBUpdated reads its isUpgraded flag.
	 */
	private static SQLiteDBHandler mDBHandle = null;

	/**
	 * Connected Hubs Table
	 */

	public static final String CONNECTED_HUBS = "connected_hubs";

	public static final String DB_UPDATE = "dbUpdate";

	/**
	 * Table names for callers that pass a name to the generic methods; HUB_FAVORITE rows are keyed
	 * by hubId together with activityID or deviceID.
	 */
	public static final String CUSTOMIZE_GESTURE = "customize_gesture";
	public static final String CUSTOMIZE_BUTTON = "customize_button";
	public static final String ACTIVITY_CONFIG = "activity_config";
	public static final String HUB_FAVORITE = "hub_favorite";
	public static final String DEVICES = "devices";

	/**
	 * The element's primary-key condition must be a complete SQL condition, because no arguments
	 * are bound. Returns the number of rows removed, which is 0 when nothing matched.
	 */
	public static int delete(IHarmonyTable element) {
		boolean bClose = false;
		int nReturn = 0;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		nReturn = mDB.delete(element.getTableName(), element.getPrimaryKeyCondition(), null);
		if (bClose)
			close();
		return nReturn;
	}

	/**
	 * DatabaseUtils.queryNumEntries counts the rows in SQL without loading them into a cursor.
	 */
	public static long getRowCount(String tableName) {
		boolean bClose = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		long count = DatabaseUtils.queryNumEntries(mDB, tableName);
		if (bClose)
			close();
		return count;
	}

	/**
	 * On success, the new rowid is written back through setPrimaryKey, so later update or delete
	 * calls on the same element match this row. A failed insert returns -1 and leaves the element
	 * unchanged.
	 */
	public static long insert(IHarmonyTable element) {
		boolean bClose = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		long rowId = mDB.insert(element.getTableName(), null, element.getValues());
		if (rowId != -1) {
			element.setPrimaryKey(rowId);
		}
		if (bClose)
			close();
		return rowId;
	}

	/**
	 * Acts as an upsert. The returned value is the update count only, so 0 means the fallback
	 * insert was attempted. The rowid of that inserted row is not written back to the element.
	 */
	public static int update(IHarmonyTable element) {
		boolean bClose = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		int nReturn = mDB.update(element.getTableName(), element.getValues(), element.getPrimaryKeyCondition(), null);
		// no matching row yet, so store it as a new one
		if (nReturn == 0) {
			mDB.insert(element.getTableName(), null, element.getValues());
		}
		if (bClose)
			close();
		return nReturn;
	}

	/**
	 * The delete runs inside a transaction; if it throws, setTransactionSuccessful is never
	 * reached and endTransaction rolls the delete back.
	 */
	public static int delete(String tableName, String whereClause, String[] whereArgs) {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		int nReturn;
		mDB.beginTransaction();
		try {
			nReturn = mDB.delete(tableName, whereClause, whereArgs);
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
		return nReturn;
	}

	/**
	 * whereClause is appended as it is, so it must be a complete SQL condition with no
	 * placeholders. The rows are counted by loading them into a cursor.
	 */
	public static long getRowCount(String tableName, String whereClause) {
		boolean bClose = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		Cursor resultsCursor = mDB.rawQuery("select * from " + tableName + " where " + whereClause, null);
		long count = resultsCursor.getCount();
		resultsCursor.close();
		if (bClose)
			close();
		return count;
	}

	/**
	 * Returns the new rowid, or -1 when the insert fails.
	 */
	public long insert(String tableName, ContentValues values) {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		return mDB.insert(tableName, null, values);
	}

	/**
	 * Returns the number of changed rows; an exception thrown during the update skips
	 * setTransactionSuccessful, so the update is rolled back.
	 */
	public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		int nChanges;
		mDB.beginTransaction();
		try {
			nChanges = mDB.update(tableName, values, whereClause, whereArgs);
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
		return nChanges;
	}

	/**
	 * Matches on hubId, unlike deleteHubInfo, which matches the same table on remoteId.
	 */
	public static int delete3xHub(String pk) {

		String whereClause = "hubId = ?";
		String[] selectionArgs = { pk };
		int retValue = delete(CONNECTED_HUBS, whereClause, selectionArgs);
		return retValue;
	}

	/**
	 * A null where clause removes every row; the return value is the number of rows deleted.
	 */
	public static int deleteAllRecords(String tableName) {
		boolean bClose = false;
		int nReturn = 0;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		nReturn = mDB.delete(tableName, null, null);
		if (bClose)
			close();
		return nReturn;
	}

	public static int deleteHubInfo(String pkId) {

		String whereClause = "remoteId = ?";
		String[] selectionArgs = { pkId };
		int retValue = delete(CONNECTED_HUBS, whereClause, selectionArgs);
		return retValue;
	}

	/**
	 * A null or empty id returns false before the database is touched.
	 */
	public static boolean doesUuidExist(String pkId) {
		if (TextUtils.isEmpty(pkId)) {
			return false;
		}
		String query = " SELECT * FROM " + CONNECTED_HUBS + " where hubId = ?";

		boolean bClose = false;
		int count = 0;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		Cursor resultsCursor = mDB.rawQuery(query, new String[] { pkId });
		count = resultsCursor.getCount();
		resultsCursor.close();

		if (bClose)
			close();
		return count > 0;
	}

	public static void close() {
	}

	public static String convertDateToString(Date pDate) {
		return iso8601Format.format(pDate);
	}

	/**
	 * Returns null when the text does not match the pattern; a null argument also ends up in the
	 * catch block and returns null.
	 */
	public static Date convertStringToDate(String pDateStr) {
		try {
			return iso8601Format.parse(pDateStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns hubs with the newest lastConnected value first. With no rows the list is empty. If
	 * an IllegalStateException occurs, it is logged and the hubs read so far are returned.
	 */
	public static ArrayList<HubModel> getAllHubs() {
		ArrayList<HubModel> hubs = new ArrayList<HubModel>();
		boolean bclose = false;
		Cursor resultsCursor = null;
		String query = " SELECT * FROM " + HubModel.TABLE_NAME + " ORDER BY lastConnected Desc";

		if (mDB == null || !mDB.isOpen()) {
			open();
			bclose = true;
		}
		try {
			resultsCursor = mDB.rawQuery(query, null);
			if (!resultsCursor.isClosed() && resultsCursor.getCount() > 0) {
				while (resultsCursor.moveToNext()) {
					HubModel element = new HubModel();
					element.setValues(resultsCursor);
					hubs.add(element);
				}

			}
			resultsCursor.close();
			if (bclose)
				close();
		} catch (IllegalStateException e) {
			Logger.error("DBManager", "getAllHubs", "crash", e);
		}

		return hubs;
	}

	/**
	 * Returns device IDs ordered by position. The result is null, not an empty list, when the hub
	 * has no devices or the query fails before the list is created.
	 */
	public static ArrayList<String> getAllSortedDevices(String hubuuid) {
		boolean bClose = false;

		ArrayList<String> list = null;
		Cursor resultsCursor = null;

		// String.valueOf on a null hub id produces the text "null", so such a call matches only
		// rows whose hubUID is literally "null".
		String query = "SELECT * FROM " + DeviceModel.TABLE_NAME + " where hubUID=?" + " ORDER BY " + "position";

		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		try {
			resultsCursor = mDB.rawQuery(query, new String[] { String.valueOf(hubuuid) });

			if (!resultsCursor.isClosed() && resultsCursor.getCount() > 0) {
				list = new ArrayList<String>();
				while (resultsCursor.moveToNext()) {
					DeviceModel dm = new DeviceModel();
					dm.setValues(resultsCursor);
					list.add(dm.deviceID);
				}
			}
			resultsCursor.close();

			if (bClose)
				close();
		} catch (IllegalStateException e) {
			Logger.error("DBManager", "getAllSortedDevices", "crash", e);
		}
		return list;
	}

	/**
	 * Works like getAllSortedDevices but returns scene IDs. It also returns null when there are no
	 * rows, and it has no IllegalStateException handling.
	 */
	public static ArrayList<String> getAllSortedScenes(String hubuuid) {
		boolean bClose = false;
		ArrayList<String> list = null;

		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT * FROM ");
		sbQuery.append(SceneModel.TABLE_NAME);
		sbQuery.append(" where ");
		sbQuery.append("hubUID");
		sbQuery.append("=?");

		sbQuery.append(" ORDER BY ");
		sbQuery.append("position");
		String instructionsQuery = sbQuery.toString();
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		Cursor resultsCursor = mDB.rawQuery(instructionsQuery, new String[] { String.valueOf(hubuuid) });

		if (resultsCursor.getCount() > 0) {
			list = new ArrayList<String>();
			while (resultsCursor.moveToNext()) {
				SceneModel dm = new SceneModel();
				dm.setValues(resultsCursor);
				list.add(dm.sceneID);
			}
		}
		resultsCursor.close();
		if (bClose)
			close();
		return list;
	}

	/**
	 * Maps a HubInfo onto connected_hubs columns. remoteId, the tokens, the secret, accountId,
	 * baseImageUri and ssid are written as "" instead of null when empty. The other fields are
	 * passed through as they are.
	 */
	private static ContentValues getContentValues(HubInfo hubInfo) {
		ContentValues cValues = new ContentValues();

		if (!TextUtils.isEmpty(hubInfo.getRemoteId())) {
			cValues.put("remoteId", hubInfo.getRemoteId());
		} else {
			cValues.put("remoteId", "");
		}

		cValues.put("hubId", hubInfo.getUID());
		cValues.put("hubIp", hubInfo.getHostAddress());
		cValues.put("port", hubInfo.getPort());
		cValues.put("hubName", hubInfo.getName());
		cValues.put("hubType", hubInfo.getHubType().getID());

		String email = hubInfo.getEmail();
		cValues.put("userEmail", email);

		// tokens and the hub secret are stored encrypted with the user's e-mail
		String dbToken = hubInfo.getDBAuthToken();
		if (!TextUtils.isEmpty(dbToken)) {
			cValues.put("authToken", Utils.encryptToken(email, dbToken));
		} else {
			cValues.put("authToken", "");
		}

		dbToken = hubInfo.getDBRefreshToken();
		if (!TextUtils.isEmpty(dbToken)) {
			cValues.put("refreshToken", Utils.encryptToken(email, dbToken));
		} else {
			cValues.put("refreshToken", "");
		}

		dbToken = hubInfo.getHubSecret();
		if (!TextUtils.isEmpty(dbToken)) {
			cValues.put("hubSecret", Utils.encryptToken(email, dbToken));
		} else {
			cValues.put("hubSecret", "");
		}

		cValues.put("tokenExpiry", hubInfo.getTokenExpiryAsString());

		cValues.put("discoveryUrl", hubInfo.getDiscoveryServerUri());

		String dbStr = hubInfo.getAccountId();
		if (!TextUtils.isEmpty(dbStr)) {
			cValues.put("accountId", dbStr);
		} else {
			cValues.put("accountId", "");
		}

		cValues.put("fwVersion", hubInfo.getFWVersion());
		cValues.put("authBaseUrl", hubInfo.getAuthBaseUrl());

		dbStr = hubInfo.getBaseImageUri();
		if (!TextUtils.isEmpty(dbStr)) {
			cValues.put("baseImageUri", dbStr);
		} else {
			cValues.put("baseImageUri", "");
		}

		// Stored as 1 or 0, which is the value hasStoredOohHubs tests for.
		cValues.put("isOohEnabled", hubInfo.getOohEnabled() ? 1 : 0);

		dbStr = hubInfo.getSsid();
		if (!TextUtils.isEmpty(dbStr)) {
			cValues.put("ssid", dbStr);
		} else {
			cValues.put("ssid", "");
		}

		cValues.put("tokenRefresh", hubInfo.getTokenRefreshAsString());
		cValues.put("refreshIn", hubInfo.getTokenRefreshIn());
		return cValues;
	}

	/**
	 * Only the first matching row is read; returns null when the hub has no device with this ID.
	 */
	public static DeviceModel getDevice(String str, String deviceID) {
		Cursor resultsCursor = null;
		DeviceModel dm = null;
		boolean bClose = false;

		String query = "SELECT * FROM " + DeviceModel.TABLE_NAME + " where hubUID=? AND deviceID=?";

		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		resultsCursor = mDB.rawQuery(query, new String[] { String.valueOf(str), String.valueOf(deviceID) });
		if (resultsCursor.getCount() > 0) {
			resultsCursor.moveToNext();
			dm = new DeviceModel();
			dm.setValues(resultsCursor);
		}

		resultsCursor.close();
		if (bClose)
			close();
		return dm;
	}

	/**
	 * Narrows the lookup by groupId as well; only the first match is used, and null is returned
	 * when there is none.
	 */
	public static DeviceModel getDevice(String hubUUId, String deviceID, String groupName) {
		Cursor resultsCursor = null;
		DeviceModel dm = null;
		boolean bClose = false;

		String query = "SELECT * FROM " + DeviceModel.TABLE_NAME + " where hubUID=? AND deviceID=? AND groupId=?";

		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		resultsCursor = mDB.rawQuery(query,
				new String[] { String.valueOf(hubUUId), String.valueOf(deviceID), String.valueOf(groupName) });
		if (resultsCursor.getCount() > 0) {
			resultsCursor.moveToNext();
			dm = new DeviceModel();
			dm.setValues(resultsCursor);
		}

		resultsCursor.close();
		if (bClose)
			close();
		return dm;
	}

	/**
	 * Returns how many HUB_FAVORITE rows match the hub and device: 0 means none, and -1 means an
	 * IllegalStateException cut the query short.
	 */
	public static int getDeviceFavorite(String hubId, String deviceId) {
		DBManager dbManager = new DBManager();
		Cursor resultsCursor = null;
		int count = -1;
		try {
			resultsCursor = dbManager.query(DBManager.HUB_FAVORITE, new String[] { "hubId", "deviceID" },
					"hubId = ? and deviceID = ?", new String[] { hubId, deviceId }, null);

			count = resultsCursor.getCount();

			if (!resultsCursor.isClosed()) {
				resultsCursor.close();
			}
		} catch (IllegalStateException e) {
			if (resultsCursor != null && !resultsCursor.isClosed()) {
				resultsCursor.close();
			}

		}
		return count;

	}

	/**
	 * The key is appended as a number, so no argument is bound. Returns a Favorite that wraps the
	 * first matching model, or null.
	 */
	public static IFavorite getFavorite(long favoritePK) {

		FavoriteModel fm = null;
		Cursor resultsCursor = null;
		boolean bClose = false;
		String query = "SELECT * FROM " + FavoriteModel.TABLE_NAME + " where favPK=" + favoritePK;

		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		resultsCursor = mDB.rawQuery(query, null);
		if (resultsCursor.getCount() > 0) {
			resultsCursor.moveToNext();
			fm = new FavoriteModel();
			fm.setValues(resultsCursor);
		}
		resultsCursor.close();
		if (bClose)
			close();

		if (fm != null) {
			Favorite fObj = new Favorite(fm);
			return fObj;
		}
		return null;

	}

	/**
	 * Every matching row overwrites the result, so when several favorites share the URL, the last
	 * row the cursor returns wins. Returns null when none match.
	 */
	public static String getFavoriteIconFromURL(String imageUrl) {
		String imageNamefromSQL = null;
		boolean bClose = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		Cursor resultsCursor = mDB.query(FavoriteModel.TABLE_NAME, new String[] { "channelImageFile" },
				"channelImageURL = ? ", new String[] { imageUrl }, null, null, null);
		int count = resultsCursor.getCount();
		if (count > 0) {
			while (resultsCursor.moveToNext()) {
				imageNamefromSQL = resultsCursor.getString(resultsCursor.getColumnIndex("channelImageFile"));

			}
		}
		resultsCursor.close();

		if (bClose) {
			close();
		}

		return imageNamefromSQL;

	}

	/**
	 * Same counting scheme as getDeviceFavorite, but keyed on activityID; -1 means the query
	 * failed.
	 */
	public static int getHubFavorite(String hubId, String activityId) {
		DBManager dbManager = new DBManager();
		Cursor resultsCursor = null;
		int count = -1;
		try {
			resultsCursor = dbManager.query(DBManager.HUB_FAVORITE, new String[] { "hubId", "activityID" },
					"hubId = ? and activityID = ?", new String[] { hubId, activityId }, null);

			count = resultsCursor.getCount();

			if (!resultsCursor.isClosed()) {
				resultsCursor.close();
			}
		} catch (IllegalStateException e) {
			if (resultsCursor != null && !resultsCursor.isClosed()) {
				resultsCursor.close();
			}

		}
		return count;

	}

	/**
	 * Returns an empty list, never null, when the hub and activity have no favorites.
	 */
	public static ArrayList<FavoriteModel> getFavorites(String hubPK, String activityId) {
		ArrayList<FavoriteModel> list = new ArrayList<FavoriteModel>();
		Cursor resultsCursor = null;
		String query = " SELECT * FROM " + FavoriteModel.TABLE_NAME + " WHERE hubPK = ?";
		query += " AND activityID = ?";
		boolean bClose = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		resultsCursor = mDB.rawQuery(query, new String[] { String.valueOf(hubPK), String.valueOf(activityId) });
		if (resultsCursor.getCount() > 0) {
			while (resultsCursor.moveToNext()) {
				FavoriteModel fav = new FavoriteModel();
				fav.setValues(resultsCursor);
				list.add(fav);
			}
		}
		resultsCursor.close();
		if (bClose)
			close();
		return list;
	}

	/**
	 * Same as getFavorites but filtered by deviceID; it also returns an empty list when nothing
	 * matches.
	 */
	public static ArrayList<FavoriteModel> getFavoritesByDeviceId(String hubPK, String deviceId) {
		ArrayList<FavoriteModel> list = new ArrayList<FavoriteModel>();
		Cursor resultsCursor = null;
		String query = " SELECT * FROM " + FavoriteModel.TABLE_NAME + " WHERE hubPK = ?";
		query += " AND deviceID = ?";
		boolean bClose = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		resultsCursor = mDB.rawQuery(query, new String[] { String.valueOf(hubPK), String.valueOf(deviceId) });
		if (resultsCursor.getCount() > 0) {
			while (resultsCursor.moveToNext()) {
				FavoriteModel fav = new FavoriteModel();
				fav.setValues(resultsCursor);
				list.add(fav);
			}
		}
		resultsCursor.close();
		if (bClose)
			close();
		return list;
	}

	/**
	 * Looks up a hub by its uUID column and returns the first match, or null.
	 */
	public static HubModel getHub(String str) {
		Cursor resultsCursor = null;
		HubModel hm = null;
		boolean bClose = false;
		String query = "SELECT * FROM " + HubModel.TABLE_NAME + " where uUID=?";
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}
		resultsCursor = mDB.rawQuery(query, new String[] { String.valueOf(str) });
		if (resultsCursor.getCount() > 0) {
			resultsCursor.moveToNext();
			hm = new HubModel();
			hm.setValues(resultsCursor);
		}

		resultsCursor.close();

		if (bClose)
			close();
		return hm;

	}

	/**
	 * Looks up by remoteId. A null id returns null without a query, and only the first matching
	 * row is turned into a HubInfo.
	 */
	public static HubInfo getHubInfo(String pkId) {
		if (pkId == null) {
			return null;
		}
		HubInfo hubInfo = null;

		String query = " SELECT * FROM " + CONNECTED_HUBS + " where remoteId = ?";
		boolean bClose = false;

		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		Cursor hubInfoCursor = mDB.rawQuery(query, new String[] { pkId });
		int count = hubInfoCursor.getCount();

		if (count > 0) {
			hubInfoCursor.moveToFirst();
			hubInfo = new HubInfo(hubInfoCursor);
		}
		hubInfoCursor.close();

		if (bClose)
			close();

		return hubInfo;
	}

	/**
	 * Same as getHubInfo but keyed on hubId, the column the other 3x methods use.
	 */
	public static HubInfo get3xHubInfo(String pkId) {
		if (pkId == null) {
			return null;
		}
		HubInfo hubInfo = null;

		String query = " SELECT * FROM " + CONNECTED_HUBS + " where hubId = ?";
		boolean bClose = false;

		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		Cursor hubInfoCursor = mDB.rawQuery(query, new String[] { pkId });
		int count = hubInfoCursor.getCount();

		if (count > 0) {
			hubInfoCursor.moveToFirst();
			hubInfo = new HubInfo(hubInfoCursor);
		}
		hubInfoCursor.close();

		if (bClose)
			close();

		return hubInfo;
	}

	/**
	 * hubPK is inlined as a number while activityID is bound as an argument; returns null when no
	 * row matches.
	 */
	public static HarmonyActivityModel getActivity(long hubPK, String activityID) {
		Cursor resultsCursor = null;
		HarmonyActivityModel dm = null;
		boolean bClose = false;

		String query = "SELECT * FROM " + HarmonyActivityModel.TABLE_NAME + " where hubPK=" + Long.toString(hubPK);
		query += " AND activityID=?";
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		resultsCursor = mDB.rawQuery(query, new String[] { String.valueOf(activityID) });
		if (resultsCursor.getCount() > 0) {
			resultsCursor.moveToNext();
			dm = new HarmonyActivityModel();
			dm.setValues(resultsCursor);
		}

		resultsCursor.close();
		if (bClose)
			close();
		return dm;
	}

	/**
	 * Never returns null. With an empty table it returns a fresh, unfilled HubModel, so callers
	 * have to check its fields rather than test for null.
	 */
	public static HubModel getLastConnectedHub() {

		HubModel hubModel = new HubModel();
		Cursor resultsCursor = null;
		String query = " SELECT * FROM " + HubModel.TABLE_NAME + " ORDER BY lastConnected Desc LIMIT 1";

		boolean retValue = false;

		if (mDB == null || !mDB.isOpen()) {
			open();
			retValue = true;
		}

		resultsCursor = mDB.rawQuery(query, null);
		if (resultsCursor.getCount() > 0) {
			resultsCursor.moveToNext();
			hubModel.setValues(resultsCursor);
		}
		resultsCursor.close();
		if (retValue) {
			close();
		}

		return hubModel;

	}

	/**
	 * contains relies on HubInfo.equals, so rows that HubInfo considers equal are added only once.
	 * Each check scans the list, so n rows cost about n squared comparisons.
	 */
	public static ArrayList<HubInfo> getSavedHubs() {
		ArrayList<HubInfo> hubs = new ArrayList<HubInfo>();
		boolean bClose = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		Cursor cursor = mDB.rawQuery(" SELECT * FROM " + CONNECTED_HUBS, null);
		int count = cursor.getCount();

		if (count > 0) {
			while (cursor.moveToNext()) {
				HubInfo hubInfo = null;
				hubInfo = new HubInfo(cursor);
				if (!hubs.contains(hubInfo)) {
					hubs.add(hubInfo);
				}
			}
		}
		cursor.close();

		if (bClose)
			close();

		return hubs;
	}

	public static SceneModel getScene(String str, String sceneID) {
		Cursor resultsCursor = null;
		SceneModel dm = null;
		boolean bClose = false;

		String query = "SELECT * FROM " + SceneModel.TABLE_NAME + " where hubUID=? AND sceneID=?";

		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		resultsCursor = mDB.rawQuery(query, new String[] { String.valueOf(str), String.valueOf(sceneID) });
		if (resultsCursor.getCount() > 0) {
			resultsCursor.moveToNext();
			dm = new SceneModel();
			dm.setValues(resultsCursor);
		}
		resultsCursor.close();
		if (bClose)
			close();
		return dm;
	}

	/**
	 * True when any connected hub row has isOohEnabled set to 1.
	 */
	public static boolean hasStoredOohHubs() {

		Cursor resultsCursor = null;
		boolean retValue = false;
		boolean closureRequired = false;
		if (mDB == null || !mDB.isOpen()) {
			open();
			closureRequired = true;
		}

		resultsCursor = mDB.rawQuery(" SELECT * FROM " + CONNECTED_HUBS + " where isOohEnabled == 1", null);

		retValue = resultsCursor.getCount() > 0 ? true : false;
		resultsCursor.close();
		if (closureRequired) {
			close();
		}

		return retValue;

	}

	/**
	 * The outcome is only logged: a rowid above 0 logs true, and a failed insert (-1) logs false.
	 */
	public static void insertHubInfo(HubInfo hubInfo) {

		DBManager dbManager = new DBManager();
		long retValue = dbManager.insert(CONNECTED_HUBS, getContentValues(hubInfo));
		boolean isInserted = retValue > 0;
		Logger.debug("DBManager", "insertHubInfo", "inserted hubinfo: " + isInserted);
	}

	/**
	 * Performs an upsert keyed on hubId and activityID. When activityId is null, the update is
	 * skipped and retValue stays 0, so every such call adds a new row.
	 */
	public static void insertToHubFavorite(String hubId, String activityId, String providerId, String deviceId) {
		DBManager dbManager = new DBManager();
		long retValue = 0;

		ContentValues content = new ContentValues();
		content.put("hubId", hubId);
		content.put("activityID", activityId);
		content.put("providerID", providerId);
		content.put("deviceID", deviceId);

		String whereClause = "hubId = ? and activityID = ?";
		String[] selectionArgs = { hubId, activityId };

		if (activityId != null) {
			retValue = dbManager.update(DBManager.HUB_FAVORITE, content, whereClause, selectionArgs);
		}

		if (retValue == 0) {
			retValue = dbManager.insert(DBManager.HUB_FAVORITE, content);
		}

	}

	/**
	 * This is the remoteId counterpart of doesUuidExist; a null or empty id returns false.
	 */
	public static boolean isAlreadyPaired(String pkId) {
		if (TextUtils.isEmpty(pkId)) {
			return false;
		}

		String query = " SELECT * FROM " + CONNECTED_HUBS + " where remoteId = ?";

		boolean goodToClose = false;
		int count = 0;
		if (mDB == null || !mDB.isOpen()) {
			open();
			goodToClose = true;
		}

		Cursor resultsCursor = mDB.rawQuery(query, new String[] { pkId });
		count = resultsCursor.getCount();
		resultsCursor.close();

		if (goodToClose)
			close();
		return count > 0;
	}

	/**
	 * open() must have run at least once, because mDBHandle is assigned only there.
	 */
	public static boolean isDBUpdated() {
		return mDBHandle.isUpgraded;
	}

	/**
	 * Synchronized, so two threads opening at once cannot each create a handler. The handler is
	 * built lazily from the SDKManager context.
	 */
	public synchronized static void open() {
		if (mDBHandle == null) {
			mDBHandle = new SQLiteDBHandler(SDKManager.getContext());
		}

		if (mDB == null || !mDB.isOpen()) {
			mDB = mDBHandle.getWritableDatabase();
		}
	}

	/**
	 * Rewrites every column from getContentValues for rows whose hubId matches. Returns 0 when no
	 * row matches, and unlike update(IHarmonyTable) it does not insert.
	 */
	public static int update3xHubInfo(String pkId, HubInfo hubInfo) {
		DBManager dbManager = new DBManager();
		String whereClause = "hubId = ?";
		String[] selectionArgs = { pkId };

		int nChanges = dbManager.update(CONNECTED_HUBS, getContentValues(hubInfo), whereClause, selectionArgs);

		return nChanges;
	}

	/**
	 * Returns the update count; when it is 0 the element's values are inserted as a new row, and
	 * the return value stays 0.
	 */
	public static int updateElement(IHarmonyTable element) {
		boolean bClose = false;
		int nReturn = 0;

		if (mDB == null || !mDB.isOpen()) {
			open();
			bClose = true;
		}

		nReturn = mDB.update(element.getTableName(), element.getValues(), element.getPrimaryKeyCondition(), null);

		if (bClose)
			close();
		if (nReturn == 0) {
			mDB.insert(element.getTableName(), null, element.getValues());
		}
		return nReturn;
	}

	/**
	 * Same as update3xHubInfo but matches rows on remoteId.
	 */
	public static int updateHubInfo(String pkId, HubInfo hubInfo) {
		DBManager dbManager = new DBManager();
		String whereClause = "remoteId = ?";
		String[] selectionArgs = { pkId };

		int nChanges = dbManager.update(CONNECTED_HUBS, getContentValues(hubInfo), whereClause, selectionArgs);

		return nChanges;
	}

	/**
	 * Null entries are skipped but still counted in the returned length; for example, three
	 * entries with one null return 3. If any insert fails, the method returns 0 before
	 * setTransactionSuccessful, so endTransaction rolls back every row inserted in this call.
	 */
	public int bulkInsert(String tableName, ContentValues[] values) {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		mDB.beginTransaction();
		try {
			for (ContentValues cv : values) {
				if (cv == null) {
					continue;
				}
				long newID = mDB.insert(tableName, null, cv);
				if (newID < 0) {
					return 0;
				}
			}
			mDB.setTransactionSuccessful();
			return values.length;
		} finally {
			mDB.endTransaction();
		}
	}

	/**
	 * Returns the shared handle itself, opening it first if needed.
	 */
	public SQLiteDatabase getDatabase() {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		return mDB;
	}

	/**
	 * Queries a single table with no grouping or having clause; the caller must close the returned
	 * cursor.
	 */
	public Cursor query(String tableName, String[] projection, String whereClause, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);
		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		return qb.query(mDB, projection, whereClause, selectionArgs, null, null, sortOrder);
	}

}
