// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): an SQL statement with its bind args.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

public class SqlInfo {

    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql) {
        this(sql, (Object[]) null);
    }

    /** bindArgs may be null for none. */
    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        Object[] args = bindArgs == null ? new Object[0] : bindArgs.clone();
        for (int i = 0; i < args.length; i++) {
            args[i] = TableInfo.toDbValue(args[i]);
        }
        this.bindArgs = args;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs.clone();
    }
}
