/*
 * Checks IfThenElseCard evaluation of IF, ELSE, nested IF and GOTO cards against a NameValue of
 * variables, along with how Expression renders itself and which conditions count as abend tests.
 * Each test builds its cards directly, sets variables, and compares all card results as one list
 * in a fixed order.
 */
package com.welbenex.jcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class IfThenElseCardTest {

    /**
     * Builds a binary comparison whose name and value are both plain leaf expressions.
     */
    static Expression cmp(String name, String op, String value) {
        return new Expression(new Expression(name), op, new Expression(value));
    }

    /**
     * Evaluates each card in argument order, with false as the second argument, giving one result
     * per card.
     */
    static List<Boolean> eval(NameValue vars, IfThenElseCard... cards) {
        return java.util.Arrays.stream(cards).map(c -> c.evaluate(vars, false)).toList();
    }

    @Test
    void ifThenElseOnStepReturnCodes() {
        IfThenElseCard outer = new IfThenElseCard(null, "IF1", cmp("STEP1.RC", "=", "0"));
        // The two-argument form builds the ELSE of the IF passed in; the nested IF and its ELSE
        // take the outer IF as their parent.
        IfThenElseCard outerElse = new IfThenElseCard(outer, "IF1");
        IfThenElseCard inner = new IfThenElseCard(outer, "IF2", cmp("STEP2.RC", "LT", "8"));
        IfThenElseCard innerElse = new IfThenElseCard(inner, "IF2");
        NameValue vars = new NameValue();
        vars.put("STEP1.RC", "0");
        vars.put("STEP2.RC", "12");
        // With STEP1.RC 0 and STEP2.RC 12, the outer IF holds and 12 LT 8 fails, so only the outer
        // IF and the inner ELSE are true.
        assertEquals(List.of(true, false, false, true), eval(vars, outer, outerElse, inner, innerElse));
        vars.put("STEP2.RC", "4");
        assertEquals(List.of(true, false, true, false), eval(vars, outer, outerElse, inner, innerElse));
        vars.put("STEP1.RC", "4");
        // STEP1.RC 4 makes the outer ELSE true, while both inner cards are false because their
        // outer IF failed.
        assertEquals(List.of(false, true, false, false), eval(vars, outer, outerElse, inner, innerElse));
        vars.remove("STEP1.RC");   // a step that did not run
        // A comparison on a missing variable evaluates to false.
        assertFalse(outer.evaluate(vars, false));
        // Renders "=" as EQ, "|" as OR, "¬" as NOT and ">=" as GE; only the OR node gets brackets
        // here.
        assertEquals("(STEP1.RC EQ 0 OR NOT STEP2.RC GE 4)",
                new Expression(cmp("STEP1.RC", "=", "0"), "|", new Expression(null, "¬", cmp("STEP2.RC", ">=", "4"))).repr());
    }

    @Test
    void abendTests() {
        IfThenElseCard ifAbend = new IfThenElseCard(new Expression("ABEND"));
        IfThenElseCard ifCode = new IfThenElseCard(cmp("STEP1.ABENDCC", "=", "S0C4"));
        IfThenElseCard ifNotAbend = new IfThenElseCard(new Expression(null, "NOT", new Expression("ABEND")));
        IfThenElseCard ifRC = new IfThenElseCard(cmp("RC", "<=", "4"));
        // Only conditions on ABEND or on an ABENDCC value count as abend expressions; NOT ABEND
        // and an RC test do not.
        assertEquals(List.of(true, true, false, false),
                List.of(ifAbend, ifCode, ifNotAbend, ifRC).stream().map(IfThenElseCard::checkAbendExpression).toList());
        NameValue vars = new NameValue();
        vars.put("RC", "0");
        // With no abend variables set, both abend tests are false, NOT ABEND holds and 0 <= 4
        // holds.
        assertEquals(List.of(false, false, true, true), eval(vars, ifAbend, ifCode, ifNotAbend, ifRC));
        vars.put("ABEND", "TRUE");
        vars.put("STEP1.ABENDCC", "S0C4");
        assertEquals(List.of(true, true, false, true), eval(vars, ifAbend, ifCode, ifNotAbend, ifRC));
    }

    @Test
    void gotoSkipsTheCardsBeforeItsLabel() {
        IfThenElseCard jump = new IfThenElseCard(null, true, "L1");
        jump.cardNumber = 3;
        IfThenElseCard label = new IfThenElseCard(null, false, "L1");
        label.cardNumber = 10;
        jump.setGotoLabel(label);
        assertTrue(jump.isGoto() && label.isEnd());
        // With the GOTO at card 3 and its label at card 10, only card 5 lies strictly between them
        // and gives true; card 2 before, the label card 10 and card 12 after all give false.
        assertEquals(List.of(false, true, false, false),
                List.of(2, 5, 10, 12).stream().map(jump::isGotoExecutable).toList());
        IfThenElseCard eoj = new IfThenElseCard(null, false, "$EOJ");
        eoj.cardNumber = 1;
        jump.setGotoLabel(eoj);
        // A $EOJ label gives true even for card 500, far past its own card number 1.
        assertTrue(jump.isGotoExecutable(500));
        assertFalse(new IfThenElseCard(null, true, "L2").isGotoExecutable(5));   // no label found
    }
}
