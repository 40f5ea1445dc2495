/*
 * Checks how sort control cards become SQL: Options parsing of SKIPREC and NRECS, and the query
 * that SortDBQueryFactory builds for the SQL Server driver from a SqlSortExpression over table
 * SORTDATA. One query runs on H2 to check which rows come back; the INREC queries are checked only
 * as text.
 */
package com.welbenex.pgm.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.pgm.sort.database.SortDBQueryBuilder;
import com.welbenex.pgm.sort.database.SortDBQueryFactory;
import com.welbenex.pgm.sort.database.SortMSSQLDBQueryBuilder;
import com.welbenex.pgm.sort.expressions.SqlSortExpression;
import com.welbenex.pgm.sort.utils.Options;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SortDBQueryTest {

    @Test
    void optionSkiprecAndNrecs() {
        Options options = new Options(List.of(" OPTION SKIPREC=5,NRECS=10"));
        assertEquals(5, options.getSkiprec());
        assertEquals(10, options.getNrecs());
    }

    // Without INREC the T-SQL query runs on H2 in SQL Server mode (H2 has no "+" on binary data).
    @Test
    void sqlServerQuerySkipsFiltersLimitsAndRebuilds() throws Exception {
        // The list is mutable because the test adds an INREC card to it further down.
        List<String> sysIn = new ArrayList<>(List.of(" OPTION SKIPREC=5,NRECS=3", " INCLUDE COND=(1,1,CH,EQ,C'K')"));
        SqlSortExpression expression = new SqlSortExpression("SORTDATA", sysIn, StandardCharsets.ISO_8859_1);
        SortDBQueryBuilder builder =
                SortDBQueryFactory.getSortQueryBuilder("com.microsoft.sqlserver.jdbc.SQLServerDriver", expression);
        assertInstanceOf(SortMSSQLDBQueryBuilder.class, builder);

        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:sortq;MODE=MSSQLServer")) {
            c.createStatement().execute("CREATE TABLE SORTDATA (id INT IDENTITY, data VARBINARY(10))");
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO SORTDATA (data) VALUES (?)")) {
                for (int i = 10; i < 30; i++) {
                    // Rows alternate in identity order: even i gives K10, K12 and so on, odd i
                    // gives D11, D13 and so on.
                    insert.setBytes(1, ((i % 2 == 0 ? "K" : "D") + i).getBytes(StandardCharsets.ISO_8859_1));
                    insert.execute();
                }
            }
            try (PreparedStatement query = c.prepareStatement(builder.getQuery())) {
                // The INCLUDE constant is bound as the first parameter rather than written into
                // the SQL.
                query.setBytes(1, (byte[]) expression.parameters.get(0));
                try (ResultSet rs = query.executeQuery()) {
                    while (rs.next()) {
                        rows.add(new String(rs.getBytes(1), StandardCharsets.ISO_8859_1));
                    }
                }
            }
        }
        // SKIPREC=5 drops K10, D11, K12, D13 and K14 before the filter, then NRECS=3 keeps the
        // first three matching rows, K16, K18 and K20; filtering first would give K20, K22 and K24
        // instead.
        assertEquals(List.of("K16", "K18", "K20"), rows);

        sysIn.add(" INREC FIELDS=(2,2,1X,C'#')");
        String query = SortDBQueryFactory.getSortQueryBuilder("com.microsoft.sqlserver.jdbc.SQLServerDriver",
                new SqlSortExpression("SORTDATA", sysIn, StandardCharsets.ISO_8859_1)).getQuery();
        // The prefix is compared character by character, double spaces included: INREC wraps the
        // query, taking 2 bytes from position 2, then one blank for 1X and the literal '#', around
        // the inner TOP 3 selection.
        assertTrue(query.startsWith("SELECT data  FROM (SELECT  SUBSTRING(data, 2, 2) + CONVERT(VARBINARY, ' ') +"
                + " CONVERT(VARBINARY, '#')  AS data FROM (SELECT TOP 3 data FROM"), query);
    }

    @Test
    void blankFillIsBlanksInAnEbcdicCharset() {
        String query = SortDBQueryFactory.getSortQueryBuilder("com.microsoft.sqlserver.jdbc.SQLServerDriver",
                new SqlSortExpression("SORTDATA", List.of(" INREC FIELDS=(1,2,2X)"), Charset.forName("IBM1047"))).getQuery();
        // With the EBCDIC charset IBM1047, 2X still appears in the SQL text as two space
        // characters.
        assertTrue(query.contains("SUBSTRING(data, 1, 2) + CONVERT(VARBINARY, '  ')"), query);
    }
}
