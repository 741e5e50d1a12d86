/*
 * Maps rows of the Profile table to Profile entities and hands out one lazily created instance
 * bound to the database from Converters.getDatabase. fromCursor reads the current row's id,
 * display name, avatar URL and a timestamp text, and returns null for an empty cursor or on any
 * failure, including a timestamp that does not parse.
 */
package app.store.mapper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.store.converter.Converters;
import app.store.entity.Entity;
import app.store.entity.Profile;

public final class ProfileMapper extends EntityMapper {
    
    private static final String LOG_TAG = "g1.e";
    public static ProfileMapper instance;
    public static final String[] columns = Profile.COLUMNS;
    
    /** Not publicly available */
    protected ProfileMapper() {
        super(null);
    }

    protected ProfileMapper(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Produces a singleton instance of ProfileMapper.
     * 
     * @param context An activity/application/service context for reading the
     *            database.
     * @return ProfileMapper singleton instance
     */
    public static synchronized ProfileMapper getInstance(Context context) {
        // The first caller's context decides the database and later contexts are ignored;
        // synchronized keeps two threads from creating separate instances.
        if (instance == null) {
            instance = new ProfileMapper(Converters
                    .getDatabase(context));
        }
        return instance;
    }

    @Override
    public final String getTableName() {
        return "Profile";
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
        Profile p = null;
        
        if (cursor.getCount() != 0) {
            try {
                // A fresh formatter per call avoids sharing SimpleDateFormat, which is not
                // thread-safe. Locale.US keeps parsing independent of the device locale, and the
                // pattern expects year-month-day followed by hours, minutes and seconds in 24-hour
                // form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                p = new Profile();
                p.id = cursor.getLong(getColumnIndex(cursor, 0));
                p.displayName = cursor.getString(getColumnIndex(cursor, 2));
                // The text from position 1 is parsed in the default time zone; a ParseException
                // lands in the catch below and the whole profile becomes null.
                p.lastUpdated = DateUtils.convertDate(
                        sdf.parse(cursor.getString(getColumnIndex(cursor, 1))));
                p.avatarUrl = cursor.getString(getColumnIndex(cursor, 3));
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e.getMessage(), e);
                return null;
            }
        }
        
        return p;
    }
}
