/*
 * True when either child holds for the record; || skips the right child once the left is true.
 */
package com.welbenex.pgm.sort.conditions;

import java.nio.charset.Charset;

class OrOperator extends LogicalOperator {
    public OrOperator(ExpressionComponent left, ExpressionComponent right) {
        super(left, right);
    }

    @Override
    public boolean evaluate(byte[] record, Charset charset) {
        return left.evaluate(record, charset) || right.evaluate(record, charset);
    }
}
