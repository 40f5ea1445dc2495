/*
 * Builder the factory picks for driver names containing sqlite; getQuery returns null instead of a
 * query.
 */
package com.welbenex.pgm.sort.database;

import com.welbenex.pgm.sort.expressions.SqlSortExpression;

public class SortSQLiteDBQueryBuilder extends SortDBQueryBuilder{
    public SortSQLiteDBQueryBuilder(SqlSortExpression sqlSortExpression) {
        super(sqlSortExpression);
    }

    @Override
    public String getQuery() {
        return null;
    }
}
