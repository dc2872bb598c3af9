/*
 * Manages AssetInfo rows in tb_user, holding a coin balance, a coin_recharge value and an optional
 * bound user_id. Lookups by code or user_id go through queryFirst and queryList, with every
 * argument bound. The plain updates set one column and refresh last_time. addCoin and subtractCoin
 * read the row with findByCode, compute the new balance in memory, then write it back through
 * updateCoin.
 */
package app.score;

import android.content.ContentValues;
import android.database.Cursor;

import com.tjbaobao.framework.utils.DateTimeUtil;

import java.util.ArrayList;

import app.model.AssetInfo;

public class UserDao extends BaseDao {
    /**
     * If codes repeat, only the first row in database order is returned.
     */
    public static AssetInfo findByCode(String code) {
        String sql = "Select * From tb_user Where `code`=?";
        return queryFirst(sql, code);
    }

    /**
     * Returns null when no user is bound to this uid.
     */
    public static AssetInfo findByUid(String uid) {
        return queryFirst("Select * From tb_user Where `user_id`=?", uid);
    }

    /**
     * Null when the cursor was null or no row matched.
     */
    private static AssetInfo queryFirst(String sql, String... selectionArgs) {
        ArrayList<AssetInfo> tbUserList = queryList(sql, selectionArgs);
        if (tbUserList != null && tbUserList.size() > 0) {
            return tbUserList.get(0);
        }
        return null;
    }

    /**
     * Returns null when rawQuery yields no cursor; the cursor is closed after the last row.
     */
    private static ArrayList<AssetInfo> queryList(String sql, String... selectionArgs) {
        Cursor cursor = rawQuery(sql, selectionArgs);
        ArrayList<AssetInfo> objList = null;
        if (cursor != null) {
            objList = new ArrayList<>();
            while (cursor.moveToNext()) {
                AssetInfo obj = new AssetInfo();
                obj.setCode(getString(cursor, "code"));
                obj.setUserId(getString(cursor, "user_id"));
                obj.setCoin(getInt(cursor, "coin"));
                obj.setCoinRecharge(getInt(cursor, "coin_recharge"));
                obj.setCreateTime(getString(cursor, "create_time"));
                obj.setLastTime(getString(cursor, "last_time"));
                objList.add(obj);
            }
            cursor.close();
        }
        return objList;
    }

    /**
     * create_time and last_time both come from the clock, not from obj; returns the helper's
     * insert2 result.
     */
    public static long insert(AssetInfo obj) {
        ContentValues values = new ContentValues();
        values.put("code", obj.getCode());
        values.put("user_id", obj.getUserId());
        values.put("coin", obj.getCoin());
        values.put("coin_recharge", obj.getCoinRecharge());
        values.put("create_time", DateTimeUtil.getNowMsTime());
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return insert("tb_user", null, values);
    }

    /**
     * Overwrites the balance with coin rather than adding to it; addCoin and subtractCoin rely on
     * this.
     */
    public static long updateCoin(String code,int coin) {
        ContentValues values = new ContentValues();
        values.put("coin", coin);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_user", values, "code=?", new String[]{code});
    }

    /**
     * Binds the user with this code to a signed-in account's uid.
     */
    public static long bindUid(String code, String uid) {
        ContentValues values = new ContentValues();
        values.put("user_id", uid);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_user", values, "code=?", new String[]{code});
    }

    public static long updateCoinRecharge(String code,int recharge) {
        ContentValues values = new ContentValues();
        values.put("coin_recharge", recharge);
        values.put("last_time", DateTimeUtil.getNowMsTime());
        return update2("tb_user", values, "code=?", new String[]{code});
    }

    /**
     * Adds coin to the stored balance: a balance of 50 with coin 20 is written back as 70. A
     * negative coin lowers the balance.
     */
    public static long addCoin(String code,int coin) {
        AssetInfo obj = findByCode(code);
        if(obj != null) {
            obj.setCoin(obj.getCoin() + coin);
        }
        // no such user: nothing to update
        if(obj == null) {
            return 0;
        }
        // Returns updateCoin's count of changed rows.
        return updateCoin(code, obj.getCoin());
    }

    /**
     * Subtracts with no lower bound: a balance of 10 minus 25 is stored as -15.
     */
    public static long subtractCoin(String code,int coin) {
        AssetInfo obj = findByCode(code);
        if(obj != null) {
            obj.setCoin(obj.getCoin() - coin);
        }
        // no such user: nothing to update
        if(obj == null) {
            return 0;
        }
        return updateCoin(code, obj.getCoin());
    }
}
