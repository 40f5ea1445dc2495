package com.welbenex.jcl;

/**
 * A condition of an IF card: a term (a name such as STEP1.RC or ABEND, or a value such as 4),
 * a comparison of a name with a value, or NOT, AND, OR of conditions. Operators may be given as in
 * JCL, EQ NE GT LT GE LE NG NL or = ¬= > < >= <= ¬> ¬<, AND or &amp;, OR or |, NOT or ¬; they are kept
 * as the words, so repr() also fits in XML.
 */
public class Expression {

    public enum SpecialNames { ABEND, ABENDCC }

    /** ABEND for a test of [step.]ABEND, ABENDCC for a comparison of [step.]ABENDCC, else null. */
    public SpecialNames specialName;
    public Expression leftExpr;     // null for NOT and for a term
    public Expression rightExpr;    // null for a term
    private final String operator;  // null for a term
    private final String term;

    public Expression(String term) {
        this.term = term.trim().toUpperCase();
        this.operator = null;
        // Both ABEND and STEP1.ABEND are ABEND tests. The term is kept upper-case.
        if (this.term.equals("ABEND") || this.term.endsWith(".ABEND")) {
            specialName = SpecialNames.ABEND;
        }
    }

    public Expression(Expression left, String operator, Expression right) {
        this.term = null;
        // Every spelling becomes its word, so evaluate and repr only handle words: "¬<" (not less)
        // becomes GE.
        this.operator = word(operator.trim().toUpperCase());
        leftExpr = left;
        rightExpr = right;
        // ABENDCC is marked only when the left side is a term.
        if (left != null && left.term != null && (left.term.equals("ABENDCC") || left.term.endsWith(".ABENDCC"))) {
            specialName = SpecialNames.ABENDCC;
        }
    }

    private static String word(String op) {
        switch (op) {
            case "=": return "EQ";
            case "¬=": return "NE";
            case ">": return "GT";
            case "<": return "LT";
            case ">=": case "¬<": case "NL": return "GE";
            case "<=": case "¬>": case "NG": return "LE";
            case "&": return "AND";
            case "|": return "OR";
            case "¬": return "NOT";
            default: return op;
        }
    }

    /**
     * A term is true when the name's value is TRUE; a comparison is false when the name has no
     * value (for example a step that did not run), numbers compare as numbers.
     */
    public boolean evaluate(NameValue localVars) {
        if (operator == null) {
            // A name with no value is false.
            return "TRUE".equalsIgnoreCase(localVars.get(term));
        }
        switch (operator) {
            case "NOT": return !rightExpr.evaluate(localVars);
            case "AND": return leftExpr.evaluate(localVars) && rightExpr.evaluate(localVars);
            case "OR": return leftExpr.evaluate(localVars) || rightExpr.evaluate(localVars);
        }
        // The left side is looked up by name; the right side's term is taken literally.
        String value = localVars.get(leftExpr.term);
        if (value == null) {
            return false;
        }
        int cmp;
        try {
            // Numbers compare by value when both sides parse, so "0004" EQ 4. Otherwise they
            // compare as upper-case text, e.g. "ab" EQ AB.
            cmp = Integer.compare(Integer.parseInt(value.trim()), Integer.parseInt(rightExpr.term));
        } catch (NumberFormatException e) {
            cmp = value.trim().toUpperCase().compareTo(rightExpr.term);
        }
        switch (operator) {
            case "EQ": return cmp == 0;
            case "NE": return cmp != 0;
            case "GT": return cmp > 0;
            case "LT": return cmp < 0;
            case "GE": return cmp >= 0;
            case "LE": return cmp <= 0;
            default: throw new IllegalArgumentException("Unknown operator " + operator);
        }
    }

    public String repr() {
        if (operator == null) {
            return term;
        }
        // NOT keeps its operand on the right only.
        if (leftExpr == null) {
            return operator + " " + rightExpr.repr();
        }
        // AND and OR are parenthesized so that nesting stays visible in the text.
        if (operator.equals("AND") || operator.equals("OR")) {
            return "(" + leftExpr.repr() + " " + operator + " " + rightExpr.repr() + ")";
        }
        return leftExpr.repr() + " " + operator + " " + rightExpr.repr();
    }

    public String toString() {
        return repr();
    }
}
