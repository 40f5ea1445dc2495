package com.welbenex.ebp;

import com.welbenex.jcl.QueueCard;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.JobInputDTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A job in the input queue: its deck, kept as a file in the folder of the setting "jobinputdir"
 * once the job is saved, its id from the platform's unique ids, its name, owner and status.
 */
public class JobInput {

    public enum Status { READY, HELD, RUNNING, SUSPENDED, TERMINATED, ABORTED, CANCELED, REMOVED }

    /** What the processing of a job remembers about it. */
    public enum Remembered { PARSETREE }

    // "* $$ JOB JNM=name,..."; "// JOB name" (JCS) or "//name JOB" (JCL)
    private static final Pattern POWER_JOB = Pattern.compile("^\\* \\$\\$ JOB\\b.*?\\bJNM=([^,\\s]+)");
    private static final Pattern JOB_CARD = Pattern.compile("^//(?: +JOB +(\\S+)|(\\S+) +JOB\\b)");

    private final String deck;
    private final String jobType;
    private final Charset charset;
    private int jobId;
    private String jobName;
    private Status status = Status.READY;
    private String ownerUser;
    private boolean isSpoolFile;
    private final String jobMsgClass = QueueCard.DEFAULT_MSG_CLASS;
    private String jobDatasetPath;
    private final Date submitTimestamp = new Date();
    private Date completedTimestamp;
    // the row id in the DB object store, 0 while the job is not stored there
    long persistID;
    private final Map<Remembered, Object> memory = new EnumMap<>(Remembered.class);

    /**
     * Reads the deck; the job name is the JNM of the POWER JOB card, else the name on the JOB
     * card, else AUTONAME.
     */
    public JobInput(InputStream deckStream, String jobType, Charset charset) {
        try {
            this.deck = new String(deckStream.readAllBytes(), charset);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the job deck", e);
        }
        this.jobType = jobType;
        this.charset = charset;
        String cardName = null;
        for (String line : deck.split("\\R")) {
            Matcher m = POWER_JOB.matcher(line);
            if (m.find()) {
                jobName = m.group(1);
                break;
            }
            m = JOB_CARD.matcher(line);
            if (cardName == null && m.find()) {
                cardName = m.group(1) != null ? m.group(1) : m.group(2);
            }
        }
        if (jobName == null) {
            jobName = cardName != null ? cardName : "AUTONAME";
        }
    }

    /**
     * Gives the job an id when it has none, keeps its deck as a file in the job input folder and,
     * with the DB object store on, stores the job there.
     */
    public void save() {
        if (jobId == 0) {
            jobId = EBP.getUniqueId();
        }
        if (jobDatasetPath == null) {
            String dirName = EBPConfig.getPropertyString("jobinputdir");
            File dir = new File(dirName != null ? dirName : EBP.getHome() + File.separator + "jobinput");
            dir.mkdirs();
            File dataset = new File(dir, jobId + "." + jobName + "." + jobType);
            try {
                Files.write(dataset.toPath(), deck.getBytes(charset));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save the job deck " + dataset, e);
            }
            jobDatasetPath = dataset.getAbsolutePath();
        }
        if (EBPConfig.isDBObjectStoreEnabled()) {
            JobInputDTO dto = new JobInputDTO(jobId, jobName, null, jobType, jobMsgClass, null, jobDatasetPath,
                    status.name(), isSpoolFile, null, null, ownerUser, null, submitTimestamp, null, completedTimestamp,
                    null, null, new File(jobDatasetPath).getName(), 0, EBPConfig.getNodeID());
            try {
                if (persistID == 0) {
                    persistID = JobPersistenceDB.getInstance().insertJobInput(dto);
                } else {
                    dto.persistID = persistID;
                    JobPersistenceDB.getInstance().updateJobInput(dto);
                }
            } catch (SQLException e) {
                EBP.logError("Could not store job " + jobId, e);
            }
        }
    }

    public int getJobId() {
        return jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public String getJobDatasetPath() {
        return jobDatasetPath;
    }

    public String getJobMsgClass() {
        return jobMsgClass;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setOwnerUser(String ownerUser) {
        this.ownerUser = ownerUser;
    }

    public void setIsSpoolFile(boolean isSpoolFile) {
        this.isSpoolFile = isSpoolFile;
    }

    /** The job has ended: terminated now; a job kept in the DB object store is updated there. */
    public void setFinished() {
        status = Status.TERMINATED;
        completedTimestamp = new Date();
        if (persistID != 0) {
            save();
        }
    }

    public void setCanceled() {
        status = Status.CANCELED;
        if (persistID != 0) {
            save();
        }
    }

    public boolean isReady() {
        return status == Status.READY;
    }

    public boolean isHeld() {
        return status == Status.HELD;
    }

    public boolean isRunning() {
        return status == Status.RUNNING;
    }

    public boolean isSuspended() {
        return status == Status.SUSPENDED;
    }

    public boolean isTerminated() {
        return status == Status.TERMINATED;
    }

    public boolean hasAborted() {
        return status == Status.ABORTED;
    }

    public boolean isCanceled() {
        return status == Status.CANCELED;
    }

    public boolean isRemoved() {
        return status == Status.REMOVED;
    }

    /** What was remembered under this key, or null. */
    public Object recall(Remembered what) {
        return memory.get(what);
    }

    public void remember(Remembered what, Object value) {
        memory.put(what, value);
    }
}
