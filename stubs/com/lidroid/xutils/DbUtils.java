// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): entity storage over SQLiteDatabase.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance per database file, kept until close(). With configAllowTransaction(true) each
 * save/delete call runs in its own transaction. Values are always bound as parameters.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();

    private final String path;
    private final SQLiteDatabase database;
    private final Set<String> knownTables = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean allowTransaction = false;

    private DbUtils(String path, SQLiteDatabase database) {
        this.path = path;
        this.database = database;
    }

    /**
     * Opens (or returns the open instance of) dbName in the app's database directory. When the
     * stored version is not 0 and differs from version, the listener upgrades it, or with no
     * listener every table is dropped; then version is stored.
     */
    public static synchronized DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dao = DAO_MAP.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(path, context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            DAO_MAP.put(path, dao);
        }
        SQLiteDatabase db = dao.database;
        int oldVersion = db.getVersion();
        if (oldVersion != version) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(dao, oldVersion, version);
                } else {
                    dao.dropDb();
                }
            }
            db.setVersion(version);
        }
        return dao;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void close() {
        synchronized (DbUtils.class) {
            if (DAO_MAP.get(path) == this) {
                DAO_MAP.remove(path);
            }
        }
        database.close();
    }

    // ---- tables

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            TableInfo table = TableInfo.get(entityType);
            try {
                database.execSQL(table.createTableSql());
            } catch (RuntimeException e) {
                throw new DbException(e);
            }
            knownTables.add(table.tableName);
        }
    }

    private boolean tableIsExist(Class<?> entityType) throws DbException {
        String name = TableInfo.get(entityType).tableName;
        if (knownTables.contains(name)) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{name});
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exists) {
                knownTables.add(name);
            }
            return exists;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void dropDb() {
        List<String> tables = new ArrayList<String>();
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name<>'sqlite_sequence' AND name<>'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            database.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        knownTables.clear();
    }

    // ---- save / delete

    public void save(Object entity) throws DbException {
        // Unlike xUtils 2, where only saveBindingId writes the generated id back and save leaves
        // the entity untouched, save here sets an unset auto-increment id from the new row id,
        // through insert.
        insertAll(Collections.singletonList(entity), false);
    }

    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    /** Inserts, or replaces the row with the same id. */
    public void saveOrUpdate(Object entity) throws DbException {
        insertAll(Collections.singletonList(entity), true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        createTableIfNotExist(entities.get(0).getClass());
        boolean tx = begin();
        try {
            for (Object entity : entities) {
                insert(entity, replace);
            }
            success(tx);
        } finally {
            end(tx);
        }
    }

    /** Deletes the rows matching whereBuilder (all rows when it is null). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(TableInfo.get(entityType).tableName).append('"');
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.toSql().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toSql());
            args = whereBuilder.getArgs();
        }
        boolean tx = begin();
        try {
            execNonQuery(new SqlInfo(sql.toString(), args));
            success(tx);
        } finally {
            end(tx);
        }
    }

    /**
     * An auto-increment id that is unset (0) is left to the database and set back on the entity;
     * any other id is written as it is.
     */
    private void insert(Object entity, boolean replace) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        try {
            boolean assignId = table.autoIncrement && table.idUnset(entity);
            List<String> names = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            for (Map.Entry<String, Field> e : table.columns.entrySet()) {
                if (assignId && e.getValue() == table.idField) {
                    continue;
                }
                names.add(e.getKey());
                values.add(table.columnValue(entity, e.getValue()));
            }
            StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO \"" : "INSERT INTO \"")
                    .append(table.tableName).append('"');
            if (names.isEmpty()) {
                sql.append(" DEFAULT VALUES");
            } else {
                sql.append(" (");
                for (int i = 0; i < names.size(); i++) {
                    sql.append(i == 0 ? "\"" : ", \"").append(names.get(i)).append('"');
                }
                sql.append(") VALUES (");
                for (int i = 0; i < names.size(); i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                }
                sql.append(')');
            }
            SQLiteStatement statement = database.compileStatement(sql.toString());
            try {
                for (int i = 0; i < values.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
                }
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert into " + table.tableName + " failed");
                }
                if (assignId) {
                    table.setId(entity, rowId);
                }
            } finally {
                statement.close();
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- find

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // A missing table gives an empty list here, whereas xUtils 2 returns null. xUtils 2 also
        // caches found lists per SQL and find sequence, which this stub never does.
        if (!tableIsExist(selector.getEntityType())) {
            return new ArrayList<T>();
        }
        return (List<T>) readAll(selector.getEntityType(), selector.toSqlInfo());
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findAll(Selector.from(entityType).where(whereBuilder));
    }

    /** Runs the given SELECT and maps each row to entityType by column name. */
    public <T> List<T> findAll(Class<T> entityType, String sql) throws DbException {
        return readAll(entityType, new SqlInfo(sql));
    }

    private <T> List<T> readAll(Class<T> entityType, SqlInfo sqlInfo) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = execQuery(sqlInfo);
        try {
            long seq = CursorUtils.FindCacheSequence.getSeq();
            while (cursor.moveToNext()) {
                result.add(CursorUtils.getEntity(this, cursor, entityType, seq));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    // ---- raw SQL

    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            Object[] args = sqlInfo.getBindArgs();
            if (args.length == 0) {
                database.execSQL(sqlInfo.getSql());
            } else {
                database.execSQL(sqlInfo.getSql(), args);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** The bind args keep their types (numbers are bound as numbers, null as NULL). */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        // xUtils 2 passes bind args to rawQuery as strings; here each arg is bound with its own
        // type, so a number is compared as a number.
        final Object[] args = sqlInfo.getBindArgs();
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    for (int i = 0; i < args.length; i++) {
                        DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
                    }
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sqlInfo.getSql(), null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- transactions

    private boolean begin() {
        boolean tx = allowTransaction;
        if (tx) {
            database.beginTransaction();
        }
        return tx;
    }

    private void success(boolean tx) {
        if (tx) {
            database.setTransactionSuccessful();
        }
    }

    private void end(boolean tx) {
        if (tx) {
            database.endTransaction();
        }
    }
}
