/*
 * Reads every row of tb_file into TbFileObj objects, copying six text columns by name; there is no
 * filtering and no write path.
 */
package app.score;

import android.database.Cursor;

import com.tjbaobao.framework.database.obj.TbFileObj;

import java.util.ArrayList;

public class FileDao extends BaseDao {
    public static ArrayList<TbFileObj> findAll() {
        String sql = "Select * From tb_file";
        return queryFiles(sql);
    }

    /**
     * Returns null, not an empty list, when rawQuery gives no cursor; an empty table gives an
     * empty list. The cursor is closed after the last row.
     */
    private static ArrayList<TbFileObj> queryFiles(String sql) {
        Cursor cursor = rawQuery(sql);
        ArrayList<TbFileObj> objList = null;
        if (cursor != null) {
            objList = new ArrayList<>();
            while (cursor.moveToNext()) {
                TbFileObj obj = new TbFileObj();
                obj.setCode(getString(cursor,"code"));
                obj.setUrl(getString(cursor,"url"));
                obj.setPath(getString(cursor,"path"));
                obj.setPrefix(getString(cursor,"prefix"));
                obj.setCreateTime(getString(cursor,"create_time"));
                obj.setChangeTime(getString(cursor,"change_time"));
                objList.add(obj);
            }
            cursor.close();
        }
        return objList;
    }
}
