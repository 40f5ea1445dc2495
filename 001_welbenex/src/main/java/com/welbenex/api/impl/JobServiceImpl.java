package com.welbenex.api.impl;

import com.welbenex.api.dto.JobDetails;
import com.welbenex.api.dto.JobInList;
import com.welbenex.api.dto.JobListFilter;
import com.welbenex.api.dto.ResourceLockUIDTO;
import com.welbenex.api.dto.RestartJobDTO;
import com.welbenex.api.enums.PurgeJobEnum;
import com.welbenex.api.services.JobService;
import com.welbenex.api.utils.APIUtils;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.ebp.JobConstants;
import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.JobOutput;
import com.welbenex.ebp.SubmitJobResult;
import com.welbenex.jcl.QueueCard;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.JobInputDTO;
import com.welbenex.persistence.dto.JobPropertyDTO;
import com.welbenex.persistence.dto.ResourceLockDTO;
import com.welbenex.pgm.ExtensionProgramDispatcher;
import com.welbenex.security.SqlAllowlist;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The jobs of EBP's queues: submitted from deck lines, listed, shown with their datasets, held,
 * released, canceled, purged and resubmitted. With the job persistence store on, the queues keep the
 * jobs in the store too, and the list and count come from there (filterJobInputs, countJobInputs);
 * without it they come from the input queue. Resource locks are only kept in the store.
 */
public class JobServiceImpl implements JobService {

	// lines of a dataset shown by a preview
	static final int PREVIEW_LINES = 100;

	// "// JOB name" or "* $$ JOB": a JCS (VSE) deck; anything else is JCL
	private static final Pattern JCS_JOB = Pattern.compile("^(\\* \\$\\$ JOB\\b|// +JOB\\b)", Pattern.MULTILINE);

	// the JOB card of a JCL deck, its operands (quoted ones may hold blanks) and the rest
	private static final Pattern JCL_JOB_CARD = Pattern.compile("^(//\\S+ +JOB\\b) *((?:'[^']*'|[^\\s'])*)(.*)$",
			Pattern.MULTILINE);

	// the CLASS of a JCL JOB card or a POWER JOB card
	private static final Pattern JOB_CLASS = Pattern.compile("^(?://\\S+ +JOB\\b|\\* \\$\\$ JOB\\b).*?\\bCLASS=(\\w+)",
			Pattern.MULTILINE);

	// the memory jobs in the order of the list's sort keys (JobListFilter)
	private static final Map<String, Function<JobInputDTO, Comparable<?>>> SORT_KEYS = Map.ofEntries(
			Map.entry("id", d -> d.jobQId), Map.entry("name", d -> d.jobQName), Map.entry("class", d -> d.jobQClass),
			Map.entry("status", d -> d.status), Map.entry("user", d -> d.jobOwnerUser),
			Map.entry("priority", d -> d.jobPriority), Map.entry("added", d -> d.jobQSubmitTimestamp),
			Map.entry("started", d -> d.jobQInitiatedTimestamp), Map.entry("finished", d -> d.jobQCompletedTimestamp),
			Map.entry("node", d -> d.nodeID), Map.entry("queue", d -> d.jobQMsgClass),
			Map.entry("statuscode", d -> returnCode(d.jobQId)));

	@Override
	public List<JobInList> getJobs(JobListFilter jobListFilter) throws SQLException {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		// With the store on, the list is its query; without it, the queued jobs are filtered here
		// the same way, one page at a time.
		List<JobInputDTO> jobs = db != null ? db.filterJobInputs(jobListFilter) : filterMemory(jobListFilter, true);
		return jobs.stream().map(d -> fill(new JobInList(), d)).collect(Collectors.toList());
	}

	@Override
	public Long countJobs(JobListFilter jobListFilter) throws SQLException {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		// Unpaged, so the count is every matching job, not the size of one page.
		return db != null ? db.countJobInputs(jobListFilter) : (long) filterMemory(jobListFilter, false).size();
	}

