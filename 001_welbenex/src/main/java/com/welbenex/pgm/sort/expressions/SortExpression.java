package com.welbenex.pgm.sort.expressions;

/**
 * One key of SORT FIELDS=(p,l,f,o): start position (1-based), length, format and order (A or D).
 */
public class SortExpression {
    public int start;
    public int length;
    public String format;
    /**
     * The parser sets it false only for order D; A or any other letter means ascending.
     */
    public boolean ascending;

    public SortExpression(int start, int length, String format, boolean ascending) {
        this.start = start;
        this.length = length;
        this.format = format;
        this.ascending = ascending;
    }
}
