/*
 * Holds one labelled block of CNTL data lines for a job statement; lines are appended one at a
 * time, null values are ignored, and an instance can be copied.
 */
package com.welbenex.jcl;

import java.util.LinkedList;

public class CNTLGroup extends Statement {
    public String cntlLabel;
    public LinkedList <String>cntlData;

    public CNTLGroup(IfThenElseCard in) {
        super(in);
        cntlLabel = "";
        cntlData = new LinkedList<>();
    }

    /**
     * Copies the label and each data line into a new list, so later additions to either group
     * leave the other unchanged.
     */
    public CNTLGroup(CNTLGroup cpy) {
        super(cpy);
        cntlLabel = cpy.cntlLabel;
        cntlData = new LinkedList<>();
        for (String s : cpy.cntlData) {
            cntlData.add(s);
        }
    }

    public void setCNTLLabel(String item) {
        if (item == null)
            return;
        cntlLabel = item;
    }

    public void setCNTLData(String item) {
        if (item == null)
            return;
        cntlData.add(item);

    }
}