	@Override
	public JobDetails getJobById(int jobId) throws SQLException {
		JobInput ji = find(jobId);
		if (ji == null) {
			return null;
		}
		// The details come from the queued job, even with the store on, so a job only in the store
		// is not found.
		JobDetails details = fill(new JobDetails(), toDTO(ji));
		details.deckPath = ji.getJobDatasetPath();
		// One dataset entry per step assign of every output of the job.
		for (JobOutput jo : outputs(jobId)) {
			for (JobOutput.StepAssign sa : jo.getStepAssigns()) {
				JobDetails.JobDataset ds = new JobDetails.JobDataset();
				ds.stepName = sa.getStepName();
				ds.ddName = sa.getDDName();
				ds.path = sa.getAbsolutePath();
				sa.getQueueCards().forEach(qc -> ds.queueCards.add(qc.getRepresentation()));
				details.datasets.add(ds);
			}
		}
		return details;
	}

	@Override
	public JobDetails getJobByIdSafely(int jobId) {
		try {
			// Any failure is logged and turned into null, so null means unknown or unreadable.
			return getJobById(jobId);
		} catch (Exception e) {
			EBP.logError("Could not read job " + jobId, e);
			return null;
		}
	}

	/**
	 * fileType JCL: the job's deck; any other: the dataset of DD ddName. Null when the job or DD is
	 * unknown.
	 */
	@Override
	public File getFile(int jobId, String ddName, String fileType) throws SQLException {
		JobInput ji = find(jobId);
		if (ji == null) {
			return null;
		}
		// ddName is not used for the deck.
		if ("JCL".equalsIgnoreCase(fileType)) {
			return new File(ji.getJobDatasetPath());
		}
		// With no step name, the first DD of that name in any step wins.
		JobOutput.StepAssign sa = stepAssign(jobId, null, ddName);
		return sa == null ? null : new File(sa.getAbsolutePath());
	}

	/** The first PREVIEW_LINES lines of the file; null when there is none. */
	@Override
	public String getFilePreview(int jobId, String ddName, String fileType) throws SQLException {
		File file = getFile(jobId, ddName, fileType);
		// A missing file or a directory gives null rather than an error.
		if (file == null || !file.isFile()) {
			return null;
		}
		try (java.util.stream.Stream<String> lines = Files.lines(file.toPath(), EBPConfig.getDefaultJobCharset())) {
			// Lines are joined with the platform separator and have no trailing one.
			return lines.limit(PREVIEW_LINES).collect(Collectors.joining(System.lineSeparator()));
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read " + file, e);
		}
	}

	/** HOLD, RELEASE (START) or CANCEL the job when its name is name (any name when null): done or not. */
	@Override
	public boolean updateJob(int jobId, String action, String name, int jesNumber) {
		JobInput ji = find(jobId);
		// When the name differs, change is never called, so even an unknown action gives false
		// rather than an exception.
		return ji != null && (name == null || name.equals(ji.getJobName())) && change(ji, action);
	}

	/**
	 * Sets the destination of the spool queue cards of DD ddName in step stepName; with action
	 * RELEASE the destination's program is then run on the dataset, as for a submitted spool file.
	 * Returns the first card's representation, or the program's return code.
	 */
	@Override
	public String updateDestination(int jobId, String action, String ddName, String stepName, String destination) {
		JobOutput.StepAssign sa = stepAssign(jobId, stepName, ddName);
		// A missing dataset is reported as the returned text, not thrown.
		if (sa == null || sa.getQueueCards().isEmpty()) {
			return "No spool dataset " + stepName + "." + ddName + " in job " + jobId;
		}
		// The cards change in memory before the store; an SQLException leaves the memory cards
		// changed.
		sa.getQueueCards().forEach(qc -> qc.setDestination(destination));
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		if (db != null) {
			try {
				for (QueueCard qc : sa.getQueueCards()) {
					db.updateQueueCardDestination(qc.getGeneratedID(), destination);
				}
			} catch (SQLException e) {
				throw new RuntimeException("Update destination - Error:" + e.getLocalizedMessage(), e);
			}
		}
		// Only the first card's library and parameters drive the program, even with several cards.
		QueueCard card = sa.getQueueCards().get(0);
		if ("RELEASE".equalsIgnoreCase(action)) {
			int rc = new ExtensionProgramDispatcher().handleDest(card.getDestLibraryFile(),
					List.of(new File(sa.getAbsolutePath())), card.createParameterMap(), EBP.getHome(),
					String.valueOf(jobId), false);
			return String.valueOf(rc);
		}
		return card.getRepresentation();
	}

