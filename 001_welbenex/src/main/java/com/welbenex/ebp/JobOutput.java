package com.welbenex.ebp;

import com.welbenex.jcl.QueueCard;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.JobOutputDTO;
import com.welbenex.persistence.dto.QueueCardDTO;
import com.welbenex.persistence.dto.StepAssignDTO;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * The output of a job: its step assigns, each a dataset of a step's DD, kept as a file in the
 * output spool folder (setting "outputspooldir"), with the queue cards that route it.
 */
public class JobOutput {

    private final int jobId;
    private final String jobName;
    private final String msgClass;
    private boolean isSpoolFile;
    private final Date outQCreateTimestamp;
    private int returnCode;
    private final List<StepAssign> stepAssigns = new ArrayList<>();
    // the row id in the DB object store, 0 while the output is not stored there
    private long persistID;

    /** A dataset of a step's DD and the queue cards that route it. */
    public static class StepAssign {
        final String stepName;
        final String ddName;
        final String msgClass;
        final String datasetPath;
        /**
         * A dataset the step reads. Spool listings leave it out unless asked.
         */
        final boolean input;
        final List<QueueCard> queueCards = new ArrayList<>();
        /**
         * Streams handed out by getPrintStream and getInputStream, closed by deallocateDatasets.
         */
        final List<Closeable> openStreams = new ArrayList<>();
        /**
         * True once the assign and its queue cards are in the DB store, so save does not insert
         * them twice.
         */
        boolean stored;

        StepAssign(String stepName, String ddName, String msgClass, String datasetPath, boolean input) {
            this.stepName = stepName;
            this.ddName = ddName;
            this.msgClass = msgClass;
            this.datasetPath = datasetPath;
            this.input = input;
        }

        public void addQueueCard(QueueCard queueCard) {
            queueCards.add(queueCard);
        }

        public String getAbsolutePath() {
            return new File(datasetPath).getAbsolutePath();
        }

        public String getStepName() {
            return stepName;
        }

        public String getDDName() {
            return ddName;
        }

        public List<QueueCard> getQueueCards() {
            return queueCards;
        }
    }

    public JobOutput(int jobId, String jobName, String msgClass) {
        this(jobId, jobName, msgClass, new Date());
    }

    /** The stored outputs of the DB object store, with their step assigns and queue cards. */
    static List<JobOutput> restoreAll(JobPersistenceDB db) throws SQLException {
        List<JobOutput> outputs = new ArrayList<>();
        for (JobOutputDTO dto : db.restoreJobOutputs()) {
            // The private constructor keeps the stored creation time instead of now.
            JobOutput jo = new JobOutput(dto.outQId, dto.outQName, dto.outQMessageClass, dto.outQCreateTimestamp);
            jo.persistID = dto.generatedID;
            jo.isSpoolFile = dto.isSpoolFile;
            jo.returnCode = dto.outQReturnCode;
            // Fetched once per output, then matched to each assign by step name.
            List<QueueCardDTO> cards = db.restoreQueueCards(dto.generatedID);
            for (StepAssignDTO sa : db.restoreStepAssigns(dto.generatedID)) {
                StepAssign restored = new StepAssign(sa.stepName, sa.stepDDName, sa.stepMsgClass, sa.stepDatasetName, sa.stepInput);
                // Marked stored so a later save does not insert it again.
                restored.stored = true;
                for (QueueCardDTO card : cards) {
                    // Matching is by step name only, so two assigns of one step each get all of
                    // that step's cards.
                    if (card.stepName.equals(sa.stepName)) {
                        restored.addQueueCard(new QueueCard(card));
                    }
                }
                jo.addStepAssign(restored);
            }
            outputs.add(jo);
        }
        return outputs;
    }

    private JobOutput(int jobId, String jobName, String msgClass, Date outQCreateTimestamp) {
        this.jobId = jobId;
        this.jobName = jobName;
        this.msgClass = msgClass;
        this.outQCreateTimestamp = outQCreateTimestamp;
    }

    /** The output spool folder of the settings, made when missing; "spool" in the EBP home by default. */
    public static String getOutputSpoolDir() {
        String dirName = EBPConfig.getPropertyString("outputspooldir");
        File dir = new File(dirName != null ? dirName : EBP.getHome() + File.separator + "spool");
        // Runs for each dataset named, so the folder is made again if it was removed in the
        // meantime.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void setIsSpoolFile(boolean isSpoolFile) {
        this.isSpoolFile = isSpoolFile;
    }

