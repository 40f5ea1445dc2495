/*
 * Holds an INCLUDE card's label and member name, with a copy constructor and a toString that shows
 * both.
 */
package com.welbenex.jcl;

public class IncludeCard extends Statement {

    public String includeLabel;
    public String member;

    public IncludeCard(IfThenElseCard in, String label, String memberName) {
        super(in);
        includeLabel = label;
        member = memberName;
    }

    public IncludeCard (IncludeCard cpy) {
        super(cpy);
        includeLabel = cpy.includeLabel;
        member = cpy.member;
    }
    public String toString() {
        return "INCLUDE Card: LABEL=" + includeLabel +"; MEMBER="+member;
    }

}