	/**
	 * HOLD a ready job, RELEASE (or START) a held one, CANCEL one not yet ended, PURGE it (with
	 * ddName: only that dataset's file), RESTART or RESUBMIT it. Returns what came of it.
	 */
	@Override
	public String applyAction(int jobId, String action, String ddName) throws Exception {
		JobInput ji = find(jobId);
		if (ji == null) {
			return "No job " + jobId;
		}
		// Any action other than PURGE, RESTART and RESUBMIT goes to change, which throws on an
		// unknown one.
		switch (action.toUpperCase()) {
		case "PURGE":
			if (ddName == null) {
				return "Job " + jobId + " " + purgeJob(jobId);
			}
			JobOutput.StepAssign sa = stepAssign(jobId, null, ddName);
			// When the file is missing or cannot be deleted, the reply is the same as for an
			// unknown DD.
			return sa != null && new File(sa.getAbsolutePath()).delete() ? "Dataset " + ddName + " purged"
					: "No dataset " + ddName + " in job " + jobId;
		case "RESTART":
		case "RESUBMIT":
			// Both resubmit the job's own deck without a restart step.
			return resubmitJob(ji, null, jobId, null, null);
		default:
			// The status shown is the one after the change.
			return (change(ji, action) ? "Job " + jobId + " is now " : "Job " + jobId + " stays ") + ji.getStatus();
		}
	}

	@Override
	public boolean releaseAllJobsWithName(String name) {
		boolean released = false;
		for (JobInput ji : EBP.findJob(name)) {
			// Only held jobs are released; once one is, the result stays true.
			released |= setStatus(ji, ji.isHeld(), JobInput.Status.READY);
		}
		return released;
	}

	@Override
	public PurgeJobEnum purgeAllJobsWithName(String name) {
		return purge(EBP.findJob(name));
	}

	@Override
	public void purgeAllJobs() throws SQLException {
		purge(EBP.getJobInputList(ji -> true));
	}

	/** Takes the job off the queues with its deck, datasets, store rows and resource locks. */
	@Override
	public PurgeJobEnum purgeJob(Integer jobId) {
		JobInput ji = find(jobId);
		if (ji == null) {
			return PurgeJobEnum.NOT_FOUND;
		}
		// A running job keeps its deck, datasets and store rows.
		if (ji.isRunning()) {
			return PurgeJobEnum.RUNNING;
		}
		for (JobOutput jo : outputs(jobId)) {
			// Datasets are deallocated before their files are deleted.
			jo.deallocateDatasets(null);
			jo.getStepAssigns().forEach(sa -> new File(sa.getAbsolutePath()).delete());
		}
		if (ji.getJobDatasetPath() != null) {
			new File(ji.getJobDatasetPath()).delete();
		}
		EBP.removeFromQueues(ji, outputs(jobId));
		// The id is released only after the job has left the queues, so it cannot be given out
		// while the job is still queued.
		EBP.releaseUniqueId(jobId);
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		if (db != null) {
			try {
				// its outputs, their datasets and queue cards and its properties go with it
				for (JobInputDTO row : db.filterJobInputByJobIdList(List.of(jobId))) {
					db.deleteJobInput(row.persistID);
				}
			} catch (SQLException e) {
				throw new RuntimeException("Purge job " + jobId + " - Error:" + e.getLocalizedMessage(), e);
			}
			// Locks are released even when the store has no row for the job.
			db.releaseResources(jobId);
		}
		return PurgeJobEnum.PURGED;
	}

	@Override
	public String submitJob(List<String> jclLines, String jobNumber) {
		// The cast picks the ParmsDict overload.
		return submitJob(jclLines, jobNumber, (EBP.ParmsDict) null);
	}

