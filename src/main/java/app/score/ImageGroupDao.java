/*
 * Reads and writes TrackingEvent rows in tb_image_group, keyed by code, with no per-user scoping.
 * findAll and findByIndexPath run SQL through queryList, which maps each cursor row by column
 * name, and queryFirst keeps the first row. insert sets create_time and change_time from the
 * clock, and each update method sets one column, refreshes change_time and matches on code.
 */
package app.score;

import android.content.ContentValues;
import android.database.Cursor;

import com.tjbaobao.framework.utils.DateTimeUtil;

import java.util.ArrayList;

import app.model.TrackingEvent;

public class ImageGroupDao extends BaseDao {

    /**
     * Takes SQL with no bound arguments, so callers place values in the text themselves. Null when
     * nothing matched or the cursor was null.
     */
    private static TrackingEvent queryFirst(String sql) {
        ArrayList<TrackingEvent> tbImageGroups = queryList(sql);
        if (tbImageGroups != null && tbImageGroups.size() > 0) {
            return tbImageGroups.get(0);
        }
        return null;
    }

    public static  ArrayList<TrackingEvent> findAll() {
        String sql = "Select * From tb_image_group";
        return queryList(sql);
    }

    /**
     * usable is read as a string and version and price as ints, the same types insert writes.
     */
    private static ArrayList<TrackingEvent> queryList(String sql) {
        Cursor cursor = rawQuery(sql);
        ArrayList<TrackingEvent> objList = null;
        if (cursor != null) {
            objList = new ArrayList<>();
            // Each row becomes a new TrackingEvent; an empty result gives an empty list, not null.
            while (cursor.moveToNext()){
                TrackingEvent obj = new TrackingEvent();
                obj.setCode(getString(cursor, "code"));
                obj.setName(getString(cursor, "name"));
                obj.setIndexPath(getString(cursor, "index_path"));
                obj.setVersion(getInt(cursor, "version"));
                obj.setUsable(getString(cursor, "usable"));
                obj.setType(getString(cursor, "type"));
                obj.setPrice(getInt(cursor, "price"));
                obj.setTag(getString(cursor, "tag"));
                obj.setCreateTime(getString(cursor, "create_time"));
                obj.setChangeTime(getString(cursor, "change_time"));
                objList.add(obj);
            }
            cursor.close();
        }
        return objList;
    }

    /**
     * Doubles each single quote so the value can sit inside the quoted SQL literal: a'b becomes
     * a''b. A null indexPath throws NullPointerException at the replace call.
     */
    public static TrackingEvent findByIndexPath(String indexPath) {
        indexPath = indexPath.replace("'","''");
        String sql = "Select * From tb_image_group Where `index_path`='" + indexPath + "'";
        return queryFirst(sql);
    }

    /**
     * Both timestamps come from the clock, not from obj; returns the helper's insert2 result.
     */
    public static long insert(TrackingEvent obj) {
        ContentValues values = new ContentValues();
        values.put("code", obj.getCode());
        values.put("name", obj.getName());
        values.put("index_path", obj.getIndexPath());
        values.put("version", obj.getVersion());
        values.put("usable", obj.getUsable());
        values.put("type", obj.getType());
        values.put("price", obj.getPrice());
        values.put("tag", obj.getTag());
        values.put("create_time", DateTimeUtil.getNowMsTime());
        values.put("change_time", DateTimeUtil.getNowMsTime());
        return insert("tb_image_group",null,values);
    }

    /**
     * Returns the number of rows changed; 0 when no row has this code.
     */
    public static long updateName(String code,String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("change_time", DateTimeUtil.getNowMsTime());
        return update2("tb_image_group", values, "code=?", new String[]{code});
    }

    public static long updateType(String code, String type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("change_time", DateTimeUtil.getNowMsTime());
        return update2("tb_image_group", values, "code=?", new String[]{code});
    }

    /**
     * Same pattern as updateName and updateType: one column plus change_time, matched by code.
     */
    public static long updateTag(String code, String tag) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("change_time", DateTimeUtil.getNowMsTime());
        return update2("tb_image_group", values, "code=?", new String[]{code});
    }


}
