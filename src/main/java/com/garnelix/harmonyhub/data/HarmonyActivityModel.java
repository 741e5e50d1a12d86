/*
 * Maps one hub activity to a row of the SQLite Activity table, with the same columns and helpers
 * as ActivityModel but holding the activity configuration as a separate IHarmonyActivity instead
 * of inheriting it. The hub identifier and activity come from the two-argument constructor or from
 * setHubUID and setActivity, and row fields come from setValues. Favorites are read into a cache
 * by getFavoriteList and extended by addFavorite. save writes the fields back through DBManager,
 * and one overload first moves the activity to a new position.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.util.Log;

import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.UUID;

public class HarmonyActivityModel implements IHarmonyTable {


	/**
	 * Same table name and columns as ActivityModel, so both classes read and write the same rows.
	 */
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
	 * Defaults of -1 and null mark a model that has not been loaded from or stored to the
	 * database.
	 */
	public long activityPK = -1;
	public long hubPK = -1;
	public String activityID = null;
	public int order = -1;
	public String imageHash = null;	
	
	private String uUID;	
	/**
	 * Source of command lookups in getGestureCommands; the no-argument constructor leaves it null,
	 * so setActivity must be called before that method.
	 */
	private IHarmonyActivity hActivity;
	private String activityStatus;
	/**
	 * Stays null until getFavoriteList runs, which decides how addFavorite numbers and places new
	 * entries.
	 */
	private ArrayList<IFavorite> mFavList;
	
	/**
	 * Leaves the hub identifier and activity unset; setValues, setHubUID and setActivity fill them
	 * in later.
	 */
	public HarmonyActivityModel() {
		
	}
	
	public HarmonyActivityModel(String hubUUID, IHarmonyActivity activity) {
		uUID = hubUUID;
		hActivity = activity;
	}
	
	/**
	 * The INTEGER PRIMARY KEY column is SQLite's row id, so inserts that omit it get a key
	 * assigned.
	 */
	public static String getCreateTable() {
		String sql = "CREATE TABLE " + TABLE_NAME;
		sql += " (" + ACTIVITYPK + " INTEGER PRIMARY KEY"
				+ ", " + HUBID + " INTEGER"
				+ ", " + ACTIVITYID + " varchar(50)"
				+ ", " + POSITION + " INTEGER"
				+ "," + IMAGEHASH + " varchar(50)"
				+ " )";
		
		return sql;
	}	
	
	/**
	 * The cursor must be positioned on a row; a missing column gives index -1, and reading it
	 * throws.
	 */
	public void setValues(Cursor cur) {
		activityPK = cur.getLong(cur.getColumnIndex(ACTIVITYPK));
		hubPK = cur.getLong(cur.getColumnIndex(HUBID));
		activityID = cur.getString(cur.getColumnIndex(ACTIVITYID));
		order = cur.getInt(cur.getColumnIndex(POSITION));
		imageHash = cur.getString(cur.getColumnIndex(IMAGEHASH));
	}
	
	public ContentValues getValues() {
		
		// activityPK is omitted, so these values work for inserts, where SQLite assigns the key,
		// and for updates, which use getPrimaryKeyCondition.
		ContentValues values = new ContentValues();
		
		values.put(HUBID, hubPK);
		values.put(ACTIVITYID, activityID);
		values.put(POSITION, order);
		values.put(IMAGEHASH, imageHash);
		return values;
	}
	
	public String getPrimaryKeyCondition() {
		// Produces, for example, activityPK=7, or activityPK=-1 before the model is saved.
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
	
	public void setActivity(IHarmonyActivity activity) {
		hActivity = activity;
	}

	public int getFavoritesCount() {
		// Matches favorites on both the hub identifier and activityID, each escaped into a quoted
		// literal.
		return (int) DBManager.getRowCount(FavoriteModel.TABLE_NAME, "hubPK"
				+ " = " + sqlLiteral(uUID) + " AND " + "activityID" + "= " + sqlLiteral(activityID));
	}

	private static String sqlLiteral(String value) {
		// A null value becomes the quoted text null, not SQL NULL; embedded single quotes are
		// doubled.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public ArrayList<IFavorite> getFavoriteList() {
		// Rebuilds the cache on every call from the current database rows.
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
		// Zero or a negative position means append: with two cached entries the favorite becomes
		// position 3, and with no cache the stored count plus one is used.
		if(position <= 0) {
			position = (mFavList != null ? mFavList.size() : getFavoritesCount()) + 1;
		}
		favorite.order = position;
		// Apart from the default marker, an icon file already stored for the URL is reused; a new
		// random .png file is saved from the bitmap only when none is found.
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
		// Only a loaded cache is touched; 1-based position 1 inserts at index 0, and a position
		// larger than the size appends.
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
	
    /**
     * Sets order before updating, so the stored position column changes along with the other
     * values; the row is still chosen by activityPK.
     */
    public void save(int position){
        order = position;
        DBManager.update(this);
    }
    
	public String getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(String activityStatus) {
		this.activityStatus = activityStatus;
	}
		
	/**
	 * Each commandNames entry uses the next cmdNames entry and the next orderNumber, so cmdNames
	 * must be at least as long as commandNames.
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
			Log.w("Gestures", "Gesture command to find: " + commandNameAndType);
			GestureCommand command;
			String[] remappableTypeSplits = commandNameAndType.split(",");
			// "Play,1" yields Play, remappable, and "Play,0" not remappable; entries without
			// exactly two parts use the first part and stay remappable, and a non-numeric flag
			// throws from parseInt.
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
			// Lookup goes through hActivity; an unknown id still produces an entry, with null
			// device id and command.
			Command deviceCommand = (Command) hActivity.getCommandFromId(commandName);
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
