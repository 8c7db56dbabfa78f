/*
 * Static helpers around Sugar ORM's SugarRecord for querying, saving and deleting entities. Most
 * of them catch every exception and return a fallback instead: null for list queries, -1 for save,
 * update and conditional delete, and nothing for the void deletes. findListByPage turns a page
 * number into an "offset,limit" string and passes it to findListByLimit. findOnlyByQuery is the
 * one helper that lets query exceptions reach the caller.
 */
package com.eldanex.commerce.lib.db;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.orm.SugarRecord;

import java.util.List;

public class BaseDatabaseDAO {

    public static final String TAG = BaseDatabaseDAO.class.getSimpleName();

    public static void log(String msg) {
        LogUtils.d(TAG, msg);
    }

    public static void log(String msg, Throwable ex) {
        LogUtils.d(TAG, msg, ex);
    }

    /**
     * Returns null rather than an empty list when the query throws, so callers must check for
     * null.
     */
    public static <T> List<T> findListByLimit(Class<T> clazz, String whereClause, String[] whereArgs, String groupBy,
                                              String orderBy, String limit) {
        List<T> cards = null;
        try {
            cards = SugarRecord.find(clazz, whereClause, whereArgs, groupBy, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cards;
    }

    public static <T> List<T> findListByPage(Class<T> clazz, String whereClause, String[] whereArgs, String groupBy,
                                             String orderBy, int currentPage, int pageSize) {
        // Pages count from zero: currentPage 2 with pageSize 10 gives the limit string "20,10",
        // which skips 20 rows and takes the next 10.
        int offset = currentPage * pageSize;
        int limit = pageSize;
        String sLimit = offset + "," + limit;
        return findListByLimit(clazz, whereClause, whereArgs, groupBy, orderBy, sLimit);
    }


    /**
     * Gives the first matching row, or null when none match; no exception is caught here, unlike
     * the other helpers.
     */
    public static <T> T findOnlyByQuery(Class<T> clazz, String whereClause, String... whereArgs) {

        List<T> list = SugarRecord.find(clazz, whereClause, whereArgs);
        if (list.size() > 0) {

            return list.get(0);
        }
        return null;
    }

    /**
     * The id from save, or -1 when saving throws; updateEntry below makes the same save call.
     */
    public static long saveEntry(SugarRecord record) {
        long id = -1;
        try {
            id = record.save();
        } catch (Exception e) {
        }
        return id;
    }

    public static long updateEntry(SugarRecord record) {
        long id = -1;
        try {
            id = record.save();
        } catch (Exception e) {
        }
        return id;
    }

    public static void deleteEntry(SugarRecord record) {
        try {
            record.delete();
        } catch (Exception e) {
        }
    }

    public static <T> void deleteAllEntry(Class<T> clazz) {
        try {
            SugarRecord.deleteAll(clazz);
        } catch (Exception e) {
        }
    }


    /**
     * The count returned by deleteAll, or -1 when the delete throws.
     */
    public static <T> int deleteAll(Class<T> clazz, String whereClause, String... whereArgs) {
        int value = -1;
        try {
            value = SugarRecord.deleteAll(clazz, whereClause, whereArgs);
        } catch (Exception e) {
        }
        return value;
    }


}
