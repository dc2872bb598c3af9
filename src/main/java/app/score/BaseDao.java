/*
 * Gives the DAO subclasses static access to one lazily created GameDatabase helper, plus cursor
 * readers that look a column up by name. Reads go through rawQuery and inserts through the
 * helper's insert2. update2 and delete2 open the writable database and pass the where clause and
 * its arguments to SQLiteDatabase, returning the affected row count. Subclasses build SQL or
 * ContentValues and call these methods, and they close the cursors rawQuery hands back.
 */
package app.score;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tjbaobao.framework.base.BaseApplication;

import app.db.GameDatabase;

public class BaseDao {
    /**
     * Static, so every subclass shares this one helper; it is set on first use by getHelper and
     * then kept.
     */
    private static GameDatabase dbHelper;

    /**
     * Creates the helper on the first call from the application context, so BaseApplication's
     * context must be available by then.
     */
    private static GameDatabase getHelper() {
        if (dbHelper == null) {
            dbHelper = GameDatabase.getInstance(BaseApplication.getContext());
        }
        return dbHelper;
    }

    /**
     * Looks the column index up by name on every call, so the name must match a column the query
     * returned.
     */
    protected static byte[] getBlob(Cursor cursor, String columnName) {
        return cursor.getBlob(cursor.getColumnIndex(columnName));
    }

    protected static int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    protected static float getFloat(Cursor cursor, String columnName) {
        return cursor.getFloat(cursor.getColumnIndex(columnName));
    }

    protected static String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    protected static long insert(String table, String nullColumnHack, ContentValues values) {
        return getHelper().insert2(table, nullColumnHack, values);
    }

    protected static Cursor rawQuery(String sql, String... selectionArgs) {
        return getHelper().query(sql, selectionArgs);
    }

    protected static int update2(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getHelper().getWritableDatabase();
        return db.update(table, values, whereClause, whereArgs);
    }

    protected static long delete2(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getHelper().getWritableDatabase();
        return db.delete(table, whereClause, whereArgs);
    }
}
