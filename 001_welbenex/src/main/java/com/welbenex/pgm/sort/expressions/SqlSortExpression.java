package com.welbenex.pgm.sort.expressions;

import com.welbenex.pgm.sort.SORTSysInParser;
import com.welbenex.pgm.sort.SortUtils;
import com.welbenex.pgm.sort.conditions.IncludeCondition;
import com.welbenex.pgm.sort.conditions.SortCondition;
import com.welbenex.pgm.sort.utils.Options;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A sort over a database table whose records are in its "data" column, read from the SORT control
 * cards: OPTION SKIPREC/NRECS, INCLUDE or OMIT, INREC, SORT and SUM. The constants of the
 * conditions become the query's parameters, in the order of the '?' marks of the WHERE clause.
 */
public class SqlSortExpression {

    private static final Map<String, String> COMPARISONS =
            Map.of("EQ", "=", "NE", "<>", "GT", ">", "GE", ">=", "LT", "<", "LE", "<=");

    public final String databaseName;
    public final Charset charset;
    public final Options options;
    public final List<String> inrecFields;
    /** The values of the WHERE clause's parameters. */
    public final List<Object> parameters = new ArrayList<>();
    private final List<IncludeCondition> includeConditions;
    private final boolean omit;
    private final List<SortCondition> sortConditions = new ArrayList<>();
    private final List<String> sumFields;

    /**
     * @param databaseName the table to read
     * @param sysIn the SORT control cards
     * @param charset the charset of the records' character data
     */
    public SqlSortExpression(String databaseName, List<String> sysIn, Charset charset) {
        SORTSysInParser parser = new SORTSysInParser();
        this.databaseName = databaseName;
        this.charset = charset;
        this.options = new Options(sysIn);
        this.inrecFields = parser.getFieldsFor(sysIn, "INREC");
        this.sumFields = parser.getFieldsFor(sysIn, "SUM");
        this.includeConditions = parser.parseIncludeCondition(sysIn);
        // True when any card holds OMIT; generateWhereClause then negates all conditions.
        this.omit = sysIn.stream().anyMatch(line -> line.contains("OMIT"));
        parser.getSortExpressions(sysIn).forEach(e -> sortConditions.add(new SortCondition(e)));
        if (includeConditions != null) {
            for (IncludeCondition condition : includeConditions) {
                // One parameter per condition in condition order, matching wherefield0,
                // wherefield1 and so on. C and X constants become padded byte arrays, numbers
                // BigDecimal.
                parameters.add(SortUtils.constantValue(condition.expression.constant,
                        condition.expression.length, charset));
            }
        }
    }

    /** ", &lt;field&gt; AS wherefield0, ..." for the conditions; empty without conditions. */
    public String generateIncludeFields() {
        StringBuilder sb = new StringBuilder();
        // The index i names the column wherefieldi that generateWhereClause refers to.
        for (int i = 0; includeConditions != null && i < includeConditions.size(); i++) {
            sb.append(", ").append(includeConditions.get(i).generateSQLStatement(i));
        }
        return sb.toString();
    }

    /** "WHERE wherefield0 = ? OR ..." over the fields of generateIncludeFields; NOT (...) for OMIT. */
    public String generateWhereClause() {
        if (includeConditions == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < includeConditions.size(); i++) {
            ComplexExpression e = includeConditions.get(i).expression;
            // Brackets are copied as counted, so the card's grouping carries into SQL.
            sb.append("(".repeat(e.numOpeningBrackets))
                    .append("wherefield").append(i).append(' ').append(COMPARISONS.get(e.comparison)).append(" ?")
                    .append(")".repeat(e.numClosingBrackets));
            // The last condition has no operator, so nothing trails.
            if (e.conditionOP != null) {
                sb.append(' ').append(e.conditionOP.name()).append(' ');
            }
        }
        // The NOT wraps every condition, so OMIT drops the records the INCLUDE form would keep.
        return omit ? "WHERE NOT (" + sb + ")" : "WHERE " + sb;
    }

    /**
     * ", SUM(&lt;field&gt;) OVER (PARTITION BY &lt;sort keys&gt;) AS sumfield0, ..." for the SUM fields:
     * each record carries the sums of the records with its keys; empty without SUM or for NONE.
     */
    public String generateSumFields() {
        if (sumFields == null) {
            return "";
        }
        List<String> keys = new ArrayList<>();
        for (SortCondition sortCondition : sortConditions) {
            ComplexExpression e = sortCondition.expression;
            keys.add(SortUtils.castToType(e.format, e.start, e.length));
        }
        // Without SORT keys the window is the whole result: every record carries the grand total.
        String partition = keys.isEmpty() ? "" : "PARTITION BY " + String.join(", ", keys);
        StringBuilder sb = new StringBuilder();
        // NONE gives no triples, so no columns and an empty string.
        for (int f = 0; f + 2 < sumFields.size(); f += 3) {
            // sumfieldN counts triples from 0: the second p,l,f triple is sumfield1.
            sb.append(String.format(", SUM(%s) OVER (%s) AS sumfield%d",
                    SortUtils.castToType(sumFields.get(f + 2), Integer.parseInt(sumFields.get(f)),
                            Integer.parseInt(sumFields.get(f + 1))),
                    partition, f / 3));
        }
        return sb.toString();
    }
}
