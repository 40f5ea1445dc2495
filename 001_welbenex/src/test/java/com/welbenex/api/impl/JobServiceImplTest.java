/*
 * Tests the job service against the DB object store and against memory. The tests submit decks
 * with symbolic parameters, list and count them through filters with paging and sorting, and
 * handle spool files and their destinations. They also hold, release, restart, resubmit and purge
 * jobs, move in-memory jobs into the store, release resource locks, rewrite job cards with
 * `restartAt`, and check the return code and cancelation of programs started by an initiator or
 * the interpreter. `settings` writes the global settings and sets `lib`, so tests that use `lib`
 * must call it first. `jar` compiles a one-class program into a runnable jar and is also used by
 * `JobInitiatorServiceImplTest`.
 */
package com.welbenex.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.api.Services;
import com.welbenex.api.dto.JobDetails;
import com.welbenex.api.dto.JobInList;
import com.welbenex.api.dto.JobListFilter;
import com.welbenex.api.dto.RestartJobDTO;
import com.welbenex.api.enums.PurgeJobEnum;
import com.welbenex.api.services.JobInitiatorService;
import com.welbenex.api.services.JobService;
import com.welbenex.api.services.SpoolService;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.JobOutput;
import com.welbenex.ebp.SubmitJobResult;
import com.welbenex.jcl.CobolJavaJobInterpreter;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.StoreSettings;
import com.welbenex.persistence.dto.JobPropertyDTO;
import com.welbenex.persistence.dto.ResourceLockDTO;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.IntStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobServiceImplTest {

    final JobService jobs = Services.get(JobService.class);

    @TempDir
    Path dir;

    /**
     * Set only by settings; it is null until a test calls it.
     */
    Path lib;

    /** Settings: the JCL libraries QueueCardTest reads (JCLJobInterpreter reads them once per JVM). */
    void settings(String store) throws Exception {
        // Requires the ebppropdir environment variable; if it is unset, Path.of throws a
        // NullPointerException before any setting is written.
        Path props = Path.of(System.getenv("ebppropdir"));
        lib = Files.createDirectories(props.resolve("jcllib0"));
        Files.createDirectories(props.resolve("jcllib1"));
        StoreSettings.write("dbobjectstore", store, "ebpplex", "no", "jcllib", lib.toString(), "jcllib.1",
                props.resolve("jcllib1").toString(), "outputspooldir", dir.resolve("spool").toString(), "jobinputdir",
                dir.resolve("jobs").toString());
    }

    static List<String> deck(String name) {
        // STEP2 names its program through the symbol &PGM, which submitJob fills from the
        // parameter dictionary; for example, PGM=PAYPGM gives the card PGM=PAYPGM.
        return List.of("//" + name + " JOB (ACCT),'A TEST',CLASS=JSVC", "//STEP1 EXEC PGM=IEFBR14", "//STEP2 EXEC PGM=&PGM");
    }

    static JobListFilter named(String name) {
        JobListFilter f = new JobListFilter();
        // The name filter matches parts of names, for example SVPAY matches JSVPAY1 and JSVPAY2.
        f.name = name;
        return f;
    }

    String deckOf(int jobId) throws Exception {
        // A null DD name with type JCL returns the job's stored deck.
        return Files.readString(jobs.getFile(jobId, null, "JCL").toPath());
    }

    @Test
    void submittedJobsAreListedAndCounted() throws Exception {
        settings("yes");
        EBP.ParmsDict env = new EBP.ParmsDict();
        env.put("PGM", "PAYPGM");
        // This overload returns the new job id as a string.
        int first = Integer.parseInt(jobs.submitJob(deck("JSVPAY1"), null, env));
        // This overload returns a SubmitJobResult, whose status is READY for a queued job.
        SubmitJobResult second = jobs.submitJob(deck("JSVPAY2"), "4711", "JSVPAY", "NOWAIT");

        assertEquals("READY", second.status);
        assertTrue(deckOf(first).contains("PGM=PAYPGM"));
        // a part of the name, a class, and one page: the count is of all that match
        JobListFilter f = named("SVPAY");
        // The class filter takes a comma-separated list; X matches nothing here and JSVC matches
        // both jobs.
        f.propertyClass = "X,JSVC";
        f.sortBy = "name";
        f.sortDirection = "desc";
        // Sorted by name in descending order, the matches are JSVPAY2, JSVPAY1; start 1 with size
        // 1 skips the first, which leaves only JSVPAY1, the first job submitted.
        f.start = 1;
        f.size = 1;
        List<JobInList> page = jobs.getJobs(f);
        assertEquals(1, page.size());
        assertEquals(first, page.get(0).id);
        assertEquals("JSVC", page.get(0).jobClass);
        // The count ignores start and size, so both matches are counted.
        assertEquals(2L, jobs.countJobs(f));
    }

    @Test
    void spoolJobDetailsFilePreviewAndDestination() throws Exception {
        settings("yes");
        // Destination programs are shell scripts in the first JCL library: JSVPRT1 only exits 0,
        // and JSVPRT2 copies its first argument to sent.txt.
        Files.writeString(lib.resolve("JSVPRT1"), "#!/bin/sh\nexit 0\n");
        Files.writeString(lib.resolve("JSVPRT2"), "#!/bin/sh\ncp \"$1\" " + dir.resolve("sent.txt") + "\n");
        lib.resolve("JSVPRT1").toFile().setExecutable(true);
        lib.resolve("JSVPRT2").toFile().setExecutable(true);
        String body = IntStream.rangeClosed(1, 150).mapToObj(i -> "LINE " + i + "\n").collect(Collectors.joining());
        // createSpoolFile returns the destination program's exit code, which is 0 for JSVPRT1.
        assertEquals(0, Services.get(SpoolService.class).createSpoolFile(new ByteArrayInputStream(body.getBytes()), "JSVUSER",
                "JSVPRT1", "Q", null, "D", "JSVSPOOL"));

        JobListFilter f = named("JSVSPOOL");
        // The user filter also matches a part, here of JSVUSER, and statuscode 0 selects jobs that
        // ended with return code 0.
        f.user = "SVUSE";
        f.statuscode = 0;
        assertEquals(1L, jobs.countJobs(f));
        int id = jobs.getJobs(f).get(0).id;
        JobDetails details = jobs.getJobById(id);
        assertEquals("TERMINATED", details.status);
        JobDetails.JobDataset spool = details.datasets.get(0);
        // A spool file made this way is recorded as a terminated job whose dataset has the step
        // name CICS.
        assertEquals("CICS", spool.stepName);
        // The queue card is built from the class, disposition, job name and destination passed to
        // createSpoolFile.
        assertEquals(List.of("$$ LST CLASS=Q,DISP=D,JNM=JSVSPOOL,DEST=(,JSVPRT1)"), spool.queueCards);
        assertEquals(body, Files.readString(jobs.getFile(id, spool.ddName, "LST").toPath()));
        String preview = jobs.getFilePreview(id, spool.ddName, "LST");
        assertTrue(preview.startsWith("LINE 1\n") && preview.endsWith("\nLINE 100"), preview);

        // a changed destination is kept with the job
        String changed = "$$ LST CLASS=Q,DISP=D,JNM=JSVSPOOL,DEST=(,JSVPRT2)";
        // CHANGE returns the rewritten queue card and stores it with the job.
        assertEquals(changed, jobs.updateDestination(id, "CHANGE", spool.ddName, "CICS", "JSVPRT2"));
        assertEquals(List.of(changed), jobs.getJobById(id).datasets.get(0).queueCards);

        // sent on to another destination's program
        assertEquals("0", jobs.updateDestination(id, "RELEASE", spool.ddName, "CICS", "JSVPRT2"));
        assertEquals(body, Files.readString(dir.resolve("sent.txt")));
        // A step name the job does not have gives a message that starts with No spool instead of
        // an exception.
        assertTrue(jobs.updateDestination(id, "RELEASE", spool.ddName, "STEP9", "JSVPRT2").startsWith("No spool"));
    }

    @Test
    void holdReleaseRestartAndPurge() throws Exception {
        settings("yes");
        int id = Integer.parseInt(jobs.submitJob(deck("JSVHOLD"), null));

        // applyAction returns a message that tells whether the state changed (is now) or was
        // already so (stays).
        assertEquals("Job " + id + " is now HELD", jobs.applyAction(id, "HOLD", null));
        assertEquals("Job " + id + " stays HELD", jobs.applyAction(id, "HOLD", null));
        JobListFilter held = named("JSVHOLD");
        held.status = "HELD";
        assertEquals(1L, jobs.countJobs(held));
        // updateJob releases only when the given name matches the job's name.
        assertFalse(jobs.updateJob(id, "RELEASE", "OTHER", 0));
        assertTrue(jobs.updateJob(id, "RELEASE", "JSVHOLD", 0));
        // Returns false when no job of that name is held, and true once one has been held again.
        assertFalse(jobs.releaseAllJobsWithName("JSVHOLD"));
        jobs.applyAction(id, "HOLD", null);
        assertTrue(jobs.releaseAllJobsWithName("JSVHOLD"));
        assertEquals(0L, jobs.countJobs(held));

        // restart from a step, the deck from a JCL library member; resubmit as it was
        Files.write(lib.resolve("JSVMEM.jcl"), deck("JSVHOLD"));
        RestartJobDTO restart = new RestartJobDTO();
        restart.jobId = id;
        restart.stepName = "STEP2";
        int restarted = Integer.parseInt(jobs.restartJob(restart, "JSVMEM"));
        // The RESTART operand is appended to the job card of the deck taken from the library
        // member.
        assertTrue(deckOf(restarted).startsWith("//JSVHOLD JOB (ACCT),'A TEST',CLASS=JSVC,RESTART=STEP2\n"));
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        long row = db.filterJobInputByJobIdList(List.of(restarted)).get(0).persistID;
        // The restarted job records the member name and the full path of the member file as its
        // only properties.
        assertEquals(Map.of("jclName", "JSVMEM", "jclPath", lib.resolve("JSVMEM.jcl").toString()),
                db.getJobPropertiesByJobInputId(row).stream()
                        .collect(Collectors.toMap(JobPropertyDTO::getPropName, JobPropertyDTO::getPropValue)));
        // RESUBMIT returns the new job id as text, and the new job gets the original deck
        // unchanged.
        int resubmitted = Integer.parseInt(jobs.applyAction(id, "RESUBMIT", null));
        assertEquals(deckOf(id), deckOf(resubmitted));

        // purge one, then the others of that name
        Path deckFile = jobs.getFile(id, null, "JCL").toPath();
        assertEquals(PurgeJobEnum.PURGED, jobs.purgeJob(id));
        assertFalse(Files.exists(deckFile));
        assertNull(jobs.getJobById(id));
        // Purging an id a second time gives NOT_FOUND instead of an error.
        assertEquals(PurgeJobEnum.NOT_FOUND, jobs.purgeJob(id));
        // The restarted and resubmitted jobs still carry the name JSVHOLD.
        assertEquals(2L, jobs.countJobs(named("JSVHOLD")));
        assertEquals(PurgeJobEnum.PURGED, jobs.purgeAllJobsWithName("JSVHOLD"));
        assertEquals(0L, jobs.countJobs(named("JSVHOLD")));
        assertEquals(PurgeJobEnum.NOT_FOUND, jobs.purgeAllJobsWithName("JSVHOLD"));
    }

    @Test
    void jobsInMemoryAreListedThenMovedIntoTheStore() throws Exception {
        // no job left whose id a job made in memory could take in the store
        settings("yes");
        jobs.purgeAllJobs();
        settings("no");
        int a = Integer.parseInt(jobs.submitJob(deck("JSVMEMA"), null));
        int b = Integer.parseInt(jobs.submitJob(deck("JSVMEMB"), null));
        // Only b is canceled, so the CANCELED status filter below counts exactly one job.
        jobs.applyAction(b, "CANCEL", null);

        JobListFilter f = named("SVMEM");
        f.sortBy = "name";
        f.sortDirection = "desc";
        // In descending name order, JSVMEMB comes before JSVMEMA, so the ids read b, a.
        assertEquals(List.of(b, a), jobs.getJobs(f).stream().map(j -> j.id).collect(Collectors.toList()));
        f.status = "CANCELED";
        assertEquals(1L, jobs.countJobs(f));
        f.status = null;
        f.user = "NOBODY";
        assertEquals(0L, jobs.countJobs(f));

        settings("yes");
        // Migration keeps the job ids and order, and marks each id as used by the given node.
        jobs.migrateMemoryToDBObjectStore("JSVNODE");
        assertEquals(List.of(b, a), jobs.getJobs(named("SVMEM")).stream().map(j -> j.id).collect(Collectors.toList()));
        assertEquals("JSVNODE", JobPersistenceDB.getInstance().getJobUniqueId(a).usedBy);
        jobs.purgeAllJobs();
        assertEquals(0L, jobs.countJobs(named("SVMEM")));
    }

    @Test
    void resourcesOfAJobAreListedAndReleased() throws Exception {
        settings("yes");
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        // Two locks of job 77001, one with OLD and one with SHR, are written straight into the
        // store.
        db.insertResourceLock(new ResourceLockDTO("JSV.DATA1", 77001, "EBP1", "OLD", 1, "STEP"));
        db.insertResourceLock(new ResourceLockDTO("JSV.DATA2", 77001, "EBP1", "SHR", 1, "STEP"));

        assertTrue(jobs.getAllResources().stream().anyMatch(r -> r.resourceName.equals("JSV.DATA2") && r.jobId == 77001));
        assertEquals(2, jobs.getAllResourcesByJobId(77001).size());
        // Releasing one named resource leaves the other lock of that job in place.
        jobs.releaseResource(77001, "JSV.DATA1");
        assertEquals("JSV.DATA2", jobs.getAllResourcesByJobId(77001).get(0).resourceName);
        jobs.releaseAllJobResource(77001);
        assertTrue(jobs.getAllResourcesByJobId(77001).isEmpty());
    }

    @Test
    void restartStepOnTheJobCardAndUnknownJobsAndActions() throws Exception {
        // With no operands, RESTART becomes the first operand, and the following cards are kept.
        assertEquals("//J JOB RESTART=S2\n//S1 EXEC PGM=A", JobServiceImpl.restartAt("//J JOB\n//S1 EXEC PGM=A", "S2"));
        // An existing RESTART is removed and a new one is placed after the last operand, before
        // the trailing text.
        assertEquals("//J JOB (A),CLASS=B,RESTART=S2 X", JobServiceImpl.restartAt("//J JOB (A),RESTART=S1,CLASS=B X", "S2"));
        // With a continued job card, RESTART is put on the first line, before the continuation.
        assertEquals("//J JOB (A),RESTART=S2,\n// CLASS=B", JobServiceImpl.restartAt("//J JOB (A),\n// CLASS=B", "S2"));
        // A job card without a job name cannot take a restart step and is rejected.
        assertThrows(IllegalArgumentException.class, () -> JobServiceImpl.restartAt("// JOB VSEJOB", "S2"));

        settings("yes");
        int id = Integer.parseInt(jobs.submitJob(deck("JSVEND"), null));
        assertEquals("Job " + id + " is now CANCELED", jobs.applyAction(id, "CANCEL", null));
        assertEquals("Job " + id + " stays CANCELED", jobs.applyAction(id, "CANCEL", null));
        assertThrows(IllegalArgumentException.class, () -> jobs.applyAction(id, "EXPLODE", null));
        // A job with no running program gives a process id of -1.
        assertEquals(-1, jobs.getJobProcessID(id));
        // Job 1 is taken to be unknown here: applyAction answers with a message, and the lookups
        // return null.
        assertEquals("No job 1", jobs.applyAction(1, "HOLD", null));
        assertNull(jobs.getJobByIdSafely(1));
        assertNull(jobs.getFile(1, "SYSOUT", "LST"));
        assertEquals(PurgeJobEnum.PURGED, jobs.purgeJob(id));
    }

    /** A runnable jar of class name whose main runs body. */
    static Path jar(Path dir, String name, String body) throws Exception {
        Files.writeString(dir.resolve(name + ".java"), "public class " + name + " { public static void main(String[] a)"
                + " throws Exception { " + body + " } }");
        // A result of 0 means that the source compiled; without an output directory, the class
        // file goes next to the source. This needs a JDK, since getSystemJavaCompiler has no
        // compiler to return on a bare runtime.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, dir.resolve(name + ".java").toString()));
        Manifest manifest = new Manifest();
        // Without Manifest-Version, the manifest's main attributes are not written, and the jar
        // would have no Main-Class.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, name);
        Path jar = dir.resolve(name + ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            // The class is in the default package, so its entry sits at the root of the jar.
            out.putNextEntry(new JarEntry(name + ".class"));
            out.write(Files.readAllBytes(dir.resolve(name + ".class")));
        }
        return jar;
    }

    @Test
    void theReturnCodeOfAJobRunByAnInitiatorIsItsStatusCode() throws Exception {
        settings("yes");
        // The program ends with System.exit(1), so the job's status code should be 1.
        JobInput ji = JobInitiatorServiceImplTest.queue(jar(dir, "Exit1", "System.exit(1);"), "JSVRC");
        JobInitiatorService initiators = Services.get(JobInitiatorService.class);
        initiators.startInitiator("JSVINIT", "JSVRC", 1, "COBOLJAVA", "bob");
        // Polls for at most about 15 seconds, then stops the initiator before the checks, so that
        // a failed assertion does not leave it running.
        for (int i = 0; i < 150 && !ji.isTerminated(); i++) {
            Thread.sleep(100);
        }
        initiators.stopInitiator("JSVINIT", 1, "bob");

        JobListFilter f = new JobListFilter();
        f.id = ji.getJobId();
        // Of the two status code filters, only 1 matches the job.
        f.statuscode = 1;
        assertEquals(List.of(ji.getJobId()), jobs.getJobs(f).stream().map(j -> j.id).collect(Collectors.toList()));
        f.statuscode = 0;
        assertEquals(0L, jobs.countJobs(f));
        jobs.purgeJob(ji.getJobId());
    }

    @Test
    void theProgramOfARunningJobIsSeenAndCanceled() throws Exception {
        settings("yes");
        Path jar = jar(dir, "Sleep", "Thread.sleep(60000);");
        // the deck names the jar the job runs, as an initiator runs it
        int id = Integer.parseInt(jobs.submitJob(List.of(jar.toString()), null));
        // The submitted job is looked up in EBP's in-memory list to get its JobInput.
        JobInput ji = EBP.getJobInputList(j -> j.getJobId() == id).get(0);
        // The interpreter runs on its own thread because execute blocks while the program sleeps
        // for 60 seconds.
        Thread run = new Thread(() -> new CobolJavaJobInterpreter(dir.toString(), ji,
                new JobOutput(id, ji.getJobName(), ji.getJobMsgClass())).execute());
        run.start();
        // Waits at most about 10 seconds for the program's process id to be recorded.
        for (int i = 0; i < 100 && jobs.getJobProcessID(id) < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(jobs.getJobProcessID(id) > 0);

        // Canceling ends the program long before its 60-second sleep, so the thread finishes
        // within the join, and the process id goes back to -1.
        assertEquals("Job " + id + " is now CANCELED", jobs.applyAction(id, "CANCEL", null));
        run.join(10000);
        assertFalse(run.isAlive());
        assertEquals(-1, jobs.getJobProcessID(id));
        jobs.purgeJob(id);
    }
}
