// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): maps a cursor row to an entity.
package com.lidroid.xutils.db.sqlite;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;

public class CursorUtils {

    private CursorUtils() {
    }

    /** Fills a new entity from every cursor column that names one of its fields; other columns are ignored. */
    public static <T> T getEntity(DbUtils db, Cursor cursor, Class<T> entityType, long findCacheSequence)
            throws DbException {
        TableInfo table = TableInfo.get(entityType);
        try {
            T entity = table.newInstance(entityType);
            int count = cursor.getColumnCount();
            for (int i = 0; i < count; i++) {
                Field field = table.fieldForColumn(cursor.getColumnName(i));
                if (field != null) {
                    TableInfo.setFromCursor(entity, field, cursor, i);
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Numbers one find; each call gives a new sequence. */
    public static class FindCacheSequence {
        private static long seq = 0;

        private FindCacheSequence() {
        }

        public static synchronized long getSeq() {
            return ++seq;
        }
    }
}
