/*
 * Parses INCLUDE and OMIT cards with SORTSysInParser and checks the results against single
 * records, covering operator precedence, brackets and the inversion that OMIT applies.
 */
package com.welbenex.pgm.sort;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.pgm.sort.conditions.ExpressionEvaluator;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class IncludeConditionTest {

    /**
     * ISO-8859-1 maps each character to one byte, so the card's positions count characters of the
     * record.
     */
    private static boolean holds(String card, String record) {
        var conditions = new SORTSysInParser().parseIncludeCondition(List.of(card));
        return new ExpressionEvaluator(conditions).evaluate(record.getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.ISO_8859_1);
    }

    // A: 1,1 is 'A' (true), B: 2,1 is 'B' (false), C: 3,3 as ZD is > 100 (false)
    @Test
    void andBindsTighterThanOrAndBracketsRegroup() {
        String a = "1,1,CH,EQ,C'A'", b = "2,1,CH,EQ,C'B'", c = "3,3,ZD,GT,+100";
        String record = "AX042";
        // This reads as A OR (B AND C), which is true OR false, so true.
        assertTrue(holds(" INCLUDE COND=(" + a + ",OR," + b + ",AND," + c + ")", record));
        // The brackets force (A OR B) AND C, which is true AND false, so false.
        assertFalse(holds(" INCLUDE COND=((" + a + ",OR," + b + "),AND," + c + ")", record));
        assertTrue(holds(" INCLUDE COND=(" + c + ",OR,(" + b + ",OR," + a + "))", record));
        // This reads as (A AND B) OR C, which is false OR false, so false.
        assertFalse(holds(" INCLUDE COND=(" + a + ",AND," + b + ",OR," + c + ")", record));
    }

    @Test
    void omitKeepsRecordsWhereConditionFails() {
        SortUtils utils = new SortUtils(StandardCharsets.ISO_8859_1);
        var omit = new SORTSysInParser().parseIncludeCondition(List.of(" OMIT COND=(1,2,CH,EQ,C'AB')"));
        // AB1 matches the OMIT condition, so it is not kept; AC1 does not match, so it is kept.
        assertFalse(utils.isConditionApplied("AB1".getBytes(StandardCharsets.ISO_8859_1), omit, false));
        assertTrue(utils.isConditionApplied("AC1".getBytes(StandardCharsets.ISO_8859_1), omit, false));
        // With no condition at all, every record is kept.
        assertTrue(utils.isConditionApplied("AB1".getBytes(StandardCharsets.ISO_8859_1), null, false));
    }
}
