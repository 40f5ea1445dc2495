/*
 * Builds the SQL Server query as nested subqueries, innermost first. It skips leading rows,
 * filters, keeps the first N, reshapes each row, then selects data with the sum fields. Each stage
 * is bypassed when its option is zero, empty or null.
 */
package com.welbenex.pgm.sort.database;

import com.welbenex.pgm.sort.expressions.SqlSortExpression;

public class SortMSSQLDBQueryBuilder extends SortDBQueryBuilder{
    public SortMSSQLDBQueryBuilder(SqlSortExpression sqlSortExpression) {
        super(sqlSortExpression);
    }

    @Override
    public String getQuery() {

        return String.format("SELECT data %s FROM %s",
                sqlSortExpression.generateSumFields(),
                getTableAfterInrec()
        );
    }

    private String getTableAfterInrec() {
        if (sqlSortExpression.inrecFields == null)
            return getTableAfterNrecs();

        String tableAfterNrecs = getTableAfterNrecs();
        return getManipulatedTable(tableAfterNrecs);
    }

    private String getTableAfterNrecs() {
        int nrecs = sqlSortExpression.options.getNrecs();
        if ( nrecs == 0)
            return getTableAfterFilters();

        // E.g. nrecs 10 and skiprec 2 with no filters wrap the OFFSET 2 ROWS subquery in SELECT
        // TOP 10.
        return String.format("(SELECT TOP %d data FROM %s) AS %s ",
                nrecs,
                getTableAfterFilters(),
                NRECS_TABLE);
    }

    private String getTableAfterFilters() {
        String includeFields = sqlSortExpression.generateIncludeFields();
        if (includeFields.isEmpty())
            return getTableAfterSkiprec();

        // The inner select adds the include fields as columns so the outer WHERE can test them;
        // only data is kept.
        return String.format("(SELECT data " + System.lineSeparator() +
                "FROM (SELECT data %s FROM %s) AS table_1 %s) AS %s ",
                includeFields,
                getTableAfterSkiprec(),
                sqlSortExpression.generateWhereClause(),
                FILTERED_TABLE);
    }

    private String getTableAfterSkiprec() {
        int skiprec = sqlSortExpression.options.getSkiprec();
        if (skiprec == 0)
            return sqlSortExpression.databaseName;

        // SQL Server accepts OFFSET only after ORDER BY, and ORDER BY (SELECT NULL) meets that
        // without sorting.
        return String.format("(SELECT data FROM %s " + System.lineSeparator() +
                "ORDER BY(SELECT NULL) OFFSET %d ROWS) AS %s ",
                sqlSortExpression.databaseName,
                skiprec,
                SKIPREC_TABLE);
    }
}
