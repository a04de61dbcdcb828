/*
 * Opens an xUtils database and, when its stored version differs from the requested one, rebuilds
 * it in a temporary file and copies rows over. The DbInitListener registers tables through
 * createTable into a shared static list that copyTables walks, so openDatabase must run before any
 * createTable call.
 */
package com.callerix.cloudclassroom_xjgb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseMigrator {
    private static List<Class<?>> tableClasses;

    public interface DbInitListener{
        void onDatabaseReady(DbUtils db) throws DbException;
    }

	public static DbUtils openDatabase(final Context context, final String databaseName, final int newVersion, DbInitListener listener) throws DbException {
        // Reset on every open, so only classes the listener registers during this call are
        // migrated.
        tableClasses = Collections.synchronizedList(new ArrayList<Class<?>>());

        // For databaseName app.db and version 3 this gives temp_3_app.db.
        final String tempName = "temp_" + newVersion + "_" + databaseName;

        // A new file reports version 0, which the check below treats as a fresh install with
        // nothing to migrate.
        SQLiteDatabase db = context.openOrCreateDatabase(databaseName, 0, null);
        int oldVersion = db.getVersion();
        db.close();

        if (oldVersion != newVersion && oldVersion != 0) {
            //数据库版本变化且更新前数据库存在时，进行数据库升级

            //打开新旧两个数据库，以执行数据库数据迁移工作
            DbUtils oldDb = DbUtils.create(context, databaseName, oldVersion, null);
            // The old file is opened at its stored version so the library sees no version change
            // on it.
            DbUtils newDb = DbUtils.create(context, tempName, newVersion, null);

            //首先创建数据库表
            listener.onDatabaseReady(newDb);

            //然后迁移数据
            try {
                copyTables(oldDb, newDb);
            } catch (RuntimeException e) {
                e.printStackTrace();
                oldDb.close();
                newDb.close();
                context.deleteDatabase(tempName);
                // The old file is kept and opened as it is; the upgrade is tried again at the next open.
                DbUtils kept = DbUtils.create(context, databaseName, oldVersion, null);
                listener.onDatabaseReady(kept);
                return kept;
            }

            //关闭数据库
            oldDb.close();
            newDb.close();

            //删除旧数据库文件，将新的临时库改为旧的库名称
            context.deleteDatabase(databaseName);
            // Only registered tables were copied, so any others in the old file are gone after
            // this swap; the final delete clears any companion files still under the temp name.
            context.getDatabasePath(tempName).renameTo(context.getDatabasePath(databaseName));
            context.deleteDatabase(tempName);
        }

        //最后打开最终数据库
        DbUtils db2 = DbUtils.create(context, databaseName, newVersion, null);
        // Called again on the final database; createTable skips tables that already exist, and the
        // contains check keeps classes from being listed twice.
        listener.onDatabaseReady(db2);

        return db2;
    }

    /**
     * Copies every registered table from oldDb to newDb. A table that throws stops the copy with
     * an unchecked exception.
     */
    static void copyTables(DbUtils oldDb, DbUtils newDb){
        for (int i = 0; i < tableClasses.size(); i++) {
            Class clazz = tableClasses.get(i);
            try {
                //读取数据
                List dataList = oldDb.findAll(clazz);
                if(dataList != null && dataList.size() >= 1){
                    //存储数据
                    newDb.saveAll(dataList);
                }
            } catch (DbException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void createTable(DbUtils db, Class<?> clazz) throws DbException {
        db.createTableIfNotExist(clazz);

        if(! tableClasses.contains(clazz)){
            tableClasses.add(clazz);
        }
    }
}