    public int getJobId() {
        return jobId;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public List<StepAssign> getStepAssigns() {
        return stepAssigns;
    }

    public Date getOutQCreateTimestamp() {
        return outQCreateTimestamp;
    }

    /** A step assign of the spool file a CICS region hands in, at path; not yet added. */
    public StepAssign createCicsSpoolStepAssign(String stepName, String name, String path) {
        // Takes the output's message class. It is not an input, so spool listings include it.
        return new StepAssign(stepName, name, msgClass, path, false);
    }

    public void addStepAssign(StepAssign stepAssign) {
        stepAssigns.add(stepAssign);
    }

    /** The step assigns with a queue card the filter accepts; input datasets only when withInputs. */
    public List<StepAssign> getStepAssignsOutPutSpoolFiles(Predicate<QueueCard> filter, boolean withInputs) {
        List<StepAssign> found = new ArrayList<>();
        for (StepAssign sa : stepAssigns) {
            // An assign with no queue cards is never listed, whatever the filter.
            if ((withInputs || !sa.input) && sa.queueCards.stream().anyMatch(filter)) {
                found.add(sa);
            }
        }
        return found;
    }

    public boolean hasQueueSpoolFiles(Predicate<QueueCard> filter, boolean withInputs) {
        return !getStepAssignsOutPutSpoolFiles(filter, withInputs).isEmpty();
    }

    /**
     * Assigns DD ddName of step stepName a dataset in the output spool folder, named
     * OUT&lt;job id&gt;.&lt;job name&gt;[.&lt;step&gt;].&lt;dd&gt;.txt.
     */
    public void allocateDataset(String stepName, String ddName, String msgClass, boolean input) {
        // Example: job 10003 PAYROLL, step STEP1, DD SYSOUT gives
        // OUT10003.PAYROLL.STEP1.SYSOUT.txt. With an empty step name it gives
        // OUT10003.PAYROLL.SYSOUT.txt.
        String name = "OUT" + jobId + "." + jobName + "." + (stepName.isEmpty() ? "" : stepName + ".") + ddName + ".txt";
        addStepAssign(new StepAssign(stepName, ddName, msgClass, getOutputSpoolDir() + File.separator + name, input));
    }

    private StepAssign find(String stepName, String ddName) {
        for (StepAssign sa : stepAssigns) {
            // The first match wins when a step has the same DD twice.
            if (sa.stepName.equals(stepName) && sa.ddName.equals(ddName)) {
                return sa;
            }
        }
        return null;
    }

    /** A new print stream on the dataset of the DD, or null when it has none. */
    public PrintStream getPrintStream(String stepName, String ddName) {
        StepAssign sa = find(stepName, ddName);
        if (sa == null) {
            return null;
        }
        try {
            // FileOutputStream truncates an existing dataset. Autoflush writes through on each
            // println.
            PrintStream ps = new PrintStream(new FileOutputStream(sa.datasetPath), true);
            // Kept so deallocateDatasets can close it.
            sa.openStreams.add(ps);
            return ps;
        } catch (FileNotFoundException e) {
            EBP.logError("Could not open " + sa.datasetPath, e);
            return null;
        }
    }

    /** A stream reading the dataset of the DD, or null when it has none or it does not exist. */
    public InputStream getInputStream(String stepName, String ddName) {
        StepAssign sa = find(stepName, ddName);
        // Checked first, so a missing dataset gives null with no error logged.
        if (sa == null || !new File(sa.datasetPath).isFile()) {
            return null;
        }
        try {
            InputStream is = new FileInputStream(sa.datasetPath);
            sa.openStreams.add(is);
            return is;
        } catch (FileNotFoundException e) {
            EBP.logError("Could not open " + sa.datasetPath, e);
            return null;
        }
    }

    /** Closes the streams of the datasets of the step, or of every step when stepName is null. */
    public void deallocateDatasets(String stepName) {
        for (StepAssign sa : stepAssigns) {
            if (stepName == null || sa.stepName.equals(stepName)) {
                for (Closeable c : sa.openStreams) {
                    try {
                        c.close();
                    } catch (IOException e) {
                        // already closed by its reader or writer
                    }
                }
                // Cleared so a later call does not close them again.
                sa.openStreams.clear();
            }
        }
    }

    /** With the DB object store on, stores the output, its step assigns and their queue cards. */
    public void save() {
        // Without the DB store nothing is stored, and outputs live only in outputQueue.
        if (!EBPConfig.isDBObjectStoreEnabled()) {
            return;
        }
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        JobOutputDTO dto = new JobOutputDTO(jobId, jobName, returnCode, msgClass, null, null, isSpoolFile, null, outQCreateTimestamp);
        List<StepAssignDTO> assigns = new ArrayList<>();
        List<QueueCardDTO> cards = new ArrayList<>();
        try {
            if (persistID == 0) {
                // The job's row id links the output to its job. It is 0 when the job is not queued
                // or not stored.
                JobInput ji = EBP.findJob(jobId);
                dto.jobInputGeneratedID = ji != null ? ji.persistID : 0;
                persistID = db.insertJobOutput(dto);
            } else {
                dto.generatedID = persistID;
                db.updateJobOutput(dto);
            }
            // Only assigns added since the last save are inserted. Earlier ones are never updated.
            for (StepAssign sa : stepAssigns) {
                if (!sa.stored) {
                    StepAssignDTO assign = new StepAssignDTO(false, sa.input, false, false, sa.stepName, sa.ddName,
                            sa.msgClass, null, 0, sa.getAbsolutePath(), null, null);
                    assign.jobOutputGeneratedID = persistID;
                    assigns.add(assign);
                    for (QueueCard qc : sa.queueCards) {
                        QueueCardDTO card = qc.toDTO(sa.stepName);
                        card.jobOutputGeneratedID = persistID;
                        card.jobId = jobId;
                        cards.add(card);
                    }
                    sa.stored = true;
                }
            }
            db.insertStepAssigns(assigns);
            db.insertQueueCards(cards);
        } catch (SQLException e) {
            EBP.logError("Could not store the output of job " + jobId, e);
        }
    }
}
