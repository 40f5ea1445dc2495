/*
 * Builds jobs in memory from JobCard, StepCard and DDCard objects and checks that
 * JCLConsistencyChecker reports each broken reference or duplicate name as a "number:0:text"
 * message, in order, and resolves the references that do exist. Each test writes the
 * jclcheck.backrefer setting first, since IF conditions on return codes of unknown steps are
 * reported only when it is yes. The static helpers are shared with JCLDefaultDDCardsEnhancerTest.
 */
package com.welbenex.jcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JCLConsistencyCheckerTest {

    /**
     * Replaces the whole ebp.properties in the folder named by env ebppropdir with the given text,
     * creating the folder first; no sample settings are merged in.
     */
    static void writeSettings(String text) throws Exception {
        Path dir = Path.of(System.getenv("ebppropdir"));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("ebp.properties"), text);
    }

    /**
     * Appends the new step to the job's step list, which is the list the checker walks.
     */
    static StepCard step(JobCard job, IfThenElseCard in, String name) {
        StepCard sc = new StepCard(in, job, name);
        job.jobSteps.add(sc);
        return sc;
    }

    static DDCard dd(StepCard sc, String name) {
        DDCard dd = new DDCard(null, 7);
        dd.setDDName(name);
        sc.add(dd);
        return dd;
    }

    /**
     * Splits each reference on dots, so "STEP1.PS1.O3" becomes three parts and "O1" stays one.
     */
    static LinkedList<String[]> outputs(String... refs) {
        LinkedList<String[]> list = new LinkedList<>();
        for (String ref : refs) {
            list.add(ref.split("\\."));
        }
        return list;
    }

    @Test
    void jobWithEachFault() throws Exception {
        writeSettings("jclcheck.backrefer=no\n");
        JobCard job = new JobCard(7, "J1", JobCard.Flavor.JCL);
        StepCard s1 = step(job, null, "STEP1");
        dd(s1, "IN");
        // Two DDs named IN in one step give a single message, not one per copy.
        dd(s1, "IN");
        StepCard s2 = step(job, null, "STEP2");
        s2.stepCond = new StepCard.StepCardCond("STEP3", null);
        dd(s2, "SYSIN").ddCntlLabel = "NOPE";
        DDCard ctl = dd(s2, "CTL");
        ctl.ddCntlLabel = "C2";
        ctl.ddCntlStep = "STEP1";
        // With no OUTPUT cards anywhere in the job, this reference is dropped rather than checked
        // by name.
        dd(s2, "PRT").ddOutput = outputs("O1");
        step(job, null, "STEP3");
        // step1 clashes with STEP1, so step names are compared without regard to case.
        step(job, null, "step1");

        // The list is compared in order: STEP1's duplicate DD comes first, then the step name
        // clash, then STEP2's faults; the 12 given to the constructor prefixes every message.
        assertEquals(List.of(
                "12:0:DD name IN is used more than once in step STEP1",
                "12:0:Step name step1 is used more than once",
                "12:0:Step STEP2: COND names step STEP3, which does not run before it",
                "12:0:CNTL label NOPE of DD SYSIN in step STEP2 is not defined",
                "12:0:CNTL label C2 of step STEP1, named by DD CTL in step STEP2, is not defined",
                "12:0:DD PRT in step STEP2 names an OUTPUT, but there are no OUTPUT cards: ignored"),
                new JCLConsistencyChecker(job, 12).check());
    }

    @Test
    void referencesFoundAndMissing() throws Exception {
        writeSettings("jclcheck.backrefer=no\n");
        JobCard job = new JobCard(7, "J1", JobCard.Flavor.JCL);
        OutputCard jobOut = new OutputCard("O1");
        job.jobOutputs = new LinkedList<>(List.of(jobOut));
        CNTLGroup jobCntl = new CNTLGroup((IfThenElseCard) null);
        jobCntl.setCNTLLabel("C1");
        job.jobCntlGroups.add(jobCntl);
        StepCard s1 = step(job, null, "STEP1");
        CNTLGroup stepCntl = new CNTLGroup((IfThenElseCard) null);
        stepCntl.setCNTLLabel("C2");
        s1.stepCntlGroups.add(stepCntl);
        // The expanded procedure's step PS1 carries OUTPUT O3, reachable as STEP1.PS1.O3.
        s1.expandedProc = new ProcCard("P");
        StepCard p1 = new StepCard(null, job, "PS1");
        p1.stepOutputs = new LinkedList<>(List.of(new OutputCard("O3")));
        s1.expandedProc.procSteps.add(p1);
        StepCard s2 = step(job, null, "STEP2");
        s2.stepCond = new StepCard.StepCardCond("STEP1", null);
        // COND entries are chained through next; both STEP1 and its procedure step STEP1.PS1 run
        // before STEP2, so neither is reported.
        s2.stepCond.next = new StepCard.StepCardCond("STEP1", "PS1");
        // C1 is found among the job-level CNTL groups, and C2 among STEP1's own groups.
        dd(s2, "A").ddCntlLabel = "C1";
        DDCard b = dd(s2, "B");
        b.ddCntlLabel = "C2";
        b.ddCntlStep = "STEP1";
        DDCard c = dd(s2, "C");
        c.ddOutput = outputs("O1", "STEP1.PS1.O3");
        dd(s2, "D").ddOutput = outputs("O9");
        // STEP1 has no OUTPUT cards of its own, so STEP1.O2 fails even though STEP1.PS1 has one.
        dd(s2, "E").ddOutput = outputs("STEP1.O2");

        assertEquals(List.of(
                "3:0:DD D in step STEP2 names OUTPUT *.O9, which is not defined",
                "3:0:DD E in step STEP2 names OUTPUT *.STEP1.O2, which is not defined"),
                new JCLConsistencyChecker(job, 3).check());
        // The checker fills ddOutputCards with the resolved cards in reference order: the job's
        // O1, then PS1's O3.
        assertEquals(List.of(jobOut, p1.stepOutputs.get(0)), c.ddOutputCards);
    }

    @Test
    void ifOnStepReturnCodesWithBackReferenceOn() throws Exception {
        JobCard job = new JobCard(7, "J1", JobCard.Flavor.JCL);
        step(job, null, "STEP1");
        IfThenElseCard known = new IfThenElseCard(null, "IF1",
                new Expression(new Expression("STEP1.RC"), "=", new Expression("0")));
        step(job, known, "STEP2");
        IfThenElseCard unknown = new IfThenElseCard(null, "IF2", new Expression(
                new Expression(new Expression("STEP1.RC"), "<", new Expression("4")), "&",
                new Expression(new Expression("STEP9.RC"), "=", new Expression("0"))));
        // STEP3's condition ANDs a test on STEP1, which exists, with one on STEP9, which does not.
        step(job, unknown, "STEP3");

        writeSettings("jclcheck.backrefer=no\n");
        // With backrefer=no the unknown STEP9 goes unreported.
        assertEquals(List.of(), new JCLConsistencyChecker(job, 5).check());
        writeSettings("jclcheck.backrefer=yes\n");
        // The message names job 7, the first JobCard argument, and only the STEP9 part of the
        // condition.
        assertEquals(List.of("5:0:Job 7 step STEP3: the condition STEP9.RC names a step that is not in the job"),
                new JCLConsistencyChecker(job, 5).check());
        // A step name in the job's ignoreList suppresses the report.
        job.ignoreList = List.of("STEP9");
        assertEquals(List.of(), new JCLConsistencyChecker(job, 5).check());
    }
}
