/*
 * Chooses the dialect-specific query builder from a driver name, which by default is read from the
 * sql.file.driver system property.
 */
package com.welbenex.pgm.sort.database;

import com.welbenex.pgm.sort.expressions.SqlSortExpression;

public class SortDBQueryFactory {
    private static final String MS_SQL_DRIVER = "microsoft";
    private static final String POSTGRE_DRIVER = "postgresql";
    private static final String DB2_DRIVER = "db2";
    private static final String SQLITE_DRIVER = "sqlite";

    public static SortDBQueryBuilder getSortQueryBuilder(SqlSortExpression sqlSortExpression){
        String dbDriver = System.getProperty("sql.file.driver");
        return getSortQueryBuilder(dbDriver, sqlSortExpression);
    }

    /**
     * Tests substrings in a fixed order: microsoft, postgresql, db2, sqlite. The first match wins,
     * so a name containing both db2 and sqlite gets the DB2 builder. Null or unmatched names
     * return null.
     */
    public static SortDBQueryBuilder getSortQueryBuilder(String dbDriver, SqlSortExpression sqlSortExpression){
        if (dbDriver == null)
            return null;

        if (dbDriver.contains(MS_SQL_DRIVER)){
            return new SortMSSQLDBQueryBuilder(sqlSortExpression);
        }else if (dbDriver.contains(POSTGRE_DRIVER)){
            return new SortPostgreDBQueryBuilder(sqlSortExpression);
        }else if (dbDriver.contains(DB2_DRIVER)){
            return new SortDB2DBQueryBuilder(sqlSortExpression);
        }else if (dbDriver.contains(SQLITE_DRIVER)){
            return new SortSQLiteDBQueryBuilder(sqlSortExpression);
        }
        return null;
    }
}
