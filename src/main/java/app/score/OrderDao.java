/*
 * Records ErrorInfo objects as rows of tb_order and later changes their state by code; no reads
 * are offered.
 */
package app.score;

import android.content.ContentValues;

import com.tjbaobao.framework.utils.DateTimeUtil;

import app.model.ErrorInfo;

public class OrderDao extends BaseDao {

    /**
     * create_time is taken from the clock, while state comes from obj and can only be changed
     * later through updateState.
     */
    public static long insert(ErrorInfo obj) {
        ContentValues values = new ContentValues();
        values.put("code", obj.getCode());
        values.put("coin", obj.getCoin());
        values.put("user_code", obj.getUserCode());
        values.put("details", obj.getDetails());
        values.put("tag", obj.getTag());
        values.put("create_time", DateTimeUtil.getNowMsTime());
        values.put("state", obj.getState());
        return insert("tb_order",null,values);
    }

    /**
     * Sets state only, with no timestamp refresh, unlike the other DAOs; returns the number of
     * rows changed.
     */
    public static long updateState(String code,int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        return update2("tb_order", values, "code=?", new String[]{code});
    }
}
