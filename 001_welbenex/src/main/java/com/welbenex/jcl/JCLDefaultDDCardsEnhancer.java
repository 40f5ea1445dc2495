/*
 * Fills in default DD cards for parsed jobs and aligns SORT step dispositions. addDefaultDDCards
 * acts by job flavor: a JCL job gets a SYSOUT-class SYSERR card in every step that has no DD of
 * that name, while a JCS job is left unchanged. checkForSortExtentConflict is a separate pass over
 * the job's steps. The assign statement texts are built once in the static block, each ending in
 * the platform line separator, and JCSParser turns them into DD cards.
 */
package com.welbenex.jcl;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class JCLDefaultDDCardsEnhancer {
	
	/**
	 * Keyed by DD name and valued by the whole ASSGN statement line; HashMap iteration has no
	 * fixed order, so missing assign cards are added to a job in no defined order.
	 */
	private static final Map<String, String> STANDARD_ASSIGN_STATEMENT_MAP = new HashMap<>();
	
	private static final String DEFAULT_PUN_ASSIGN; 
	
	static {
		STANDARD_ASSIGN_STATEMENT_MAP.put("SYSOUT", "// ASSGN SYSOUT,PRINTER " + System.lineSeparator());
		STANDARD_ASSIGN_STATEMENT_MAP.put("SYSERR", "// ASSGN SYSERR,PRINTER " + System.lineSeparator());
		
		DEFAULT_PUN_ASSIGN = "// ASSGN SYS099,PUNCH,TEMP " + System.lineSeparator();
	}
	
	public JCLDefaultDDCardsEnhancer() { }

	//--------------------------------------------------------------------------

	public void addDefaultDDCards(JobCard jobCard) {
		
		if(jobCard.jobFlavor == JobCard.Flavor.JCS) {
		}

        if(jobCard.jobFlavor == JobCard.Flavor.JCL) {
            addDefaultSysErr(jobCard);
        }
		
	}
	
	//--------------------------------------------------------------------------
	
	// For SORT/HSORT steps, the DISP assigned to SORTOUT in the EXTENT case becomes the DISP copied from
	// the corresponding SORTIN DD card with the same DSN.
	
	public void checkForSortExtentConflict(JobCard jobCard) {
		// Only the first SORTOUT-prefixed DD with an extent in each SORT or HSORT step is used,
		// and it takes the disposition of the first SORTIN-prefixed DD that has an extent and an
		// equal DSN; two null DSNs count as equal. Example: SORTOUT1 with DSN=A and SORTIN1 with
		// DSN=A and disposition OLD leave SORTOUT1 with OLD.
		for(StepCard sc : jobCard.jobSteps) {
			if(Objects.toString(sc.stepPgm, "").equalsIgnoreCase("HSORT")
					|| Objects.toString(sc.stepPgm, "").equalsIgnoreCase("SORT")) {
				DDCard sortOutWithExtent = sc.stepDDs.stream()
						.filter((dd) -> Objects.toString(dd.ddName, "").startsWith("SORTOUT") && dd.ddCardHasExtentStatement())
						.findFirst()
						.orElse(null);
				if(sortOutWithExtent != null) {
					DDCard sortInWithExtent = sc.stepDDs.stream()
							.filter((dd) -> Objects.toString(dd.ddName, "").startsWith("SORTIN") 
									&& dd.ddCardHasExtentStatement()
									&& Objects.equals(dd.ddDSN, sortOutWithExtent.ddDSN))
							.findFirst()
							.orElse(null);
					if(sortInWithExtent != null) {
						sortOutWithExtent.ddDispStatus = sortInWithExtent.ddDispStatus;
					}
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------
	
	private void addDefaultSysErr(JobCard theJob) {
		// The same card instance is passed to the add call of every step that lacks a SYSERR DD.
		DDCard defaultSYSERR = new DDCard(null, theJob.jobID); // filestate = NULL
		defaultSYSERR.setDDSysout("*", null, null);
		defaultSYSERR.setDDName("SYSERR");
		for(StepCard stepCard : theJob.jobSteps) {
			// The name test ignores case, and a DD with a null name never counts as a match.
			if(stepCard.stepDDs.stream().noneMatch((dd) -> defaultSYSERR.getDDName().equalsIgnoreCase(dd.getDDName()))) {
				stepCard.add(defaultSYSERR);
			}
		}
	}
	
	//--------------------------------------------------------------------------
	
	private void addDefaultSysOUT(JobCard theJob) {
		DDCard defaultSYSOUT = new DDCard(null, theJob.jobID); // filestate = NULL
		defaultSYSOUT.setDDSysout("*", null, null);
		defaultSYSOUT.setDDName("SYSOUT");
        for(StepCard stepCard : theJob.jobSteps) {
            // For a step that calls an expanded procedure, the check looks at the calling step's
            // own DDs, and the card is added to each procedure step instead of to the calling
            // step.
            if(stepCard.expandedProc != null) {
                for(StepCard procStepCard : stepCard.expandedProc.procSteps) {
                    if (stepCard.stepDDs.stream().noneMatch((dd) -> defaultSYSOUT.getDDName().equalsIgnoreCase(dd.getDDName()))) {
                        procStepCard.add(defaultSYSOUT);
                    }
                }
            } else {
                if(stepCard.stepDDs.stream().noneMatch((dd) -> defaultSYSOUT.getDDName().equalsIgnoreCase(dd.getDDName()))) {
                    stepCard.add(defaultSYSOUT);
                }
            }
        }
	}
	
	//--------------------------------------------------------------------------
	
	private void addJCSAssignStatements(JobCard jobCard) {
		
		for(Map.Entry<String, String> assignStatement : STANDARD_ASSIGN_STATEMENT_MAP.entrySet()) {
			
			// With no assign list yet, every standard statement is added; otherwise the key is
			// matched case-sensitively against the existing DD names.
			if(jobCard.jobASSGNs == null || jobCard.jobASSGNs.stream().noneMatch((dd) -> assignStatement.getKey().equals(dd.getDDName()))) {
				DDCard assignCard = JCSParser.createDDCardForAssignStatement(assignStatement.getValue(), jobCard.jobID);
				jobCard.add(assignCard); 
			}
			
		}
		
		// Now attach these assigns to each step
		jobCard.jobSteps.forEach(StepCard::copyAssgns);
		
	}
	
	//--------------------------------------------------------------------------
	
	public DDCard createDefaultPunCard(int jobId){
    	// Any exception from parsing the default PUN assign is caught and null is returned, so
    	// callers must handle a null card.
    	try {
    	    return JCSParser.createDDCardForAssignStatement(DEFAULT_PUN_ASSIGN, jobId);
        } catch (Exception e){
    	    return null;
        }
	}
	
	//--------------------------------------------------------------------------

}
