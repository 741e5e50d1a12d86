/*
 * Maps rows of the RequestedScope table to RequestedScope entities and hands out a single lazily
 * created instance bound to the database from Converters.getDatabase. fromCursor copies six
 * columns of the current row straight into fields with no conversion, and returns null for an
 * empty cursor or when any read throws.
 */
package app.store.mapper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.store.converter.Converters;
import app.store.entity.Entity;
import app.store.entity.RequestedScope;

public final class RequestedScopeMapper extends EntityMapper {
    
    private static final String LOG_TAG = "g1.f";
    public static RequestedScopeMapper instance;
    public static final String[] columns = RequestedScope.COLUMNS;
    
    /** Not publicly available */
    protected RequestedScopeMapper() {
        super(null);
    }

    protected RequestedScopeMapper(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Produces a singleton instance of RequestedScopeMapper.
     * 
     * @param context An activity/application/service context for reading the
     *            database.
     * @return RequestedScopeMapper singleton instance
     */
    public static synchronized RequestedScopeMapper getInstance(Context context) {
        // Only the first call's context is used to get the database; synchronized makes concurrent
        // first calls build one instance, not two.
        if (instance == null) {
            instance = new RequestedScopeMapper(Converters
                    .getDatabase(context));
        }
        return instance;
    }

    @Override
    public final String getTableName() {
        return "RequestedScope";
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
        RequestedScope rs = null;
        
        // Only the cursor's current row is read. An empty cursor yields null, and a cursor still
        // positioned before its first row makes the reads throw, which the catch turns into null.
        if (cursor.getCount() != 0) {
            try {
                rs = new RequestedScope();
                rs.id = cursor.getLong(
                        getColumnIndex(cursor, 0));
                rs.scope = cursor.getString(
                        getColumnIndex(cursor, 1));
                rs.packageName = cursor.getString(
                        getColumnIndex(cursor, 2));
                rs.label = cursor.getString(
                        getColumnIndex(cursor, 3));
                // Both timestamps are kept as the raw long values stored in the row, with no unit
                // conversion.
                rs.grantedAt = cursor.getLong(
                        getColumnIndex(cursor, 4));
                rs.expiresAt = cursor.getLong(
                        getColumnIndex(cursor, 5));
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e.getMessage(), e);
                return null;
            }
        }
        
        return rs;
    }
}
