// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): a WHERE clause whose values are bound.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** Conditions are joined left to right with AND/OR, without brackets. */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /**
     * xUtils 2 expands a collection or array value for IN and BETWEEN; this stub binds any value
     * as a single parameter.
     */
    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (sql.length() > 0 && conj != null) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append('"').append(columnName).append("\" ");
        String o = op.trim();
        if (value == null) {
            if (o.equals("=") || o.equals("==")) {
                sql.append("IS NULL");
            } else if (o.equals("!=") || o.equals("<>")) {
                sql.append("IS NOT NULL");
            } else {
                sql.append(o).append(" NULL");
            }
        } else {
            sql.append(o).append(" ?");
            args.add(TableInfo.toDbValue(value));
        }
        return this;
    }

    /** The clause without the WHERE keyword. */
    public String toSql() {
        return sql.toString();
    }

    public Object[] getArgs() {
        return args.toArray();
    }
}
