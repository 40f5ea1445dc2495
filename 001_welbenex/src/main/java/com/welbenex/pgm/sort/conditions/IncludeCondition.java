/*
 * Holds one include condition's parsed expression, reports its bracket counts, and renders the
 * tested field as a SQL select item.
 */
package com.welbenex.pgm.sort.conditions;

import com.welbenex.pgm.sort.SortUtils;
import com.welbenex.pgm.sort.expressions.ComplexExpression;

public class IncludeCondition {
    public ComplexExpression expression;

    public IncludeCondition() {
        expression = new ComplexExpression();
    }

    public boolean hasNoClosingBrackets() {
        return this.expression.numClosingBrackets == 0;
    }

    public boolean hasNoOpeningBrackets() {
        return this.expression.numOpeningBrackets == 0;
    }

    /**
     * For index 3, yields the cast field followed by AS wherefield3; returns null if expression
     * was set to null.
     */
    public String generateSQLStatement(int index) {
        if (expression == null)
            return null;

        return String.format(
                "%s AS %s",
                SortUtils.castToType(expression.format, expression.start, expression.length),
                "wherefield" + index);
    }

    public int getFieldStartPosition() {
        return expression.start;
    }

    public void setFieldStartPosition(int startPos) {
        expression.start = startPos;
    }
}
