/*
 * Maps rows of the AppInfo table to AppInfo entities, supplying the table name, column list and
 * log tag alongside fromCursor. fromCursor reads ten columns of the cursor's current row, turns
 * two of them into string arrays and one into a JSON payload, and returns null when the cursor is
 * empty or a read fails.
 */
package app.store.mapper;

import android.database.Cursor;
import android.util.Log;

import app.store.converter.Converters;
import app.store.entity.AppInfo;
import app.store.entity.Entity;
import json.JsonException;
import json.JsonObject;

public final class AppInfoMapper extends EntityMapper {

    private static final String LOG_TAG = "g1.b";
    public static AppInfoMapper instance;
    /**
     * Holds the entity's own AppInfo.COLUMNS array rather than a copy, and getColumns returns this
     * same array.
     */
    public static final String[] columns = AppInfo.COLUMNS;

    
    /** Not publicly available */
    protected AppInfoMapper() {
        super(null);
        
    }

    @Override
    public final String getTableName() {
        return "AppInfo";
    }

    @Override
    public final String[] getColumns() {
        return columns;
    }

    @Override
    public final String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public final Entity fromCursor(final Cursor cursor) {
        AppInfo ai = null;
        String payloadString = null;

        // A cursor with no rows skips every read and returns null, so callers get null both for an
        // empty result and for a failed read.
        if (cursor.getCount() != 0) {
            try {
                ai = new AppInfo();
                ai.id = cursor.getLong(getColumnIndex(cursor, 0));
                ai.packageName = cursor.getString(getColumnIndex(cursor,
                        1));
                ai.iconUrl = cursor.getString(getColumnIndex(cursor,
                        6));
                ai.label = cursor
                        .getString(getColumnIndex(cursor, 2));
                // Permissions and features are stored as single strings and turned back into
                // arrays by Converters.parseStringArray.
                ai.permissions = Converters.parseStringArray(
                        cursor.getString(getColumnIndex(
                                cursor, 3)));
                ai.features = Converters.parseStringArray(
                        cursor.getString(getColumnIndex(
                                cursor, 4)));
                ai.installer = cursor.getString(getColumnIndex(
                        cursor, 5));
                ai.versionName = cursor.getString(getColumnIndex(cursor,
                        7));
                ai.iconPath = cursor.getString(getColumnIndex(
                        cursor, 8));
                payloadString = cursor.getString(getColumnIndex(cursor,
                        9));
                
                // The payload parse has its own try so that malformed JSON leaves only the payload
                // unset while the fields already read are still returned.
                try {
                    ai.payload = new JsonObject(payloadString);
                } catch (JsonException e) {
                    // An invalid payload is logged instead of being rethrown.
                    Log.e("f1.b",
                            "Payload String not correct JSON.  Setting payload to null",
                            e);
                }
            } catch (Exception e) {
                // Any other exception from the reads or conversions discards the partly filled
                // entity.
                Log.e(LOG_TAG, "" + e.getMessage(), e);
                return null;
            }
        }

        return ai;
    }
}
