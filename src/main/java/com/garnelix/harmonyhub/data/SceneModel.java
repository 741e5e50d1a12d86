/*
 * Maps one row of the "scenetable" table to and from Android ContentValues and Cursor through the
 * IHarmonyTable methods. getCreateTable supplies the schema that SQLiteDBHandler runs. getValues
 * and setValues convert a row, and the scenePK field plus getPrimaryKeyCondition identify the row
 * for later updates. The Java field order is stored in the position column.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.database.Cursor;

public class SceneModel implements IHarmonyTable{
	
	public static String TABLE_NAME = "scenetable";
	public static final String SCENEPK = "scenePK";
	public static final String HUBUID = "hubUID";
	public static final String SCENEID = "sceneID";
	public static final String POSITION = "position";
	
	/**
	 * Remains -1 until setPrimaryKey or setValues assigns the real row id.
	 */
	public long scenePK = -1;
	public String hubUID = null;
	public String sceneID = null;
	public int	order = -1;
	public String groupId = " ";
	
	/**
	 * Uses IF NOT EXISTS, which lets SQLiteDBHandler run it both at creation and in the version-14
	 * upgrade.
	 */
	public static String getCreateTable(){
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_NAME);			
		builder.append(" (scenePK INTEGER PRIMARY KEY, hubUID " +
				"varchar(50), sceneID varchar(50), position INTEGER )");
		return  builder.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * scenePK is left out, so on insert SQLite assigns the integer primary key; the new row id is
	 * then handed back through setPrimaryKey.
	 */
	@Override
	public ContentValues getValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(HUBUID, hubUID); 
		contentValues.put(SCENEID, sceneID); 
		contentValues.put(POSITION, order); 
		return contentValues;
	}

	/**
	 * Builds a WHERE fragment; for example, scenePK 5 gives "scenePK=5".
	 */
	@Override
	public String getPrimaryKeyCondition() {
		return SCENEPK + "=" + scenePK;
	}

	@Override
	public void setPrimaryKey(long row) {
		scenePK = row;
	}

	/**
	 * Columns are looked up by name, so the cursor may list them in any order, but it must include
	 * all four.
	 */
	@Override
	public void setValues(Cursor p_Cursor) {
		int index = p_Cursor.getColumnIndex(SCENEPK);
		scenePK = p_Cursor.getLong(index);
		index = p_Cursor.getColumnIndex(HUBUID);
		hubUID = p_Cursor.getString(index);
		index = p_Cursor.getColumnIndex(SCENEID);
		sceneID = p_Cursor.getString(index);
		index = p_Cursor.getColumnIndex(POSITION);
		order = p_Cursor.getInt(index);	
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("{ ");
		buffer.append(SCENEPK).append(": ").append(scenePK).append("; ");
		buffer.append(HUBUID).append(": ").append(hubUID).append("; ");
		buffer.append(SCENEID).append(": ").append(sceneID).append("; ");
		buffer.append(POSITION).append(": ").append(order).append(" }");
		return buffer.toString();
	}
}
