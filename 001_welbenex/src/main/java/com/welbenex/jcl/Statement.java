package com.welbenex.jcl;

/**
 * A card of a job: its number in the job deck and the IF card whose THEN or ELSE part holds it
 * (null when it is not inside an IF).
 */
public class Statement {

    int cardNumber;
    private IfThenElseCard embeddedIn;

    /**
     * cardNumber stays 0 and the statement is not embedded.
     */
    public Statement() {
    }

    public Statement(IfThenElseCard in) {
        embeddedIn = in;
    }

    /**
     * The copy shares the same IfThenElseCard object.
     */
    public Statement(Statement cpy) {
        cardNumber = cpy.cardNumber;
        embeddedIn = cpy.embeddedIn;
    }

    public int cardNumber() {
        return cardNumber;
    }

    public boolean isEmbedded() {
        return embeddedIn != null;
    }

    public IfThenElseCard getEmbeddedIn() {
        return embeddedIn;
    }
}
