package com.welbenex.jcl;

import java.util.LinkedList;

/**
 * An EXEC card of a job or of a procedure, with its DDs, CNTL groups and OUTPUT cards.
 */
public class StepCard extends Statement {

    public String stepName;
    public String stepPgm;
    public LinkedList<DDCard> stepDDs = new LinkedList<>();
    public LinkedList<CNTLGroup> stepCntlGroups = new LinkedList<>();
    public LinkedList<OutputCard> stepOutputs;     // null when the step has no OUTPUT cards
    public StepCardCond stepCond;                   // the COND tests, chained by next
    public ProcCard expandedProc;                   // the procedure the step calls, or null
    private JobCard parentJob;

    public StepCard(IfThenElseCard in, JobCard job, String name) {
        super(in);
        parentJob = job;
        stepName = name;
    }

    public String getStepName() {
        return stepName;
    }

    public void add(DDCard dd) {
        stepDDs.add(dd);
    }

    public CNTLGroup findCntlGroup(String label) {
        for (CNTLGroup cg : stepCntlGroups) {
            if (cg.cntlLabel.equalsIgnoreCase(label)) {
                return cg;
            }
        }
        return null;
    }

    public OutputCard findOutput(String label) {
        if (stepOutputs != null) {
            for (OutputCard oc : stepOutputs) {
                if (oc.outputLabel.equalsIgnoreCase(label)) {
                    return oc;
                }
            }
        }
        return null;
    }

    /** Adds the job's ASSGNs to the step, but not over an ASSGN or DD of the same name the step has. */
    public void copyAssgns() {
        if (parentJob.jobASSGNs == null) {
            return;
        }
        // Call after the step's own DDs and ASSGNs are added, since only names present at call
        // time keep a job ASSGN out. The DDCard objects are shared with the job, not copied.
        // Repeated calls add nothing new, and of two job ASSGNs with one name only the first is
        // added.
        for (DDCard assgn : parentJob.jobASSGNs) {
            if (stepDDs.stream().noneMatch((dd) -> assgn.getDDName().equalsIgnoreCase(dd.getDDName()))) {
                stepDDs.add(assgn);
            }
        }
    }

    /** One test of COND=(code,operator,step) or (code,operator,step.procstep). */
    public static class StepCardCond {
        public String stepCardCondStepName;
        public String stepCardCondProcStepName;
        public StepCardCond next;

        public StepCardCond(String stepName, String procStepName) {
            stepCardCondStepName = stepName;
            stepCardCondProcStepName = procStepName;
        }
    }
}
