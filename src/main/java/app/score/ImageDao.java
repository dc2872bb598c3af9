/*
 * Keeps AdCreative rows in tb_images, identified by image code, puzzle size and user code. Every
 * finder scopes its query to the current GameConfig user code and maps rows through queryList;
 * queryFirst keeps only the first row. insert copies the object's fields and stamps last_time, and
 * each update sets one column plus last_time. Most updates match only the puzzle_size 0 row of a
 * code for the current user, while updateState matches every size.
 */
package app.score;

import android.content.ContentValues;
import android.database.Cursor;

import com.tjbaobao.framework.utils.DateTimeUtil;

import java.util.ArrayList;

import app.model.AdCreative;
import app.puzzle.GameConfig;

public class ImageDao extends BaseDao {
    /**
     * Looks up the puzzle_size 0 row, the same row that the path, type, version, index path and
     * group code updates write to.
     */
    public static AdCreative findByCode(String code) {
        return findByCodeAndSize(code, 0);
    }

    /**
     * Returns null rather than an empty list if rawQuery yields no cursor.
     */
    public static ArrayList<AdCreative> findByGroup(String code) {
        String sql = "Select * From tb_images Where `group_code`=? and `user_code`='" + GameConfig.getUserCode() + "'";
        return queryList(sql, String.valueOf(code));
    }

    /**
     * size is an int placed in the SQL text; code is bound. If several rows match, the first in
     * database order is returned.
     */
    public static AdCreative findByCodeAndSize(String code, int size) {
        String sql = "Select * From tb_images Where `code`=? and `puzzle_size`=" + size + " and `user_code`='" + GameConfig.getUserCode() + "'";
        return queryFirst(sql, String.valueOf(code));
    }

    private static AdCreative queryFirst(String sql, String... selectionArgs) {
        ArrayList<AdCreative> tbImages = queryList(sql, selectionArgs);
        if (tbImages != null && tbImages.size() > 0) {
            return tbImages.get(0);
        }
        return null;
    }

    /**
     * Limited to the current user's rows, unlike findAll in the game config and image group DAOs.
     */
    public static ArrayList<AdCreative> findAll() {
        String sql = "Select * From tb_images Where `user_code`='" + GameConfig.getUserCode() + "'";
        return queryList(sql);
    }

    /**
     * Column-to-setter pairing must stay mirrored with insert. last_time is read into setLastTime
     * but is never taken from the object on insert.
     */
    private static ArrayList<AdCreative> queryList(String sql, String... selectionArgs) {
        Cursor cursor = rawQuery(sql, selectionArgs);
        ArrayList<AdCreative> objList = null;
        if (cursor != null) {
            objList = new ArrayList<>();
            while (cursor.moveToNext()) {
                AdCreative obj = new AdCreative();
                obj.setCode(getString(cursor, "code"));
                obj.setPath(getString(cursor, "path"));
                obj.setPuzzleSize(getInt(cursor, "puzzle_size"));
                obj.setType(getString(cursor, "type"));
                obj.setPrice(getInt(cursor, "price"));
                obj.setState(getInt(cursor, "state"));
                obj.setUserCode(getString(cursor, "user_code"));
                obj.setLastTime(getString(cursor, "last_time"));
                obj.setIndexPath(getString(cursor, "index_path"));
                obj.setGroupCode(getString(cursor, "group_code"));
                obj.setVersion(getInt(cursor, "version"));
                objList.add(obj);
            }
            cursor.close();
        }
        return objList;
    }

    /**
     * last_time is always set to the current time here. The value held in the object's lastTime
     * field is not written.
     */
    public static long insert(AdCreative obj) {
        ContentValues values = new ContentValues();
        values.put("code", obj.getCode());
        values.put("path", obj.getPath());
        values.put("puzzle_size", obj.getPuzzleSize());
        values.put("type", obj.getType());
        values.put("price", obj.getPrice());
        values.put("state", obj.getState());
        values.put("user_code", obj.getUserCode());
        values.put("index_path", obj.getIndexPath());
        values.put("group_code", obj.getGroupCode());
        values.put("version", obj.getVersion());
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return insert("tb_images", null, values);
    }

    public static long updatePath(String code, String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        // Only the size-0 row of this code for the current user changes; rows for other sizes keep
        // their old path.
        return update2("tb_images", values, "code=? and puzzle_size=? and user_code=?", new String[]{code, "0", GameConfig.getUserCode()});
    }

    public static long updateType(String code, String type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_images", values, "code=? and puzzle_size=? and user_code=?", new String[]{code, "0", GameConfig.getUserCode()});
    }

    /**
     * Touches the same size-0 row as updatePath; returns the number of rows changed.
     */
    public static long updateVersion(String code, int version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_images", values, "code=? and puzzle_size=? and user_code=?", new String[]{code, "0", GameConfig.getUserCode()});
    }

    /**
     * Has no puzzle_size condition, so every size row of this code for the current user gets the
     * new state.
     */
    public static long updateState(String code, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_images", values, "code=? and user_code=?", new String[]{code, GameConfig.getUserCode()});
    }

    public static long updateIndexPath(String code, String indexPath) {
        ContentValues values = new ContentValues();
        values.put("index_path", indexPath);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        // Like the other size-0 updates, returns 0 when the code has no size-0 row for this user.
        return update2("tb_images", values, "code=? and puzzle_size=? and user_code=?", new String[]{code, "0", GameConfig.getUserCode()});
    }

    public static long updateGroupCode(String code, String groupCode) {
        ContentValues values = new ContentValues();
        values.put("group_code", groupCode);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_images", values, "code=? and puzzle_size=? and user_code=?", new String[]{code, "0", GameConfig.getUserCode()});
    }
}
