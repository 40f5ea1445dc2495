/*
 * Leaf of the condition tree that adapts one IncludeCondition. The evaluator reads its bracket
 * counts and following connector to place it, and evaluation is delegated to SortUtils.
 */
package com.welbenex.pgm.sort.conditions;

import com.welbenex.pgm.sort.SortUtils;

import java.nio.charset.Charset;

class Operand implements ExpressionComponent {
    private IncludeCondition includeCond;

    public Operand(IncludeCondition includeCondition) {
        this.includeCond = includeCondition;
    }

    public int getOpenParentheses() {
        return this.includeCond.expression.numOpeningBrackets;
    }

    public int getCloseParentheses() {
        return this.includeCond.expression.numClosingBrackets;
    }

    /**
     * Null means no connector follows this condition; otherwise it is the enum constant's name,
     * which the evaluator matches against AND and OR.
     */
    public String getOperator() {
        if (this.includeCond.expression.conditionOP == null)
            return null;

        return this.includeCond.expression.conditionOP.name();
    }

    @Override
    public boolean evaluate(byte[] record, Charset charset) {
        return SortUtils.evaluateCondition(this.includeCond, record, charset);
    }
}
