/*
 * Maps one hub activity to a row of the SQLite Activity table, and adds favorites and
 * gesture-command helpers on top of the inherited activity configuration. Rows come in through
 * setValues from a Cursor and go out through getValues, while getPrimaryKeyCondition and
 * setPrimaryKey identify the row for DBManager. The hub identifier set by setHubUID and the
 * activityID together select this activity's favorites in the Favorite table. getFavoriteList
 * fills a cached list, and addFavorite keeps that list in step with each insert. Gesture commands
 * are resolved by id against the inherited configuration.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.UUID;

import json.JsonObject;

public class ActivityModel extends HarmonyActivity implements IHarmonyTable {
	/**
	 * Defaults of -1 and null mark a model that has not yet been loaded from or saved to the
	 * database.
	 */
	public long activityPK = -1;
	public long hubPK = -1;
	public String activityID = null;
	public int order = -1;
	public String imageHash = null;

	public static String TABLE_NAME = "Activity";
	public static final String ACTIVITYPK = "activityPK";
	public static final String HUBID = "hubPK";
	public static final String ACTIVITYID = "activityID";
	public static final String POSITION = "position";
	public static final String IMAGEHASH = "imageHash";
	public static final String CHANGED = "changed";
	public static final String NEW = "new";
	public static final String NO_CHANGE = "nochange";

	public static final String FULL_SETUP = "Full";

	/**
	 * Favorites cached by getFavoriteList; this stays null until that call, and whether it is null
	 * changes how addFavorite picks positions.
	 */
	private ArrayList<IFavorite> mFavList;
	/**
	 * Hub identifier written as hubPK when querying or inserting favorites and building gesture
	 * commands; set through setHubUID.
	 */
	private String uUID;
	private String activityStatus;

	public ActivityModel(IConfigManager cfgMgr, JsonObject jActivity) {
		super(cfgMgr, jActivity);
	}

	/**
	 * activityPK declared as INTEGER PRIMARY KEY is SQLite's row id, so a row inserted without it
	 * is given a key automatically.
	 */
	public static String getCreateTable() {
		String sql = "CREATE TABLE " + TABLE_NAME;
		sql += " (" + ACTIVITYPK + " INTEGER PRIMARY KEY"
				+ ", " + HUBID + " INTEGER"
				+ ", " + ACTIVITYID + " varchar(50)"
				+ ", " + POSITION + " INTEGER"
				+ "," + IMAGEHASH + " varchar(50)" + " )";

		return sql;
	}

	/**
	 * The cursor must already sit on a row of this table; getColumnIndex returns -1 for a missing
	 * column, and reading at -1 throws.
	 */
	public void setValues(Cursor cur) {
		activityPK = cur.getLong(cur.getColumnIndex(ACTIVITYPK));
		hubPK = cur.getLong(cur.getColumnIndex(HUBID));
		activityID = cur.getString(cur.getColumnIndex(ACTIVITYID));
		order = cur.getInt(cur.getColumnIndex(POSITION));
		imageHash = cur.getString(cur.getColumnIndex(IMAGEHASH));
	}

	public ContentValues getValues() {

		// The primary key is left out so the same values serve both insert, where SQLite assigns
		// the key, and update, where getPrimaryKeyCondition selects the row.
		ContentValues values = new ContentValues();

		values.put(HUBID, hubPK);
		values.put(ACTIVITYID, activityID);
		values.put(POSITION, order);
		values.put(IMAGEHASH, imageHash);
		return values;
	}

	public String getPrimaryKeyCondition() {
		// Gives a WHERE clause such as activityPK=12; an unsaved model gives activityPK=-1.
		return ACTIVITYPK + "=" + activityPK;
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	public void setPrimaryKey(long id) {
		activityPK = id;
	}

	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append("{ ").append(ACTIVITYPK).append(": ").append(activityPK);
		buf.append("; ").append(HUBID).append(": ").append(hubPK);
		buf.append("; ").append(ACTIVITYID).append(": ").append(activityID);
		buf.append("; ").append(POSITION).append(": ").append(order);
		buf.append("; ").append(IMAGEHASH).append(": ").append(imageHash);
		buf.append(" }");
		return buf.toString();
	}

	public void setHubUID(String uuid) {
		uUID = uuid;
	}

	public int getFavoritesCount() {
		// Counts Favorite rows whose hubPK equals the hub identifier and whose activityID matches
		// this activity, with both values quoted as SQL string literals.
		return (int) DBManager.getRowCount(FavoriteModel.TABLE_NAME, "hubPK"
				+ " = " + sqlLiteral(uUID) + " AND " + "activityID" + "= " + sqlLiteral(activityID));
	}

	private static String sqlLiteral(String value) {
		// String.valueOf turns null into the text null, so a missing value is compared as that
		// quoted word rather than as SQL NULL; sqlEscapeString wraps the value in single quotes
		// and doubles any quote inside it.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public ArrayList<IFavorite> getFavoriteList() {
		// Each call replaces the cache with a fresh read, so later addFavorite calls update this
		// new list.
		mFavList = new ArrayList<IFavorite>();
		ArrayList<FavoriteModel> favList = DBManager.getFavorites(uUID, activityID);
		for (FavoriteModel fav : favList) {
			mFavList.add(new Favorite(fav));
		}
		return mFavList;
	}

	public void addFavorite(String id, String name, String imgURL,
			int position, Bitmap bitmap) {

		FavoriteModel favorite = new FavoriteModel();
		favorite.hubPK = uUID;
		favorite.activityID = activityID;
		favorite.channelNo = id;
		favorite.channelName = name;
		favorite.channelImageURL = imgURL;
		// A position of zero or less appends: with three cached favorites the new one gets
		// position 4, and without a cache the stored row count plus one is used.
		if(position <= 0) {
			position = (mFavList != null ? mFavList.size() : getFavoritesCount()) + 1;
		}
		favorite.order = position;
		// The default marker is stored as is; otherwise an icon file already recorded for the same
		// URL is reused, and the bitmap is written under a new random .png name only when none
		// exists.
		if("fav:default".equalsIgnoreCase(favorite.channelImageURL)) {
			favorite.channelImageFile = "fav:default";
		} else {
			favorite.channelImageFile = DBManager.getFavoriteIconFromURL(favorite.channelImageURL);
			if(favorite.channelImageFile == null) {
				favorite.channelImageFile = UUID.randomUUID().toString() + ".png";
				Utils.saveBitmapToFile(bitmap, favorite.channelImageFile);
			}
		}

		DBManager.insert(favorite);

		// The cache is updated only if it was loaded; positions are 1-based, so position 2 in a
		// list of three goes to index 1, and a position past the size appends.
		if(mFavList != null) {

			if (mFavList.size() < position) {
				mFavList.add(new Favorite(favorite));
			} else {
				mFavList.add(position - 1, new Favorite(favorite));
			}
		}
	}

	public void save(){
		DBManager.update(this);
	}
	public String getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(String activityStatus) {
		this.activityStatus = activityStatus;
	}

	/**
	 * cmdNames must have at least as many entries as commandNames, since each entry uses the next
	 * one in step. orderNumber rises by one per command, so starting at 10 with three entries
	 * gives 10, 11 and 12.
	 */
	public ArrayList<GestureCommand> getGestureCommands(String[] commandNames,
                                                        final String[] cmdNames,
                                                        int orderNumber,
                                                        boolean isRemappable) {
		ArrayList<GestureCommand> gestureCommands = new ArrayList<GestureCommand>(commandNames.length);
		boolean remappable;
		String commandName;
		int i = 0;

		for (String commandNameAndType : commandNames) {
			Logger.debug("ActivityModel","getGestureCommands","Gesture command to find: " + commandNameAndType);
			GestureCommand command;
			String[] remappableTypeSplits = commandNameAndType.split(",");
			// Only with isRemappable is the entry parsed: "Mute,0" gives Mute, not remappable,
			// while "Mute" or a three-part entry gives the first part, remappable; a non-numeric
			// flag makes parseInt throw.
			if (isRemappable) {
				// entries look like "<command>,<0|1>"; 0 marks the command as not remappable
				if (remappableTypeSplits.length == 2) {
					commandName = remappableTypeSplits[0];
					remappable = Integer.parseInt(remappableTypeSplits[1]) != 0;
				} else {
					commandName = remappableTypeSplits[0];
					remappable = true;
				}
			} else {
				commandName = commandNameAndType;
				remappable = true;
			}
			// An unknown command id still yields a GestureCommand with a null device id and
			// command, so the result keeps one entry per input.
			Command deviceCommand = (Command) getCommandFromId(commandName);
			if (deviceCommand != null) {
				command = new GestureCommand(uUID,
						cmdNames[i++],
						orderNumber,
						activityID,
						deviceCommand.getDeviceID(),
						deviceCommand);
			} else {
				command = new GestureCommand(uUID,
						cmdNames[i++],
						orderNumber,
						activityID,
						null,
						null);
			}
			if (remappable) {
				command.setRemapable(true);
			} else {
				command.setRemapable(false);
			}
			gestureCommands.add(command);
			orderNumber++;
		}
		return gestureCommands;
	}
}
