/*
 * Represents one conditional-control card of a job stream and classifies itself, by which fields
 * are set, as an IF, ELSE, end label or GOTO. An ELSE card is linked to its IF through
 * dependingOn, and the IF points back through elseCard. A GOTO is linked by setGotoLabel to the
 * label card it jumps to. evaluate combines a card's own expression with that of the card it is
 * embedded in, and isGotoExecutable tells whether a GOTO skips a given card number.
 */
package com.welbenex.jcl;

public class IfThenElseCard extends Statement {

    private String ifLabel;
    private boolean isGoto;
    public Expression expression;
    private IfThenElseCard dependingOn;
    private IfThenElseCard endPoint;   // for a goto card, this is the label card that the goto jumps to
    private IfThenElseCard elseCard;//null if no else
    public Boolean evalResult = null;

    public IfThenElseCard(IfThenElseCard in, String label, Expression expr) {
        super(in);
        ifLabel = label;
        isGoto = false;
        expression = expr;
        endPoint = null;
        dependingOn = null;
        elseCard = null;
    }

    /**
     * Builds an ELSE card: it has no expression, refers to the IF it belongs to, and registers
     * itself as that IF's else card.
     */
    public IfThenElseCard(IfThenElseCard correspondingThen , String label) {
        ifLabel = label;
        isGoto = false;
        this.expression = null;
        dependingOn = correspondingThen;
        correspondingThen.elseCard = this;
        endPoint = null;
    }

    public IfThenElseCard (Expression expr) {
        ifLabel = null;
        isGoto = false;
        expression = expr;
        endPoint = null;
        dependingOn = null;
        elseCard = null;
    }

    /**
     * Builds a GOTO card when the flag is true and a label card when it is false; either one needs
     * a non-null label to be classed as such.
     */
    public IfThenElseCard(IfThenElseCard in, boolean isGotoOrLabelStmt, String label) {
        super(in);
        ifLabel = label;
        isGoto = isGotoOrLabelStmt;
        expression = null;
        endPoint = null;
        dependingOn = null;
    }

    public IfThenElseCard getElseCard() {
        return elseCard;
    }

    public String toString() {
        return (isGoto() ? "GOTO Card" : (isIfThen() ? "IF Card" : (isElse() ? "ELSE Card" : (isEnd() ? "/. Card" : "")))) +
                (ifLabel != null ? " LABEL=" + ifLabel : "");
    }

    public String label() {
        return ifLabel;
    }

    public boolean isIfThen() {
        return expression != null && dependingOn == null;
    }

    public IfThenElseCard getDependingOn() {
        return dependingOn;
    }

    public boolean checkAbendExpression() {
        return (expression != null && (expression.specialName == Expression.SpecialNames.ABEND ||
                                       expression.specialName == Expression.SpecialNames.ABENDCC));
    }

    public boolean isElse() {
        return expression == null && dependingOn != null;
    }

    /**
     * A card with a label, no expression and no IF link is a label target unless it was built as a
     * GOTO.
     */
    public boolean isEnd() {
        return ifLabel != null && !isGoto && expression == null && dependingOn == null;
    }

    public boolean isGoto() {
        return ifLabel != null && isGoto && expression == null && dependingOn == null;

    }

    public IfThenElseCard getEndPoint() {
        assert isGoto;
        return endPoint;
    }

    /**
     * True when this GOTO precedes the given card and its target follows it, so the card lies in
     * the skipped range. For example, a GOTO at card 10 targeting a label at card 30 gives true
     * for card 20 and false for cards 5 and 35.
     */
    public boolean isGotoExecutable(int lineCardNumber) {

        boolean isGotoCard = this.isGoto();
        boolean hasEndPoint = this.getEndPoint() != null;
        boolean beforeLine = this.cardNumber() < lineCardNumber;
        boolean endPointAfterLine = hasEndPoint && (getCardNumber(this.getEndPoint()) > lineCardNumber);
         return isGotoCard && hasEndPoint && beforeLine && endPointAfterLine;
    }

    // a $EOJ label lies past every card
    private int getCardNumber(IfThenElseCard endPoint) {
        // Treating $EOJ as card 999999 makes a GOTO to it cover every later card.
        if (endPoint .ifLabel != null && endPoint.ifLabel.trim().equalsIgnoreCase("$EOJ")) {
            return 999999;
        } else {
            return endPoint.cardNumber();
        }
    }

    public void setGotoLabel(IfThenElseCard correspondingLabel) {
        assert isGoto;
        endPoint = correspondingLabel;
    }

    /**
     * An embedded card is true only when its enclosing card is true and its own expression holds,
     * and negate applies only to the own expression. An ELSE evaluates its IF with negate set. For
     * example, with IF A nested inside IF B, the inner IF gives B and A, and evaluating it with
     * negate gives B and not A.
     */
    public boolean evaluate(NameValue localVars, boolean negate) {
        if (isEmbedded()) {
            boolean rc = getEmbeddedIn().evaluate(localVars, false);
            if (negate) {
                return rc && !expression.evaluate(localVars);
            } else
                return rc && expression.evaluate(localVars);
        } else if (dependingOn != null)
            return dependingOn.evaluate(localVars, true);
        else {
            if (negate)
                return !expression.evaluate(localVars);
            else
                return expression.evaluate(localVars);
        }

    }

}
