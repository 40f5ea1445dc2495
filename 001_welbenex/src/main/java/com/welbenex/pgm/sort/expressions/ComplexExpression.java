package com.welbenex.pgm.sort.expressions;

/**
 * A field of the record, as used by one INCLUDE/OMIT condition or one sort key: the field is
 * length bytes from position start (1-based). A condition compares the field with a
 * constant (C'...', X'...' or a number), carries the brackets opened before it and closed after
 * it, and the operator joining it to the next condition (null for the last one).
 */
public class ComplexExpression {

    /** How a condition joins the next one. */
    public enum ConditionOperator { AND, OR }

    public int start;
    public int length;
    public String format;
    /** EQ, NE, GT, GE, LT or LE. */
    public String comparison;
    /**
     * Kept as written on the card, apostrophes and C or X prefix included.
     */
    public String constant;
    public int numOpeningBrackets;
    public int numClosingBrackets;
    public ConditionOperator conditionOP;

    public ComplexExpression() {
    }

    /**
     * Only start, length and format are copied; comparison, constant and conditionOP stay unset.
     */
    public ComplexExpression(SortExpression expr) {
        this.start = expr.start;
        this.length = expr.length;
        this.format = expr.format;
    }
}
