/*
 * Base for dialect query builders. It holds the sort expression and the subquery aliases, and
 * turns the inrec field list into a select that rebuilds each row's data column. The new column is
 * made from substrings and constants joined with +. Constants are either repeated blanks or
 * repeated quoted text escaped for SQL.
 */
package com.welbenex.pgm.sort.database;

import com.welbenex.pgm.sort.expressions.SqlSortExpression;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public abstract class SortDBQueryBuilder {

    /**
     * An optional repeat count followed by X, e.g. 3X for three blanks.
     */
    private static final String BLANK_SPACE_PATTERN = "^\\d*X$";
    /**
     * An optional repeat count, then C, then anything, e.g. 2C'AB'.
     */
    private static final String CHARACTER_PATTERN = "^\\d*[C](.)*";

    protected final SqlSortExpression sqlSortExpression;

    /**
     * Aliases given to the nested subqueries that subclasses build.
     */
    protected final String SKIPREC_TABLE = "skiprec_table";
    protected final String FILTERED_TABLE = "filtered_table";
    protected final String NRECS_TABLE = "nrecs_table";
    protected final String INREC_TABLE = "inrec_table";


    public SortDBQueryBuilder(SqlSortExpression sqlSortExpression) {
        this.sqlSortExpression = sqlSortExpression;
    }

    public abstract String getQuery();

    protected String getManipulatedTable(String table){
        List<String> inrecFields = sqlSortExpression.inrecFields;
        Charset charset = sqlSortExpression.charset;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < inrecFields.size(); i++) {
            String field = inrecFields.get(i).trim();
            boolean newField = false;
            // A bare number is a start position and the next token is its length, so both are
            // consumed; a start with no following token throws IndexOutOfBoundsException.
            if (field.matches("\\d+")){
                int startPosition = Integer.parseInt(field);
                i++;
                int length = Integer.parseInt(inrecFields.get(i).trim());
                String formatted = String.format(" SUBSTRING(data, %d, %d)",
                        startPosition,
                        length);
                sb.append(formatted);
                newField = true;
            }else if (field.matches(CHARACTER_PATTERN)){
                String formatted = String.format(" CONVERT(VARBINARY, '%s')",
                        escapeLiteral(formSubString(field, 'C', charset)));
                sb.append(formatted);
                newField = true;
            }else if (field.matches(BLANK_SPACE_PATTERN)){
                String formatted = String.format(" CONVERT(VARBINARY, '%s')",
                        formSubString(field, 'X', charset));
                sb.append(formatted);
                newField = true;
            }
            // Tokens that match no pattern add nothing, not even a separator.
            if (newField){
                sb.append(" +");
            }
        }
        String result =  sb.toString();
        // Drops only the final plus and leaves a trailing space; e.g. 1,5,3X gives SUBSTRING(data,
        // 1, 5) + CONVERT(VARBINARY, '   ').
        if (result.length() > 0){
            result =  result.substring(0, result.length() - 1);
        }
        return String.format("(SELECT %s AS data FROM %s) AS %s",
                result,
                table,
                INREC_TABLE);
    }

    /**
     * Example: O''K becomes O'K, then O''K again; a lone ' becomes ''.
     */
    private static String escapeLiteral(String value) {
        // A doubled apostrophe in a constant stands for one apostrophe; every apostrophe is doubled in SQL
        return value.replace("''", "'").replace("'", "''");
    }

    /**
     * The digits before the constant letter give the repeat count, which defaults to 1; 2C'AB'
     * yields ABAB.
     */
    private String formSubString(String field, char constant, Charset charset) {
        int cPosition = field.indexOf(constant);
        int numberOfTimes = 1;
        if (cPosition != 0){
            numberOfTimes = Integer.parseInt(field.substring(0,cPosition));
        }
        String result;
        if (constant == 'X') {
            byte[] blankSpaces = new byte[numberOfTimes];
            // Each blank is the first byte the charset uses for a space, decoded back with the
            // same charset.
            Arrays.fill(blankSpaces, " ".getBytes(charset)[0]);
            result = new String(blankSpaces, charset);
        } else {
            // Takes the text between the first and last apostrophe, so any embedded apostrophes
            // stay in the value.
            String characterValue = field.substring(field.indexOf('\'') + 1 , field.lastIndexOf('\''));
            result = IntStream.range(0, numberOfTimes)
                    .mapToObj(i -> characterValue)
                    .collect(Collectors.joining(""));
        }
        return result;
    }
}
