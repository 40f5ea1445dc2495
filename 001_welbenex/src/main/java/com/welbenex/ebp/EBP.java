package com.welbenex.ebp;

import com.welbenex.ecc.RAC;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.JobUniqueIdDTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The extended batch platform: its home folder, its log and its message texts.
 */
public class EBP {

    /**
     * Loaded once, when the class is first used. An id missing from the file falls back to the id
     * itself in getMessage.
     */
    private static final Properties MESSAGES = new Properties();

    static {
        try (InputStream in = EBP.class.getResourceAsStream("messages.properties")) {
            MESSAGES.load(in);
        } catch (IOException e) {
            // A read error makes the class fail to initialise, so logging never runs with a
            // half-read message table.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The EBP home: the environment variable EBPHOME, or else the working folder. */
    public static String getHome() {
        String home = System.getenv("EBPHOME");
        // new File("").getAbsolutePath() gives the JVM's working folder.
        return home != null ? home : new File("").getAbsolutePath();
    }

    /** The message format of an HCI id, for String.format; the id itself when it has no text. */
    public static String getMessage(String id) {
        return MESSAGES.getProperty(id, id);
    }

    /**
     * Logs message id with its arguments; an important message also goes to standard error.
     */
    public static void log(boolean important, String id, Object... args) {
        // The line is timestamp, id, then the formatted text. String.format ignores extra
        // arguments, so an id with no text logs only the id, twice.
        String line = getTimestamp(new Date()) + " " + id + " " + String.format(getMessage(id), args);
        System.out.println(line);
        if (important) {
            System.err.println(line);
        }
    }

    public static void logError(String text, Throwable e) {
        // The text and the throwable's toString go to the HCI001E format as a single argument.
        log(true, "HCI001E", text + ": " + e);
    }

    public static String getTimestamp(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe and log may run on
        // many threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }

    /** The resource access control of the directory the settings name; null when none is named. */
    public static RAC OurRAC = RAC.fromSettings();

    // The job queues, in memory: the jobs submitted and the outputs of the jobs that ran. Job ids
    // run from 10000 to 99999. With the DB object store on, the ids come from the store's pool and
    // the output list from the store.

    private static final List<JobInput> inputQueue = new ArrayList<>();
    private static final List<JobOutput> outputQueue = new ArrayList<>();
    /**
     * Ids handed out in memory and not yet released. nextId is where the next search starts.
     */
    private static final Set<Integer> usedIds = new HashSet<>();
    private static int nextId = 10000;

    /**
     * contains uses equals, which JobInput does not override, so only the very same object is kept
     * out twice.
     */
    public static synchronized void addToInputQueue(JobInput ji) {
        if (!inputQueue.contains(ji)) {
            inputQueue.add(ji);
        }
    }

    /** Queues the job, unless it is queued already, and its output. */
    public static synchronized void addJobToQueues(JobInput ji, JobOutput jo) {
        addToInputQueue(ji);
        // Outputs are not checked for duplicates, so one job may have several.
        outputQueue.add(jo);
    }

    public static synchronized List<JobOutput> getJobOutputList(Predicate<JobOutput> filter) throws SQLException {
        List<JobOutput> found = new ArrayList<>();
        // With the DB store on, the outputs are rebuilt from the database at each call and
        // outputQueue is not read. The results are new objects each time.
        List<JobOutput> outputs = EBPConfig.isDBObjectStoreEnabled()
                ? JobOutput.restoreAll(JobPersistenceDB.getInstance()) : outputQueue;
        for (JobOutput jo : outputs) {
            if (filter.test(jo)) {
                found.add(jo);
            }
        }
        return found;
    }

    public static synchronized List<JobInput> getJobInputList(Predicate<JobInput> filter) {
        List<JobInput> found = new ArrayList<>();
        for (JobInput ji : inputQueue) {
            if (filter.test(ji)) {
                found.add(ji);
            }
        }
        return found;
    }

    /** The queued jobs of this name. */
    public static synchronized List<JobInput> findJob(String jobName) {
        List<JobInput> found = new ArrayList<>();
        for (JobInput ji : inputQueue) {
            if (ji.getJobName().equals(jobName)) {
                found.add(ji);
            }
        }
        return found;
    }

    static synchronized JobInput findJob(int jobId) {
        for (JobInput ji : inputQueue) {
            if (ji.getJobId() == jobId) {
                return ji;
            }
        }
        return null;
    }

    /** A job id not in use; in use until released. */
    static synchronized int getUniqueId() {
        if (EBPConfig.isDBObjectStoreEnabled()) {
            JobPersistenceDB db = JobPersistenceDB.getInstance();
            db.checkAndUpdateDatabase();
            JobUniqueIdDTO id = db.acquireJobUniqueId();
            // A null from the pool means every id is taken.
            if (id == null) {
                throw new IllegalStateException("No job id is available");
            }
            // Marks the pooled id USED under this node's id before it is handed out.
            db.updateJobUniqueId(id.uniqueId, EBPConfig.getNodeID(), false, "USED", (long) id.uniqueId);
            return id.uniqueId;
        }
        // Example: with 10000 to 10002 in use and nextId 10000, the loop stops at 10003. After
        // 99999 it wraps to 10000. nextId stays on the id just given, so the next call first skips
        // past it.
        while (usedIds.contains(nextId)) {
            nextId = nextId == 99999 ? 10000 : nextId + 1;
        }
        usedIds.add(nextId);
        return nextId;
    }

    public static synchronized void releaseUniqueId(int jobId) {
        if (EBPConfig.isDBObjectStoreEnabled()) {
            JobPersistenceDB.getInstance().updateJobUniqueId(jobId, null, true, "AVAILABLE", null);
        }
        // Runs in both modes. In DB mode the id never entered usedIds, so the removal changes
        // nothing.
        usedIds.remove(jobId);
    }

    /** The job groups defined on this node, by name (JobGroup.define / undefine). */
    public static final Map<String, JobGroup> definedJobGroups = new HashMap<>();

    /** Values by name, such as the &NAME substitution values of a job deck. */
    public static class ParmsDict extends LinkedHashMap<String, String> {
    }

    /** Takes the job and its outputs off the queues. */
    public static synchronized void removeFromQueues(JobInput ji, List<JobOutput> outputs) {
        inputQueue.remove(ji);
        // removeAll drops every queued entry equal to one in outputs, repeats included.
        outputQueue.removeAll(outputs);
    }

    /** Saves the jobs of the queues, then their outputs (into the DB object store when it is on). */
    public static synchronized void saveQueues() {
        // Jobs go first: JobOutput.save links its row through the job's persistID, which exists
        // only once the job is stored.
        inputQueue.forEach(JobInput::save);
        outputQueue.forEach(JobOutput::save);
    }
}
