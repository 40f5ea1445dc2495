/*
 * Runs JCLDefaultDDCardsEnhancer on small jobs built with the checker test's helpers. Default DDs
 * are added to JCL-flavour steps but not to JCS ones, a default punch DD gets fixed values, and a
 * sort step's SORTOUT disposition may be aligned with its SORTIN.
 */
package com.welbenex.jcl;

import static com.welbenex.jcl.JCLConsistencyCheckerTest.dd;
import static com.welbenex.jcl.JCLConsistencyCheckerTest.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class JCLDefaultDDCardsEnhancerTest {

    @Test
    void defaultDDsOnJCLAndJCSJobs() {
        JCLDefaultDDCardsEnhancer enhancer = new JCLDefaultDDCardsEnhancer();
        JobCard jcl = new JobCard(3, "J1", JobCard.Flavor.JCL);
        StepCard s1 = step(jcl, null, "STEP1");
        dd(s1, "SYSIN");
        StepCard s2 = step(jcl, null, "STEP2");
        DDCard own = dd(s2, "syserr");
        enhancer.addDefaultDDCards(jcl);
        // The default SYSERR DD is appended after the step's own SYSIN, so it sits at index 1.
        DDCard added = s1.stepDDs.get(1);
        assertEquals(List.of("SYSERR", "*"), List.of(added.getDDName(), added.ddSysoutClass));
        // A step's own syserr, in lower case, counts as SYSERR, so nothing is added to STEP2.
        assertEquals(List.of(own), s2.stepDDs);

        JobCard jcs = new JobCard(4, "J2", JobCard.Flavor.JCS);
        StepCard s3 = step(jcs, null, "STEP1");
        enhancer.addDefaultDDCards(jcs);
        // A JCS job gets no default DDs at all.
        assertTrue(s3.stepDDs.isEmpty());

        DDCard pun = enhancer.createDefaultPunCard(5);
        assertEquals(List.of("SYS099", "PUNCH", true, 5),
                List.of(pun.getDDName(), pun.ddAssgnDevice, pun.ddAssgnTemp, pun.ddJobID));
    }

    @Test
    void sortOutInheritsSortInDispOnlyForSameExtentDataset() {
        JobCard job = new JobCard(3, "J1", JobCard.Flavor.JCS);
        StepCard sort = step(job, null, "STEP1");
        sort.stepPgm = "sort";
        StepCard other = step(job, null, "STEP2");
        other.stepPgm = "HSORT";
        for (StepCard sc : List.of(sort, other)) {
            DDCard in = dd(sc, "SORTIN");
            in.ddDSN = "MY.DATA";
            in.ddDispStatus = "OLD";
            in.ddExtents.add("SYS010,,1,0,100,10");
            DDCard out = dd(sc, "SORTOUT");
            // The two steps differ in both program name and SORTOUT dataset name, so the asserts
            // show only the combined effect.
            out.ddDSN = sc == sort ? "MY.DATA" : "OTHER.DATA";
            out.ddDispStatus = "NEW";
            out.ddExtents.add("SYS011,,1,0,100,10");
        }
        new JCLDefaultDDCardsEnhancer().checkForSortExtentConflict(job);
        // In the sort step, whose SORTOUT names the SORTIN dataset, SORTOUT takes SORTIN's OLD;
        // the other step's stays NEW.
        assertEquals("OLD", sort.stepDDs.get(1).ddDispStatus);
        assertEquals("NEW", other.stepDDs.get(1).ddDispStatus);
    }
}
