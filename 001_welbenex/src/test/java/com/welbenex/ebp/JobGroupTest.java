/*
 * Drives JobGroup's readiness check over four queued jobs whose order comes from a group's job
 * cards. One job runs first, a second job and a one-job set follow it, and a fourth runs only if
 * the first abends. Jobs are queued with a parse tree naming their group, and isReady is asked for
 * each job as the first one runs, finishes or aborts. A job is held until every job of its group
 * is queued, a job whose condition can no longer hold is canceled, and jobs of other groups do not
 * count. A group is also defined to its XML file, reloaded and undefined.
 */
package com.welbenex.ebp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.jcl.JECJobGroup;
import com.welbenex.jcl.JobCard;
import com.welbenex.persistence.StoreSettings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;

class JobGroupTest {

    static final Path DIR = Path.of(System.getenv("ebppropdir"));

    // @B runs AFTER @A; the set @S (job @C) is AFTER @A; @D runs AFTER @A only when @A abended
    static String cards(String p) {
        // Replacing each @ with p gives every test its own names in the shared queue. With p = OK,
        // @GRP becomes OKGRP and @A becomes OKA.
        return ("<id>7</id><name>@GRP</name>"
                + "<gjob><name>@A</name></gjob>"
                + "<gjob><name>@B</name><after><name>@A</name></after></gjob>"
                + "<gjob><name>@D</name><after><name>@A</name><when>@A.ABEND</when></after></gjob>"
                + "<jobset><name>@S</name><sjob>@C</sjob><after><name>@A</name></after></jobset>").replace("@", p);
    }

    // jobs take their ids from the store, as the other tests' jobs in this JVM do
    static void settings() throws Exception {
        StoreSettings.write("dbobjectstore", "yes", "objectstore", DIR.resolve("objects").toString(),
                "jobinputdir", DIR.resolve("jobinput").toString());
    }

    static JobInput queue(String name, String group) {
        // The deck is a bare JOB card with one IEFBR14 step. Its bytes and the declared charset
        // are both ISO-8859-1.
        JobInput ji = new JobInput(new ByteArrayInputStream(("//" + name + " JOB\n//S1 EXEC PGM=IEFBR14\n")
                .getBytes(StandardCharsets.ISO_8859_1)), "JCL", StandardCharsets.ISO_8859_1);
        // The parse tree is set by hand, so the job's group comes only from jobScheduleJobGroup.
        JobCard card = new JobCard(0, name, JobCard.Flavor.JCL);
        card.jobScheduleJobGroup = group;
        ji.remember(JobInput.Remembered.PARSETREE, card);
        ji.save();
        EBP.addToInputQueue(ji);
        return ji;
    }

    @Test
    void defineSaveReloadAndRunInOrder() throws Exception {
        settings();
        // define writes the group to jobgroup.OKGRP.xml under the objects folder, which is read
        // back below as a new JobGroup.
        JobGroup.define(new JECJobGroup(new XMLDoc(cards("OK"))));
        Path file = DIR.resolve("objects/jobgroup.OKGRP.xml");
        JobGroup group = new JobGroup(new XMLDoc(Files.readString(file)));
        // the job in the set gets the set's dependency
        assertTrue(group.repr(false).contains("<job><name>OKC</name><dependson><dependency><name>OKA</name>"));

        JobInput a = queue("OKA", "OKGRP");
        JobInput b = queue("OKB", "OKGRP");
        JobInput c = queue("OKC", "OKGRP");
        assertFalse(group.isReady(a));          // OKD is not queued yet
        JobInput d = queue("OKD", "OKGRP");
        // All four jobs are now queued and OKA depends on nothing, so it may start.
        assertTrue(group.isReady(a));
        assertFalse(group.isReady(b));
        assertFalse(group.isReady(c));
        // RUNNING is not finished, so OKB still waits.
        a.setStatus(JobInput.Status.RUNNING);
        assertFalse(group.isReady(b));
        a.setFinished();
        assertTrue(group.isReady(b));
        assertTrue(group.isReady(c));
        assertFalse(group.isReady(d));          // OKA did not abend: OKD is canceled
        assertTrue(d.isCanceled());

        // undefine drops the group from EBP's map but leaves its file, marked removed.
        JobGroup.undefine("OKGRP");
        assertFalse(EBP.definedJobGroups.containsKey("OKGRP"));
        assertTrue(Files.readString(file).contains("<removed>true</removed>"));
    }

    @Test
    void failedJobFlushesItsFollowers() throws Exception {
        settings();
        // Here the cards are nested in <cards> and the group is built straight from XML, without
        // being defined.
        JobGroup group = new JobGroup(new XMLDoc("<id>8</id><name>FLGRP</name><cards>" + cards("FL") + "</cards>"));
        JobInput a = queue("FLA", "FLGRP");
        JobInput b = queue("FLB", "FLGRP");
        JobInput c = queue("FLC", "FLGRP");
        JobInput d = queue("FLD", "OTHER");     // of another group: does not count
        assertFalse(group.isReady(a));
        // Queuing FLD again under FLGRP completes the group.
        d = queue("FLD", "FLGRP");
        assertTrue(group.isReady(a));
        // An abort of FLA dooms both plain followers, and both are canceled. FLD, which waits for
        // an abend, becomes ready.
        a.setStatus(JobInput.Status.ABORTED);
        assertFalse(group.isReady(b));
        assertFalse(group.isReady(c));
        assertTrue(b.isCanceled() && c.isCanceled());
        assertTrue(group.isReady(d));           // runs when FLA abended
    }

    @Test
    void statesClearedDuringACheck() throws Exception {
        settings();
        // A one-element array lets the anonymous subclass, built before the assignment, reach the
        // group.
        JobGroup[] group = new JobGroup[1];
        // the cached states are cleared while a job's dependencies are being checked
        group[0] = new JobGroup(new JECJobGroup(new XMLDoc(cards("RC"))) {
            @Override
            public Set<String> dependsUpon(String jobName) {
                // reconfig runs in the middle of each dependency lookup. The check must still find
                // RCA unrun.
                group[0].reconfig();
                return super.dependsUpon(jobName);
            }
        });
        queue("RCA", "RCGRP");
        JobInput b = queue("RCB", "RCGRP");
        queue("RCC", "RCGRP");
        queue("RCD", "RCGRP");
        assertFalse(group[0].isReady(b));       // RCA has not run yet
    }
}
