package com.welbenex.jcl;

import java.util.LinkedList;

/**
 * A DD card of a JCL step, or a DLBL or ASSGN of a JCS job.
 */
public class DDCard extends Statement {

    public int ddJobID;
    public String ddName;
    public String ddProcStep;           // the proc step of an override procstep.ddname
    public String ddDSN;
    public String ddDispStatus;         // NEW, OLD, SHR or MOD
    public String ddSysoutClass;        // SYSOUT=(class,writer,form)
    public String ddSysoutWriter;
    public String ddSysoutForm;
    public String ddCntlLabel;          // CNTL=*.label, *.step.label or *.proc.step.label
    public String ddCntlStep;
    public String ddCntlProc;
    public LinkedList<String[]> ddOutput;   // OUTPUT=(*.name, *.step.name, *.proc.step.name), split at the dots; null when none
    /**
     * This list is never null, unlike ddOutput. add() appends in call order.
     */
    public LinkedList<OutputCard> ddOutputCards = new LinkedList<>();
    public LinkedList<String> ddExtents = new LinkedList<>();   // the EXTENT statements of a DLBL
    public String ddAssgnDevice;        // the device of an ASSGN, for example PRINTER or PUNCH
    public boolean ddAssgnTemp;

    /**
     * jobID is kept as ddJobID; every other field starts unset.
     */
    public DDCard(IfThenElseCard in, int jobID) {
        super(in);
        ddJobID = jobID;
    }

    public String getDDName() {
        return ddName;
    }

    public void setDDName(String name) {
        ddName = name;
    }

    /**
     * All three parts are set at once, so a null part clears an earlier value.
     */
    public void setDDSysout(String sysoutClass, String writer, String form) {
        ddSysoutClass = sysoutClass;
        ddSysoutWriter = writer;
        ddSysoutForm = form;
    }

    public void add(OutputCard oc) {
        ddOutputCards.add(oc);
    }

    public boolean ddCardHasExtentStatement() {
        // True once at least one EXTENT has been added to the DLBL.
        return !ddExtents.isEmpty();
    }
}
