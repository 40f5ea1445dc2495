package com.welbenex.pgm;

/**
 * Parsed parts of utility control cards.
 */
public class UtilsParser {

    /**
     * One key of SORT FIELDS: start position (1-based), length in bytes, format (CH, AQ, BI, ZD,
     * PD) and order.
     */
    public static class SortFieldSpec {
        /**
         * 1-based, so the field's first byte is at index start - 1 of the record array.
         */
        public final int start;
        public final int length;
        public final String format;
        /**
         * False only when the card gave order D.
         */
        public final boolean ascending;

        public SortFieldSpec(int start, int length, String format, boolean ascending) {
            this.start = start;
            this.length = length;
            this.format = format;
            this.ascending = ascending;
        }
    }
}
