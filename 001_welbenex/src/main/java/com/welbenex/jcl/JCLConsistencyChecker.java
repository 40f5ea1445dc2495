/*
 * Validates a parsed job and returns its problems as strings of the form size:0:message, where
 * size is the card count passed to the constructor. check runs separate passes for repeated step
 * and DD names, for COND references to unknown earlier steps, and for CNTL and OUTPUT references
 * on DD cards. When enabled in configuration, it also checks step return-code references inside IF
 * expressions. The OUTPUT pass attaches each OUTPUT card it resolves to its DD card, so check
 * changes the job as well as reporting on it. The return-code pass keeps its progress in instance
 * fields.
 */
package com.welbenex.jcl;

import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JCLConsistencyChecker {

    private JobCard theJob;
    private int jclCardSize;

    public JCLConsistencyChecker(JobCard jobCard, int jclCardSize) {
        theJob = jobCard;
        this.jclCardSize = jclCardSize;
    }

    /**
     * Results are collected in a fixed order: return-code errors first, then duplicate names, then
     * COND references, then DD label references. When the return-code pass is disabled,
     * stepRCErrors stays as it was, which is empty on a new checker.
     */
    public List<String> check() {
        List<String> errorList = new ArrayList<>();
        List<String> duplicateStepNamesErrors = checkDuplicateStepNames();
        List<String> backReferenceStepnamesWithinCONDErrors = checkBackReferenceStepnamesWithinCOND();
        List <String> backReferenceCNTLAndOUTPUTLabelsWithinDDCardErrors = checkBackReferenceCNTLAndOUTPUTLabelsWithinDDCard();
        if (EBPConfig.isBackReferEnabledInJCLCheck()) {
            checkBackReferenceStepRC(null);
        }
        errorList.addAll(stepRCErrors);
        errorList.addAll(duplicateStepNamesErrors);
        errorList.addAll(backReferenceStepnamesWithinCONDErrors);
        errorList.addAll(backReferenceCNTLAndOUTPUTLabelsWithinDDCardErrors);
        return errorList;
    }


    /**
     * Compares each step only with the steps before it, by breaking out of the inner loop on
     * reaching the step itself. Each later duplicate of a name therefore gets one HCI147E, matched
     * ignoring case.
     */
    private List<String> checkDuplicateStepNames() {
        List<String> errorList = new ArrayList<>();

        for (StepCard stepA : theJob.jobSteps) {
            for (StepCard stepB : theJob.jobSteps) {
                if (stepA == stepB)
                    break;
                if (stepA.stepName.equalsIgnoreCase(stepB.stepName)) {
                    errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI147E"), stepA.stepName));
                    break;
                }
            }
            // DD names are checked the same way within a step, but matched case-sensitively. They
            // count as duplicates only when their proc-step qualifiers are equal ignoring case or
            // either is absent, and both lie in the same conditional card.
            for (DDCard ddA : stepA.stepDDs) {
                for (DDCard ddB : stepA.stepDDs) {
                    if (ddA == ddB)
                        break;
                    if (ddA.ddName != null && ddA.getDDName().equals(ddB.getDDName()) &&
                            (ddA.ddProcStep == null || ddB.ddProcStep == null || ddA.ddProcStep.equalsIgnoreCase(ddB.ddProcStep)) &&
                            ddA.getEmbeddedIn() == ddB.getEmbeddedIn()) {
                        errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI148E"), ddA.getDDName(), stepA.stepName));
                        break;
                    }
                }
            }
        }
        return errorList;
    }


    /**
     * For each COND entry naming a step without a proc step, looks for that name among the earlier
     * job steps and then among the steps of this step's expanded procedure, and reports HCI143E if
     * neither holds it.
     */
    private List<String> checkBackReferenceStepnamesWithinCOND() {
        List<String> errorList = new ArrayList<>();

        for (StepCard aStep : theJob.jobSteps) {
            StepCard.StepCardCond scc = aStep.stepCond;
            while (scc != null) {
                if (scc.stepCardCondProcStepName == null && scc.stepCardCondStepName != null) {
                    boolean found = false;
                    for (StepCard review : theJob.jobSteps) {
                        if (review == aStep)
                            break;
                        if (review.stepName.equalsIgnoreCase(scc.stepCardCondStepName)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        if (aStep.expandedProc != null) {
                            for (StepCard review : aStep.expandedProc.procSteps) {
                                if (review.stepName.equalsIgnoreCase(scc.stepCardCondStepName)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI143E"), aStep.stepName, scc.stepCardCondStepName));
                        }
                    }
                }
                scc = scc.next;
            }
        }
        return errorList;
    }


    /**
     * State of the return-code pass: the upper-cased qualified names of steps seen so far, the
     * qualifier of the step being visited, and the errors found.
     */
    ArrayList<String> jobStepnames = new ArrayList<>();
    String qualStepCardName = "";
    List<String> stepRCErrors = new ArrayList<>();


    /**
     * Walks the job steps in order and, recursively, each expanded procedure's steps. A call with
     * null starts a pass over the job and clears earlier errors; jobStepnames is not cleared here.
     */
    private void checkBackReferenceStepRC(ProcCard expandedPC) {
        try {
            LinkedList <StepCard> stepList = null;
             if (expandedPC != null) {
                stepList = expandedPC.procSteps;
            } else {
                 stepRCErrors.clear();
                 stepList = theJob.jobSteps;
            }

            for (StepCard aStep : stepList) {
                // Only names recorded before this step count as valid targets; this excludes the
                // step itself and any procedure steps the recursion below adds.
                int known = jobStepnames.size();    // the steps before this one
                // Qualified names put the innermost step first: job step S1 is recorded as S1 and
                // its procedure step P1 as P1.S1. Removing the text up to the first dot afterwards
                // restores S1 as the qualifier for the next procedure step, and an empty qualifier
                // at job level.
                qualStepCardName = aStep.stepName + (qualStepCardName.isEmpty() ? "" : "." + qualStepCardName);
                if (aStep.expandedProc != null) {
                    jobStepnames.add(qualStepCardName.toUpperCase());
                    checkBackReferenceStepRC(aStep.expandedProc);
                    if (qualStepCardName.indexOf('.') == -1) {
                        qualStepCardName = "";
                    } else {
                        qualStepCardName = qualStepCardName.substring(qualStepCardName.indexOf('.') + 1);
                    }
                } else {
                    jobStepnames.add(qualStepCardName.toUpperCase());
                    if (qualStepCardName.indexOf('.') == -1) {
                        qualStepCardName = "";
                    } else {
                        qualStepCardName = qualStepCardName.substring(qualStepCardName.indexOf('.') + 1);
                    }
                }
                // Only steps inside a conditional card that has an expression are checked, and the
                // text of both sides of that expression is scanned.
                if (aStep.isEmbedded() && aStep.getEmbeddedIn().expression != null) {
                    String exprs = (aStep.getEmbeddedIn().expression.leftExpr != null ? aStep.getEmbeddedIn().expression.leftExpr.toString() : "") + " " +
                            (aStep.getEmbeddedIn().expression.rightExpr != null ? aStep.getEmbeddedIn().expression.rightExpr.toString() : "");
                    // Splitting on whitespace and parentheses leaves tokens such as S1.P1.RC
                    // standing alone.
                    String toks[] = exprs.toUpperCase().split("(\\s+|\\(|\\))");
                    for (String tok : toks) {
                        if (!tok.isBlank() && (tok.endsWith(".RC") || tok.endsWith(".STEPRC"))) {
                            String subtoks[] = tok.split("\\.");
                            String steplookup = "";
                            // Rebuilds the step reference in the recorded order by prepending each
                            // part other than RC or STEPRC; for example, S1.P1.RC gives P1.S1 and
                            // S1.RC gives S1.
                            for (String tok2 : subtoks) {
                                if (!tok2.isBlank() && !tok2.equals("RC") && !tok2.equals("STEPRC"))
                                    steplookup = tok2 + (steplookup.isEmpty() ? "" : ".") + steplookup;
                            }
                            boolean found = false;
                            for (String jobStep : jobStepnames) {
                                // A reference matches a recorded name exactly, or as its leading
                                // part followed by a dot.
                                if (jobStepnames.indexOf(jobStep) < known
                                        && (jobStep.equals(steplookup) || jobStep.startsWith(steplookup + "."))) {
                                    found = true;
                                    break;
                                }
                                // A name in the job's ignore list that begins or ends the
                                // reference also counts as found.
                                if (!found && theJob.ignoreList != null) {
                                    for (String ignoredName : theJob.ignoreList) {
                                        if (steplookup.endsWith(ignoredName) || steplookup.startsWith(ignoredName)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Reports HCI118E with the job ID, the step name and the raw token.
                            if (!found) {
                                stepRCErrors.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI118E"), theJob.getJobID(), aStep.getStepName(), tok));
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            // Any exception ends the pass with a console line; errors found up to that point are
            // kept.
            System.out.println("Exception trap for Reference Check:" + theJob.getJobID() + ":"+theJob.getJobName());
        }
    }


    /**
     * Resolves CNTL labels and OUTPUT references on each DD card and attaches each resolved OUTPUT
     * card to its DD.
     */
    private List<String> checkBackReferenceCNTLAndOUTPUTLabelsWithinDDCard() {
        List<String> errorList = new ArrayList<>();

        for (StepCard aStep : theJob.jobSteps) {
            for (DDCard aDD : aStep.stepDDs) {
                if (aDD.ddCntlLabel != null) {
                    // An unqualified CNTL label may be defined in the current step or at job
                    // level; the do-while(false) block only gives the searches a break target.
                    if (aDD.ddCntlStep == null) {
                        boolean found = false;
                        do {
                            if (aStep.findCntlGroup(aDD.ddCntlLabel) != null) {
                                found = true;
                                break;
                            }
                            if (theJob.findCntlGroup(aDD.ddCntlLabel) != null) {
                                found = true;
                                break;
                            }
                        } while (false);
                        if (!found) {
                            errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI145E"), aDD.ddCntlLabel, aDD.getDDName(), aStep.stepName));
                        }
                    } else {
                        // A label qualified by a step is searched for in that step only; one that
                        // is also qualified by a procedure is not checked.
                        if (aDD.ddCntlProc == null) {
                            boolean found = false;
                            do {
                                StepCard foundStep = theJob.findStep(aDD.ddCntlStep);
                                if (foundStep != null) {
                                    if (foundStep.findCntlGroup(aDD.ddCntlLabel) != null) {
                                        found = true;
                                        break;
                                    }
                                }
                            } while (false);
                            if (!found) {
                                errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI146E"), aDD.ddCntlLabel, aDD.ddCntlStep, aDD.getDDName(), aStep.stepName));
                            }
                        }
                    }
                }
                if (aDD.ddOutput != null) {
                    for (String sl[] : aDD.ddOutput) {
                        // An OUTPUT reference has one part (a label), two parts (a step and a
                        // label) or three parts (a procedure, a step and a label). For a one-part
                        // reference, the current step is searched before the job.
                        if (sl.length == 1) {
                            boolean found = false;
                            OutputCard oc = aStep.findOutput(sl[0]);
                            if (oc != null) {
                                aDD.add(oc);
                                found = true;
                            } else {
                                oc = theJob.findOutput(sl[0]);
                                if (oc != null) {
                                    aDD.add(oc);
                                    found = true;
                                }
                            }
                            if (!found) {
                                // When neither the job nor the step has any OUTPUT card, a warning
                                // is given and the DD's OUTPUT list is dropped; otherwise the
                                // reference is an error.
                                if (theJob.jobOutputs == null && aStep.stepOutputs == null) {   // neither the job nor the step has OUTPUT cards
                                    errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI158W"), aDD.getDDName(), aStep.stepName));
                                    aDD.ddOutput = null;
                                } else {
                                    errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI159E"), aDD.getDDName(), aStep.stepName, "*." + sl[0]));
                                }
                            }
                        } else {
                            if (sl.length == 2) {
                                boolean found = false;
                                StepCard foundStep = theJob.findStep(sl[0]);
                                do {
                                    if (foundStep != null) {
                                        OutputCard oc = foundStep.findOutput(sl[1]);
                                        if (oc != null) {
                                            aDD.add(oc);
                                            found = true;
                                            break;
                                        }
                                    }
                                } while (false);
                                if (!found) {
                                    // A warning is given only when the named step exists and
                                    // neither it nor the job has OUTPUT cards; a reference to an
                                    // unknown step is always an error.
                                    if (theJob.jobOutputs == null && foundStep != null && foundStep.stepOutputs == null) {
                                        errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI158W"), aDD.getDDName(), aStep.stepName));
                                        aDD.ddOutput = null;
                                    } else {
                                        errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI159E"), aDD.getDDName(), aStep.stepName, "*." + sl[0] + "." + sl[1]));
                                    }
                                }
                            } else {
                                // Three-part references are looked up through the named
                                // procedure's step, and a failure to resolve one is always an
                                // error.
                                boolean found = false;
                                do {
                                    StepCard foundStep = null;
                                    ProcCard foundProc = theJob.findProc(sl[0]);
                                    if (foundProc != null) {
                                        foundStep = foundProc.findStep(sl[1]);
                                    }
                                    if (foundStep != null) {
                                        OutputCard oc = foundStep.findOutput(sl[2]);
                                        if (oc != null) {
                                            aDD.add(oc);
                                            found = true;
                                            break;
                                        }
                                    }
                                } while (false);
                                if (!found) {
                                    errorList.add(jclCardSize + ":0:" + String.format(EBP.getMessage("HCI159E"), aDD.getDDName(), aStep.stepName, "*." + sl[0]+ "." + sl[1]+ "." + sl[2]));
                                }
                            }
                        }
                    }
                }
            }
        }
        return errorList;
    }

}
