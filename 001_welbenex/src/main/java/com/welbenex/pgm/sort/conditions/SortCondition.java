/*
 * Wraps one sort key expression, either empty or built from a SortExpression, and renders it as a
 * SQL select item aliased sortfield<index>.
 */
package com.welbenex.pgm.sort.conditions;

import com.welbenex.pgm.sort.SortUtils;
import com.welbenex.pgm.sort.expressions.ComplexExpression;
import com.welbenex.pgm.sort.expressions.SortExpression;

public class SortCondition {

    public ComplexExpression expression;

    public SortCondition() {
        expression = new ComplexExpression();
    }

    public SortCondition(SortExpression expr) {
        expression = new ComplexExpression(expr);
    }

    /**
     * Same shape as the include condition's item but with the sortfield prefix; returns null if
     * expression was set to null.
     */
    public String generateSQLStatement(int index) {
        if (expression == null)
            return null;

        return String.format(
                "%s AS %s",
                SortUtils.castToType(expression.format, expression.start, expression.length),
                "sortfield" + index);
    }
}
