/*
 * Stores and reads RenderParams rows in tb_game_config, one saved puzzle game per code. The
 * finders restrict their SQL to the current GameConfig user code and go through queryFirst, which
 * keeps the first row that queryList maps from the cursor. insert writes every column and stamps
 * first_time and last_time from the clock. Each update method changes one field, or row and column
 * together, refreshes last_time and matches on code alone; deleteByCode and findAll also ignore
 * the user code.
 */
package app.score;

import android.content.ContentValues;
import android.database.Cursor;

import com.tjbaobao.framework.utils.DateTimeUtil;

import java.util.ArrayList;

import app.model.RenderParams;
import app.puzzle.GameConfig;

public class GameConfigDao extends BaseDao {

    /**
     * If several rows match, the first in database order is returned, since this query has no
     * ordering.
     */
    public static RenderParams findByCode(String code) {
        String sql = "Select * From tb_game_config Where `code`=? and `user_code`='" + GameConfig.getUserCode() + "'";
        return queryFirst(sql, String.valueOf(code));
    }

    /**
     * size and state are ints and go into the SQL text directly; only imageCode is bound. The
     * first matching row in database order is returned.
     */
    public static RenderParams findByImageSizeState(String imageCode, int size, int state) {
        String sql = "Select * From tb_game_config Where `image_code`=? and `puzzle_size`=" + size + " and state=" + state + " and `user_code`='" + GameConfig.getUserCode() + "'";
        return queryFirst(sql, String.valueOf(imageCode));
    }

    /**
     * Keeps rows with state 1 and sorts game_time ascending, so the smallest time wins: rows with
     * game_time 300 and 120 return the 120 row.
     */
    public static RenderParams findFinishedByImage(String imageCode, int size) {
        String sql = "Select * From tb_game_config Where `image_code`=? and `puzzle_size`=" + size + " and `state`=1 and `user_code`='" + GameConfig.getUserCode() + "' order by `game_time` ";
        return queryFirst(sql, String.valueOf(imageCode));
    }

    /**
     * Sorting last_time descending returns the most recently touched game for this image and size.
     */
    public static RenderParams findByImageAndSize(String imageCode, int size) {
        String sql = "Select * From tb_game_config Where `image_code`=? and `puzzle_size`=" + size + " and `user_code`='" + GameConfig.getUserCode() + "' order by `last_time`  DESC";
        return queryFirst(sql, String.valueOf(imageCode));
    }

    /**
     * Same ordering as findByImageAndSize, but across every puzzle size of the image.
     */
    public static RenderParams findLatestByImage(String imageCode) {
        String sql = "Select * From tb_game_config Where `image_code`=? and `user_code`='" + GameConfig.getUserCode() + "' order by `last_time`  DESC";
        return queryFirst(sql, String.valueOf(imageCode));
    }

    /**
     * Null when the cursor was null or no row matched.
     */
    private static RenderParams queryFirst(String sql, String... selectionArgs) {
        ArrayList<RenderParams> tbGameConfigs = queryList(sql, selectionArgs);
        if (tbGameConfigs != null && tbGameConfigs.size() > 0) {
            return tbGameConfigs.get(0);
        }
        return null;
    }

    /**
     * Public, so callers can pass their own SQL; that SQL must return every column read below,
     * since each is looked up by name.
     */
    public static ArrayList<RenderParams> queryList(String sql, String... selectionArgs) {
        Cursor cursor = rawQuery(sql, selectionArgs);
        ArrayList<RenderParams> objList = null;
        if (cursor != null) {
            objList = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Column-to-setter pairing must stay mirrored with insert.
                RenderParams obj = new RenderParams();
                obj.setCode(getString(cursor, "code"));
                obj.setState(getInt(cursor, "state"));
                obj.setPuzzleSize(getInt(cursor, "puzzle_size"));
                obj.setPuzzleRow(getInt(cursor, "puzzle_row"));
                obj.setPuzzleCol(getInt(cursor, "puzzle_col"));
                obj.setImageCode(getString(cursor, "image_code"));
                obj.setConfigPath(getString(cursor, "config_path"));
                obj.setGameTime(getInt(cursor, "game_time"));
                obj.setGameProgress(getFloat(cursor, "game_progress"));
                obj.setIndexPath(getString(cursor, "index_path"));
                obj.setUserCode(getString(cursor, "user_code"));
                // Read as a blob, matching the byte[] written by insert and updateConfigData.
                obj.setConfigData(getBlob(cursor, "config_data"));
                obj.setFirstTime(getString(cursor, "first_time"));
                obj.setLastTime(getString(cursor, "last_time"));
                objList.add(obj);
            }
            cursor.close();
        }
        return objList;
    }

    /**
     * Returns the helper's insert2 result. first_time and last_time come from the clock, not from
     * obj, so any times set on obj are ignored.
     */
    public static long insert(RenderParams obj) {
        ContentValues values = new ContentValues();
        values.put("code", obj.getCode());
        values.put("state", obj.getState());
        values.put("puzzle_size", obj.getPuzzleSize());
        values.put("puzzle_row", obj.getPuzzleRow());
        values.put("puzzle_col", obj.getPuzzleCol());
        values.put("image_code", obj.getImageCode());
        values.put("config_path", obj.getConfigPath());
        values.put("game_time", obj.getGameTime());
        values.put("game_progress", obj.getGameProgress());
        values.put("index_path", obj.getIndexPath());
        values.put("user_code", obj.getUserCode());
        values.put("config_data", obj.getConfigData());
        values.put("first_time", DateTimeUtil.getNowMsTime());
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return insert("tb_game_config", null, values);
    }

    /**
     * Matches on code only, so it changes the row whatever its user_code; the int count of changed
     * rows is widened to long.
     */
    public static long updatePuzzleRowCol(String code, int row, int col) {
        ContentValues values = new ContentValues();
        values.put("puzzle_row", row);
        values.put("puzzle_col", col);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_game_config", values, "code=?", new String[]{code});
    }

    public static long updateState(String code, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_game_config", values, "code=?", new String[]{code});
    }

    /**
     * data is stored as a blob and replaces the whole previous value.
     */
    public static long updateConfigData(String code, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("config_data", data);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_game_config", values, "code=?", new String[]{code});
    }

    public static long updateGameTime(String code, int gameTime) {
        ContentValues values = new ContentValues();
        values.put("game_time", gameTime);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_game_config", values, "code=?", new String[]{code});
    }

    public static long updateGameProgress(String code, float gameProgress) {
        ContentValues values = new ContentValues();
        values.put("game_progress", gameProgress);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_game_config", values, "code=?", new String[]{code});
    }

    public static long updateIndexPath(String code, String indexPath) {
        ContentValues values = new ContentValues();
        values.put("index_path", indexPath);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_game_config", values, "code=?", new String[]{code});
    }

    /**
     * Returns the number of rows deleted; 0 when no row has this code.
     */
    public static long deleteByCode(String code) {
        return delete2("tb_game_config", "code=?", new String[]{code});
    }

    /**
     * Unlike the finders, returns the rows of every user.
     */
    public static ArrayList<RenderParams> findAll() {
        String sql = "Select * From tb_game_config";
        return queryList(sql);
    }

}
