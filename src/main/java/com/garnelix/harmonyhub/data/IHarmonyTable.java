package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A data row that can be written to and read from its own table; the primary key condition must
 * pick out exactly one row.
 */
public interface IHarmonyTable
{
	/**
	 * Returns the table name of this data row.
	 */
	public abstract String getTableName();

	/**
	 * Sets the primary key of this data row.
	 */
	public abstract void setPrimaryKey(long id);

	/**
	 * Returns the condition which when included in a SQL SELECT, UPDATE,
	 * DELETE statement will select only the uniquely identifying row.
	 */
	public abstract String getPrimaryKeyCondition();

	/**
	 * Sets all the field values of this data row.
	 */
	public abstract void setValues(Cursor cursor);

	/**
	 * Returns the field values of this data row in the form of a ContentValues
	 * object.
	 */
	public abstract ContentValues getValues();
}
