/*
 * Single shared SQLite helper for the game's local data. It holds six tables: game configs,
 * images, users, orders, files and image groups. onCreate builds the current version 11 schema in
 * one pass. onUpgrade brings an older file to the same shape through a chain of version steps. The
 * static query and insert2 helpers work only after getInstance has created the instance; close
 * tears it down again.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabase extends SQLiteOpenHelper {
    /**
     * Shared by the static helpers. The Context from the first getInstance call is kept, and later
     * contexts are ignored until close clears this.
     */
    private static GameDatabase instance;

    public static GameDatabase getInstance(Context context) {
        if (instance == null) {
            // The file name is "database" at schema version 11. Raising the version needs a
            // matching onUpgrade step and an updated onCreate, so fresh and upgraded files agree.
            instance = new GameDatabase(context, "database", null, 11);
        }
        return instance;
    }

    /**
     * Returns null before getInstance or after close, so callers must check. A returned Cursor is
     * the caller's to close.
     */
    public static Cursor query(String sql, String[] selectionArgs) {
        if (instance != null) {
            return instance.getReadableDatabase().rawQuery(sql, selectionArgs);
        }
        return null;
    }

    /**
     * Returns 0 when no instance exists. Otherwise it returns SQLiteDatabase.insert's result: the
     * new row id, or -1 on error. The insert uses the handle from getReadableDatabase, which is
     * normally the writable database.
     */
    public static long insert2(String tableName, String nullColumnHack, ContentValues values) {
        if (instance != null) {
            return instance.getReadableDatabase().insert(tableName, nullColumnHack, values);
        }
        return 0;
    }

    /**
     * Closes the database and drops the shared instance. Afterwards query and insert2 return null
     * and 0 until getInstance builds a new helper.
     */
    @Override
    public void close() {
        if (instance != null) {
            getReadableDatabase().close();
        }
        instance = null;
    }

    public GameDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tb_game_config is the only table with a primary key, on code. The other tables accept
        // duplicate codes.
        String sql = "create table tb_game_config " +
                "( " +
                "code varchar(36) primary key," +
                "state integer," +
                "puzzle_size integer," +
                "puzzle_row integer," +
                "puzzle_col integer," +
                "index_path varchar(255)," +
                "image_code varchar(36)," +
                "config_path varchar(255)," +
                "game_time integer," +
                "game_progress reat," +
                "user_code varchar(36)," +
                "config_data text," +
                "first_time varchar(19)," +
                "last_time varchar(19)" +
                ");";
        db.execSQL(sql);
        // version defaults to 0 here, matching the default added in upgrade step 11.
        sql = "create table tb_images " +
                "( " +
                "code varchar(36) ," +
                "path varchar(255)," +
                "group_code ," +
                "index_path varchar(255)," +
                "puzzle_size integer," +
                "type varchar(16)," +
                "price integer," +
                "state integer," +
                "version integer default 0," +
                "user_code varchar(36)," +
                "last_time varchar(19)" +
                ");";
        db.execSQL(sql);
        sql = "create table tb_user " +
                "( " +
                "code varchar(36) ," +
                "user_id text," +
                "coin integer," +
                "coin_recharge integer ," +
                "create_time varchar(19)," +
                "last_time varchar(19)" +
                ");";
        db.execSQL(sql);
        sql = "create table tb_order " +
                "( " +
                "code varchar(36) ," +
                "coin integer," +
                "user_code varchar(36)," +
                "`details` text," +
                "`tag` text," +
                "state integer ," +
                "create_time varchar(19)" +
                ");";
        db.execSQL(sql);
        sql = "create table tb_file " +
                "( " +
                "code varchar(36) ," +
                "url varchar(255)," +
                "path varchar(255)," +
                "prefix varchar(8) ," +
                "create_time varchar(19)," +
                "change_time varchar(19)" +
                ");";
        db.execSQL(sql);
        sql = "create table tb_image_group " +
                "( " +
                "code varchar(36) ," +
                "name varchar(16)," +
                "index_path varchar(255)," +
                "version integer," +
                "usable varchar(8) ," +
                "type varchar(8) ," +
                "price integer ," +
                "tag varchar(16) ," +
                "create_time varchar(19)," +
                "change_time varchar(19)" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Each step is guarded by oldVersion < N, so an old file runs every later step in ascending
     * order. For example, from version 5: steps 2, 3 and 5 are skipped. Step 6 creates tb_user and
     * a three-column tb_order. Step 7 skips the coin_recharge add and adds user_code and state to
     * tb_order. Steps 8 to 11 then add tb_file, config_data, details/tag and tb_image_group.
     * Reordering the blocks would break the ALTERs that depend on tables created earlier.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2)
            db.execSQL("Alter Table tb_images add index_path varchar(255)");
        if (oldVersion < 3)
            db.execSQL("Alter Table tb_game_config add index_path varchar(255)");
        if (oldVersion < 5) {
            db.execSQL("Alter Table tb_game_config add puzzle_row integer");
            db.execSQL("Alter Table tb_game_config add puzzle_col integer");
        }
        if (oldVersion < 6) {
            String sql = "create table tb_user " +
                    "( " +
                    "code varchar(36) ," +
                    "user_id text," +
                    "coin integer," +
                    "coin_recharge integer ," +
                    "create_time varchar(19)," +
                    "last_time varchar(19)" +
                    ");";
            db.execSQL(sql);
            // tb_order starts with three columns. Steps 7 and 10 add user_code, state, details and
            // tag to reach the onCreate layout.
            sql = "create table tb_order " +
                    "( " +
                    "code varchar(36) ," +
                    "coin integer," +
                    "create_time varchar(19)" +
                    ");";
            db.execSQL(sql);
            db.execSQL("Alter Table tb_game_config add user_code varchar(36)");
            db.execSQL("Alter Table tb_images add user_code varchar(36) ");
        }
        if (oldVersion < 7) {
            // tb_user created by the block above already has coin_recharge
            if (oldVersion >= 6)
                db.execSQL("Alter Table tb_user add coin_recharge varchar(36)");
            // These run on both paths, because every tb_order created by step 6 lacks these
            // columns.
            db.execSQL("Alter Table tb_order add user_code varchar(36) ");
            db.execSQL("Alter Table tb_order add state integer ");
        }
        if (oldVersion < 8) {
            String sql = "create table tb_file " +
                    "( " +
                    "code varchar(36) ," +
                    "url varchar(255)," +
                    "path varchar(255)," +
                    "prefix varchar(8) ," +
                    "create_time varchar(19)," +
                    "change_time varchar(19)" +
                    ");";
            db.execSQL(sql);
        }
        if (oldVersion < 9) {
            db.execSQL("Alter Table tb_game_config add config_data text");
        }
        if (oldVersion < 10) {
            db.execSQL("Alter Table tb_order add `details` text");
            db.execSQL("Alter Table tb_order add `tag` text");
        }
        // Adds the image-group table and the two tb_images columns that link to it, completing the
        // version 11 schema.
        if (oldVersion < 11) {
            String sql = "create table tb_image_group " +
                    "( " +
                    "code varchar(36) ," +
                    "name varchar(16)," +
                    "index_path varchar(255)," +
                    "version integer," +
                    "usable varchar(8) ," +
                    "type varchar(8) ," +
                    "price integer ," +
                    "tag varchar(16) ," +
                    "create_time varchar(19)," +
                    "change_time varchar(19)" +
                    ");";
            db.execSQL(sql);
            db.execSQL("Alter Table tb_images add `group_code` varchar(36)");
            db.execSQL("Alter Table tb_images add `version` integer default 0");
        }
    }
}