	/** Submits the deck with its &NAME values replaced from env; returns the new job's id. */
	@Override
	public String submitJob(List<String> jclLines, String jobNumber, EBP.ParmsDict env) {
		try {
			// The lines are joined so that prepareJobLines can replace the &NAME values over the
			// whole deck.
			String[] lines = APIUtils.prepareJobLines(null, env, String.join(System.lineSeparator(), jclLines));
			return String.valueOf(submit(Arrays.asList(lines), jobNumber, null).getJobId());
		} catch (Exception e) {
			throw new RuntimeException("Submit job - Error:" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Submits the deck, taken from JCL member jobName; with returnMode WAIT returns when the job has
	 * ended, with its final status.
	 */
	@Override
	public SubmitJobResult submitJob(List<String> jclLines, String jobNumber, String jobName, String returnMode) {
		JobInput ji = submit(jclLines, jobNumber, jobName);
		if ("WAIT".equalsIgnoreCase(returnMode)) {
			try {
				// Polls every 200 ms. A held job keeps this waiting until it is released. An
				// interrupt ends the wait, and the status at that moment is returned.
				while (ji.isReady() || ji.isHeld() || ji.isRunning() || ji.isSuspended()) {
					Thread.sleep(200);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		SubmitJobResult result = new SubmitJobResult();
		result.jobId = ji.getJobId();
		result.jobName = ji.getJobName();
		result.status = ji.getStatus().name();
		return result;
	}

	/**
	 * Saves the jobs and outputs of the queues into the store, as the queues do once it is on, and
	 * marks the jobs' ids used by uniqueKey in the store's id pool.
	 */
	@Override
	public void migrateMemoryToDBObjectStore(String uniqueKey) {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		// The setting is checked, not the instance.
		if (!EBPConfig.isDBObjectStoreEnabled()) {
			throw new IllegalStateException("The DB object store is off (dbobjectstore)");
		}
		EBP.saveQueues();
		for (JobInput ji : EBP.getJobInputList(ji -> true)) {
			// Every queued job's id is marked USED under uniqueKey, so the pool does not hand it
			// out again.
			db.updateJobUniqueId(ji.getJobId(), uniqueKey, false, "USED", (long) ji.getJobId());
		}
	}

	/** Deletes the store's step assigns that repeat one of the same output and dataset. */
	@Override
	public void cleanStepAssign() {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		if (db == null) {
			return;
		}
		try {
			Set<String> seen = new HashSet<>();
			// The first of each output id and dataset name pair is kept; add returns false for the
			// later ones, which are deleted. The store's order decides which one survives.
			db.deleteStepAssigns(db.restoreStepAssigns().stream()
					.filter(sa -> !seen.add(sa.jobOutputGeneratedID + " " + sa.stepDatasetName)).collect(Collectors.toList()));
		} catch (SQLException e) {
			throw new RuntimeException("Clean step assigns - Error:" + e.getLocalizedMessage(), e);
		}
	}

	/** Resubmits the job from step stepName, its deck taken from JCL member jclMemberName when given. */
	@Override
	public String restartJob(RestartJobDTO restartJobDto, String jclMemberName) throws Exception {
		JobInput ji = find(restartJobDto.jobId);
		if (ji == null) {
			throw new IllegalArgumentException("No job " + restartJobDto.jobId);
		}
		File jcl = jclMemberName == null ? null : APIUtils.searchFileWithExtensions(jclMemberName);
		// A member that is named but not found is an error, not a fallback to the job's own deck.
		if (jclMemberName != null && jcl == null) {
			throw new IllegalArgumentException("No JCL member " + jclMemberName + " in the JCL libraries");
		}
		String jclPath = jcl == null ? null : jcl.getAbsolutePath();
		// The member name becomes the new job's JCL_NAME property.
		return resubmitJob(ji, jclPath, restartJobDto.jobId, jclMemberName, restartJobDto.stepName);
	}

	/**
	 * Submits the deck of jclPath, or else the job's own deck, again; with restartSpec its JCL JOB
	 * card gets RESTART=restartSpec. Returns the new job's id.
	 */
	@Override
	public String resubmitJob(JobInput jobInput, String jclPath, Integer jobIdToRestartFrom, String jobName,
			String restartSpec) throws Exception {
		String deck = APIUtils.readFileContent(new File(jclPath != null ? jclPath : jobInput.getJobDatasetPath()));
		if (restartSpec != null) {
			// RESTART is set before the lines are prepared, so that preparation sees the changed
			// JOB card.
			deck = restartAt(deck, restartSpec);
		}
		List<String> lines = Arrays.asList(APIUtils.prepareJobLines(null, deck));
		// The old job's id only appears in the log line ("for job").
		JobInput ji = submit(lines, String.valueOf(jobIdToRestartFrom), jobName);
		if (jclPath != null) {
			// JCL_PATH is kept only when a member's deck was used.
			property(ji, JobConstants.JCL_PATH, jclPath);
		}
		return String.valueOf(ji.getJobId());
	}

	/** The process id of the running job's program, or -1 when none runs. */
	@Override
	public long getJobProcessID(int jobId) {
		JobInput ji = find(jobId);
		Process p = ji == null ? null : (Process) ji.recall(JobInput.Remembered.PROCESS);
		// A remembered process that has ended also gives -1.
		return p != null && p.isAlive() ? p.pid() : -1;
	}

	@Override
	public List<ResourceLockUIDTO> getAllResources() {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		// Locks are only in the store, so without it the list is empty.
		return db == null ? new ArrayList<>() : transform(db.getAllResources());
	}

	@Override
	public List<ResourceLockUIDTO> getAllResourcesByJobId(int jobId) {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		return db == null ? new ArrayList<>() : transform(db.getAllResourcesByJob(jobId));
	}

	@Override
	public void releaseResource(int jobId, String resourceName) {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		if (db != null) {
			db.releaseResources(jobId, resourceName);
		}
	}

	@Override
	public void releaseAllJobResource(int jobId) {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		if (db != null) {
			db.releaseResources(jobId);
		}
	}

	/**
	 * Queues the deck as a new job: JCS or JCL by its JOB card, class from CLASS= (else A), kept in
	 * the store with the JCL member name jclName when given.
	 */
	private JobInput submit(List<String> jclLines, String jobNumber, String jclName) {
		String deck = String.join(System.lineSeparator(), jclLines);
		JobInput ji = new JobInput(new ByteArrayInputStream(deck.getBytes(EBPConfig.getDefaultJobCharset())),
				JCS_JOB.matcher(deck).find() ? "JCS" : "JCL", EBPConfig.getDefaultJobCharset());
		Matcher jobClass = JOB_CLASS.matcher(deck);
		// The first JOB card with CLASS= on the same line decides, since "." stops at a line end.
		// For "//PAY JOB (1),CLASS=B" the class is B; a CLASS on a continuation line is not seen,
		// so the class is A.
		ji.setJobClass(jobClass.find() ? jobClass.group(1) : "A");
		ji.save();
		EBP.addToInputQueue(ji);
		// property looks up the job's store row by id, so it runs only after the job is saved and
		// queued.
		if (jclName != null) {
			property(ji, JobConstants.JCL_NAME, jclName);
		}
		EBP.log(false, "HCI001I", "Job " + ji.getJobName() + " submitted as " + ji.getJobId()
				+ (jobNumber != null ? " for job " + jobNumber : ""));
		return ji;
	}

	/** The deck with RESTART=step as the last operand of its JCL JOB card. */
	static String restartAt(String deck, String step) {
		// Only the first JOB card is changed.
		Matcher m = JCL_JOB_CARD.matcher(deck);
		if (!m.find()) {
			throw new IllegalArgumentException("No JCL JOB card to restart at " + step);
		}
		// Any earlier RESTART and its leading comma go. For "(1),CLASS=A,RESTART=S1" with step S2
		// the result is "(1),CLASS=A,RESTART=S2".
		String operands = m.group(2).replaceAll(",?RESTART=[^,]*", "");
		String restart = "RESTART=" + step;
		if (operands.isEmpty()) {
			operands = restart;
		} else {
			// A trailing comma continues the card on the next line, so RESTART goes before it.
			// "(1),CLASS=A," becomes "(1),CLASS=A,RESTART=S2,".
			operands = operands.endsWith(",") ? operands + restart + "," : operands + "," + restart;
		}
		// The blanks between JOB and the operands become one. The rest of the line, such as a
		// comment, stays after the operands.
		return deck.substring(0, m.start()) + m.group(1) + " " + operands + m.group(3) + deck.substring(m.end());
	}

	/** HOLD a ready job, RELEASE (START) a held one, CANCEL one not ended (its program stopped): done or not. */
	private static boolean change(JobInput ji, String action) {
		switch (action.toUpperCase()) {
		case "HOLD":
			return setStatus(ji, ji.isReady(), JobInput.Status.HELD);
		case "RELEASE":
		case "START":
			return setStatus(ji, ji.isHeld(), JobInput.Status.READY);
		case "CANCEL":
			// An ended, canceled or removed job cannot be canceled again.
			if (ji.isTerminated() || ji.hasAborted() || ji.isCanceled() || ji.isRemoved()) {
				return false;
			}
			Process p = (Process) ji.recall(JobInput.Remembered.PROCESS);
			if (p != null) {
				// The program is stopped before the job is marked canceled.
				p.destroy();
			}
			ji.setCanceled();
			return true;
		default:
			throw new IllegalArgumentException("Unknown job action " + action);
		}
	}

	private static boolean setStatus(JobInput ji, boolean allowed, JobInput.Status status) {
		// The status is saved only when the change is allowed; otherwise the job is untouched.
		if (allowed) {
			ji.setStatus(status);
			ji.save();
		}
		return allowed;
	}

	private PurgeJobEnum purge(List<JobInput> jobs) {
		if (jobs.isEmpty()) {
			return PurgeJobEnum.NOT_FOUND;
		}
		// Jobs are purged one by one. A running one makes the result RUNNING, but the others are
		// still purged.
		PurgeJobEnum result = PurgeJobEnum.PURGED;
		for (JobInput ji : jobs) {
			if (purgeJob(ji.getJobId()) == PurgeJobEnum.RUNNING) {
				result = PurgeJobEnum.RUNNING;
			}
		}
		return result;
	}

	private static JobInput find(int jobId) {
		// Only the queued jobs are searched; null when none has the id.
		return EBP.getJobInputList(ji -> ji.getJobId() == jobId).stream().findFirst().orElse(null);
	}

	private static List<JobOutput> outputs(int jobId) {
		try {
			return EBP.getJobOutputList(jo -> jo.getJobId() == jobId);
		} catch (SQLException e) {
			throw new RuntimeException("Job outputs - Error:" + e.getLocalizedMessage(), e);
		}
	}

	/** The return code of the job's output, or null while it has none. */
	private static Integer returnCode(int jobId) {
		// Only the first output counts.
		return outputs(jobId).stream().findFirst().map(JobOutput::getReturnCode).orElse(null);
	}

	/** The dataset of DD ddName (in step stepName when given) of the job's outputs, or null. */
	private static JobOutput.StepAssign stepAssign(int jobId, String stepName, String ddName) {
		for (JobOutput jo : outputs(jobId)) {
			for (JobOutput.StepAssign sa : jo.getStepAssigns()) {
				// Names compare case-sensitively; outputs and steps are searched in order and the
				// first match wins.
				if (sa.getDDName().equals(ddName) && (stepName == null || sa.getStepName().equals(stepName))) {
					return sa;
				}
			}
		}
		return null;
	}

	/** Keeps a property of the job with the job's row in the store. */
	private static void property(JobInput ji, String name, String value) {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		if (db != null) {
			for (JobInputDTO row : db.filterJobInputByJobIdList(List.of(ji.getJobId()))) {
				db.insertJobProperties(List.of(new JobPropertyDTO(0, row.persistID, name, value)));
			}
		}
	}

	private static JobInputDTO toDTO(JobInput ji) {
		return new JobInputDTO(ji.getJobId(), ji.getJobName(), ji.getJobClass(), ji.getJobType(), ji.getJobMsgClass(),
				null, ji.getJobDatasetPath(), ji.getStatus().name(), ji.isSpoolFile(), null, null, ji.getOwnerUser(),
				null, ji.getSubmitTimestamp(), null, ji.getCompletedTimestamp(), null, null,
				ji.getJobDatasetPath() == null ? null : new File(ji.getJobDatasetPath()).getName(), 0,
				EBPConfig.getNodeID());
	}

	private static <T extends JobInList> T fill(T job, JobInputDTO d) {
		job.id = d.jobQId;
		job.name = d.jobQName;
		job.jobClass = d.jobQClass;
		job.status = d.status;
		job.user = d.jobOwnerUser;
		job.priority = d.jobPriority;
		job.added = d.jobQSubmitTimestamp;
		job.started = d.jobQInitiatedTimestamp;
		job.finished = d.jobQCompletedTimestamp;
		job.nodeId = d.nodeID;
		return job;
	}

	/**
	 * The queued jobs that meet the filter's conditions as the store's query does: name, user and
	 * message contain the value, dates are on or after it; ordered by the sort key (else newest
	 * first), one page when paged. The status code is the return code of the job's output.
	 */
	private static List<JobInputDTO> filterMemory(JobListFilter f, boolean paged) {
		// Classes are split on commas without trimming, so "A, B" matches "A" and " B".
		List<String> classes = f.propertyClass == null || f.propertyClass.isEmpty() ? null
				: Arrays.asList(f.propertyClass.split(","));
		List<JobInputDTO> jobs = EBP.getJobInputList(ji -> true).stream().map(JobServiceImpl::toDTO)
				.filter(d -> (f.id == null || f.id == d.jobQId) && contains(d.jobQName, f.name)
						&& (classes == null || classes.contains(d.jobQClass)) && equal(d.jobQType, f.initiator)
						&& equal(d.jobDisposition, f.disposition) && contains(d.jobOwnerUser, f.user)
						&& equal(d.status, f.status) && contains(d.jobQLastMessage, f.statusMessage)
						&& (!f.hasAdded() || onOrAfter(d.jobQSubmitTimestamp, f.getAddedAsDate()))
						&& (!f.hasStarted() || onOrAfter(d.jobQInitiatedTimestamp, f.getStartedAsDate()))
						&& (!f.hasFinished() || onOrAfter(d.jobQCompletedTimestamp, f.getFinishedAsDate()))
						&& (f.priority == null || f.priority == d.jobPriority) && equal(d.nodeID, f.nodeID)
						&& (f.statuscode == null || f.statuscode.equals(returnCode(d.jobQId))))
				.collect(Collectors.toList());
		Comparator<JobInputDTO> order;
		if (f.sortBy != null && f.sortDirection != null) {
			Function<JobInputDTO, Comparable<?>> key = SORT_KEYS.get(SqlAllowlist.column(f.sortBy, SORT_KEYS.keySet()));
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Comparator<JobInputDTO> byKey = Comparator.comparing(d -> (Comparable) key.apply(d),
					Comparator.nullsFirst(Comparator.naturalOrder()));
			order = "DESC".equals(SqlAllowlist.direction(f.sortDirection)) ? byKey.reversed() : byKey;
		} else {
			// Without both sortBy and sortDirection, newest submission first.
			order = Comparator.comparing((JobInputDTO d) -> d.jobQSubmitTimestamp).reversed();
		}
		jobs.sort(order);
		if (paged && f.start != null && f.size != null) {
			// Both ends are clamped. With 50 jobs, start 40 and size 20 give jobs 40 to 49; a
			// start of 60 gives an empty page.
			jobs = jobs.subList(Math.min(f.start, jobs.size()), Math.min(f.start + f.size, jobs.size()));
		}
		return jobs;
	}

	private static boolean contains(String value, String part) {
		// A null filter value matches everything; otherwise it is a case-sensitive substring match
		// and a null value fails.
		return part == null || (value != null && value.contains(part));
	}

	private static boolean equal(String value, String wanted) {
		return wanted == null || wanted.equals(value);
	}

	private static boolean onOrAfter(Date value, Date from) {
		// A job with no date fails a date filter; the same instant counts as after.
		return value != null && !value.before(from);
	}

	private static List<ResourceLockUIDTO> transform(List<ResourceLockDTO> locks) {
		List<ResourceLockUIDTO> list = new ArrayList<>();
		for (ResourceLockDTO lock : locks) {
			ResourceLockUIDTO dto = new ResourceLockUIDTO();
			dto.resourceName = lock.resourceDSN;
			dto.jobId = lock.resourceJobID;
			dto.nodeId = lock.nodeID;
			dto.intent = lock.resourceIntent;
			dto.useCount = lock.resourceUseCount;
			list.add(dto);
		}
		return list;
	}
}
