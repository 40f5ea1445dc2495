/*
 * True only when both children hold for the record; && skips the right child once the left is
 * false.
 */
package com.welbenex.pgm.sort.conditions;

import java.nio.charset.Charset;

class AndOperator extends LogicalOperator {
    public AndOperator(ExpressionComponent left, ExpressionComponent right) {
        super(left, right);
    }

    @Override
    public boolean evaluate(byte[] record, Charset charset) {
        return left.evaluate(record, charset) && right.evaluate(record, charset);
    }
}
