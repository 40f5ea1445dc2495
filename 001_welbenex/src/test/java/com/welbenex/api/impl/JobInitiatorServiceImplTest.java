/*
 * Exercises the job initiator service end to end: each test first writes the global store
 * settings, then starts initiators for a job class, queues a job whose only dataset line is the
 * path of a compiled runnable jar, and polls until the job ends or the initiator states reach an
 * expected list. `submit` compiles the jar through `JobServiceImplTest.jar` once per temporary
 * directory. `queue` is shared with `JobServiceImplTest`. Settings are process-wide, so every test
 * sets them before its first service call. Each test stops the initiators it started so that later
 * tests do not find them still pending.
 */
package com.welbenex.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.api.Services;
import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.dto.Initiator;
import com.welbenex.api.services.JobInitiatorService;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.JobInput;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.StoreSettings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobInitiatorServiceImplTest {

    private final JobInitiatorService service = Services.get(JobInitiatorService.class);

    @TempDir
    Path dir;

    /** A runnable jar printing "ran" and a job of the class whose dataset names it, queued ready. */
    private JobInput submit(String jobClass) throws Exception {
        // The jar is compiled only on the first call in a test; a second call in the same
        // temporary directory reuses Ran.jar instead of compiling it again.
        Path jar = dir.resolve("Ran.jar");
        return queue(Files.exists(jar) ? jar : JobServiceImplTest.jar(dir, "Ran", "System.out.println(\"ran\");"), jobClass);
    }

    /** A job of the class whose dataset names the runnable jar, queued ready. */
    static JobInput queue(Path jar, String jobClass) {
        // The job's input is just the jar path as text, read as ISO-8859-1, and it has the same
        // COBOLJAVA type the initiators in these tests are started with.
        JobInput ji = new JobInput(new ByteArrayInputStream(jar.toString().getBytes()), "COBOLJAVA", StandardCharsets.ISO_8859_1);
        ji.setJobClass(jobClass);
        // The job is saved before it is added to EBP's input queue, where an initiator whose class
        // equals the job class takes it.
        ji.save();
        EBP.addToInputQueue(ji);
        return ji;
    }

    // jobs take their ids from the store, as the other tests' jobs in this JVM do
    private void settings(String plex) throws Exception {
        // Spool and job input directories go under the test's temporary directory, so the STDOUT
        // file can be found there by name; only the plex flag varies between tests.
        StoreSettings.write("dbobjectstore", "yes", "outputspooldir", dir.resolve("spool").toString(), "jobinputdir", dir.resolve("jobs").toString(),
                "nodeid", "N1", "ebpplex", plex);
    }

    /**
     * Returns the states in the order getAllInitiators gives them, because the tests compare whole
     * lists and a different order would fail them.
     */
    private List<String> states(String className) {
        return service.getAllInitiators().stream().filter(i -> i.getClassName().equals(className)).map(Initiator::getState).toList();
    }

    /**
     * Polls at most 150 times, 100 ms apart, which is about 15 seconds, and then asserts once more
     * so that a timeout fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void initiatorsRunAJobOfTheirClass() throws Exception {
        settings("no");
        // A count of 2 starts two initiators of CLASSA, which is why the later state lists have
        // two entries.
        service.startInitiator("INITA", "CLASSA", 2, "COBOLJAVA", "bob");
        JobInput ji = submit("CLASSA");

        await(ji::isTerminated);
        // The program's standard output lands in the spool as OUT<jobId>.<jobName>.STDOUT.txt.
        Path stdout = dir.resolve("spool").resolve("OUT" + ji.getJobId() + "." + ji.getJobName() + ".STDOUT.txt");
        assertEquals("ran", Files.readString(stdout).trim());
        // After running the job, both initiators are PENDING again.
        await(() -> states("CLASSA").equals(List.of("PENDING", "PENDING")));

        // Stopping a count of 1 stops only one of the two, giving the list STOPPED, PENDING.
        service.stopInitiator("INITA", 1, "bob");
        await(() -> states("CLASSA").equals(List.of("STOPPED", "PENDING")));
        // Stops the remaining initiator so that it does not pick up jobs from later tests.
        service.stopInitiator("INITA", 1, "bob");
    }

    @Test
    void byIdPendingAndOtherClasses() throws Exception {
        settings("no");
        service.startInitiator("INITB", "CLASSB", 1, "COBOLJAVA", "bob");
        // Remembers the numeric id of the single CLASSB initiator for the start and stop calls by
        // id.
        int id = service.getAllInitiators().stream().filter(i -> i.getClassName().equals("CLASSB")).findFirst().get().getInitiatorId();
        // The pending lookup is by type and user: bob started INITB, so alice gets null.
        assertEquals("CLASSB", service.getPendingInitiator("COBOLJAVA", "bob").initiatorClassName);
        assertNull(service.getPendingInitiator("COBOLJAVA", "alice"));

        // a job of another class is left ready
        JobInput other = submit("CLASSZ");
        // The job of CLASSZ is submitted first, yet only the CLASSB job is run, which shows that
        // an initiator skips jobs of other classes.
        JobInput mine = submit("CLASSB");
        await(mine::isTerminated);
        assertTrue(other.isReady());

        // STOP returns true only when it changes the state; a second STOP on a stopped initiator
        // returns false.
        assertTrue(service.startAndStopInitiator(id, "STOP"));
        assertFalse(service.startAndStopInitiator(id, "STOP"));
        await(() -> states("CLASSB").equals(List.of("STOPPED")));
        assertNull(service.getPendingInitiator("COBOLJAVA", "bob"));
        // A job submitted while the only CLASSB initiator is stopped must still be ready after
        // half a second.
        JobInput whileStopped = submit("CLASSB");
        Thread.sleep(500);
        assertTrue(whileStopped.isReady());

        // START behaves like STOP; HOLD is not an accepted action, and the unknown id 9999 gives
        // false.
        assertTrue(service.startAndStopInitiator(id, "START"));
        assertFalse(service.startAndStopInitiator(id, "START"));
        assertFalse(service.startAndStopInitiator(id, "HOLD"));
        assertFalse(service.startAndStopInitiator(9999, "STOP"));
        // Once restarted, the initiator runs the job that waited while it was stopped.
        await(whileStopped::isTerminated);
        service.stopInitiator("INITB", 1, "bob");
    }

    @Test
    void plexKeepsInitiatorsInTheStoreAndTellsTheMembers() throws Exception {
        settings("yes");
        service.startInitiator("INITC", "CLASSC", 1, "COBOLJAVA", "bob");
        // In plex mode, the new initiator is visible straight away and is recorded with the node
        // id N1 from the settings.
        assertEquals(List.of("PENDING"), states("CLASSC"));
        Initiator stored = service.getAllInitiators().stream().filter(i -> i.getClassName().equals("CLASSC")).findFirst().get();
        assertEquals("N1", stored.getNodeId());

        // A count of 5 with only one CLASSC initiator still stops that one.
        service.stopInitiator("INITC", 5, "bob");
        await(() -> states("CLASSC").equals(List.of("STOPPED")));
        List<EBPPlexConfigActionDTO> actions = JobPersistenceDB.getInstance().getAllEBPPlexConfigActions();
        // The create action is keyed by class name, while the delete action is keyed by initiator
        // id and node id.
        assertTrue(actions.stream().anyMatch(a -> a.action == EBPPlexConfigActionDTO.Action.CREATE_INITIATOR && a.actionID.equals("CLASSC")));
        assertTrue(actions.stream().anyMatch(a -> a.action == EBPPlexConfigActionDTO.Action.DELETE_INITIATOR
                && a.actionID.equals(String.valueOf(stored.getInitiatorId())) && a.nodeId.equals("N1")));
    }
}
