/*
 * Base for binary AND/OR nodes, holding the two child components fixed at construction.
 */
package com.welbenex.pgm.sort.conditions;

abstract class LogicalOperator implements ExpressionComponent{
    protected final ExpressionComponent left;
    protected final ExpressionComponent right;

    public LogicalOperator(ExpressionComponent left, ExpressionComponent right) {
        this.left = left;
        this.right = right;
    }
}
