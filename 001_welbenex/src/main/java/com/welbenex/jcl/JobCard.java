package com.welbenex.jcl;

import java.util.LinkedList;
import java.util.List;

/**
 * A job as it is parsed: the JOB card (or JCS JOB statement) with its steps, ASSGNs, CNTL groups
 * and OUTPUT cards.
 */
public class JobCard {

    public enum Flavor { JCL, JCS }

    public int jobID;
    public String jobName;
    public Flavor jobFlavor;
    public String jobScheduleJobGroup;      // the job group the job card names, or null
    public LinkedList<StepCard> jobSteps = new LinkedList<>();
    public LinkedList<DDCard> jobASSGNs;    // null when the job has no ASSGN
    public LinkedList<CNTLGroup> jobCntlGroups = new LinkedList<>();
    public LinkedList<OutputCard> jobOutputs;   // null when the job has no OUTPUT cards
    public List<String> ignoreList;         // step names the step RC check lets pass, or null

    public JobCard(int jobID, String jobName, Flavor flavor) {
        this.jobID = jobID;
        this.jobName = jobName;
        this.jobFlavor = flavor;
    }

    public int getJobID() {
        return jobID;
    }

    public String getJobName() {
        return jobName;
    }

    /** Adds an ASSGN of the job. */
    public void add(DDCard assgn) {
        if (jobASSGNs == null) {
            jobASSGNs = new LinkedList<>();
        }
        // ASSGNs keep card order; StepCard.copyAssgns adds only the first of two with the same
        // name.
        jobASSGNs.add(assgn);
    }

    public StepCard findStep(String name) {
        // Names are matched without regard to case; the first step of the name wins, null if none.
        for (StepCard sc : jobSteps) {
            if (sc.stepName.equalsIgnoreCase(name)) {
                return sc;
            }
        }
        return null;
    }

    /** The procedure that the job step of this name calls, as *.step.procstep.name refers to it. */
    public ProcCard findProc(String stepName) {
        StepCard sc = findStep(stepName);
        // Null both for an unknown step and for a step that calls no procedure.
        return sc == null ? null : sc.expandedProc;
    }

    public CNTLGroup findCntlGroup(String label) {
        for (CNTLGroup cg : jobCntlGroups) {
            if (cg.cntlLabel.equalsIgnoreCase(label)) {
                return cg;
            }
        }
        return null;
    }

    public OutputCard findOutput(String label) {
        // jobOutputs may be null, unlike jobCntlGroups, which always exists.
        if (jobOutputs != null) {
            for (OutputCard oc : jobOutputs) {
                if (oc.outputLabel.equalsIgnoreCase(label)) {
                    return oc;
                }
            }
        }
        return null;
    }
}
