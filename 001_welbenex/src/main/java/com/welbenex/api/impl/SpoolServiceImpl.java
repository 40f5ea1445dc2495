/*
 * Turns an uploaded byte stream into a spool file. It creates a placeholder job input, copies the
 * stream into the output spool directory and attaches the file to a new job output through an LST
 * queue card. The card's destination and parameters then go to the extension program dispatcher,
 * whose return value is what createSpoolFile returns. findSpoolFilePath takes the newest job
 * output that has a matching explicit queue card and returns the path from its last matching step
 * assign.
 */
package com.welbenex.api.impl;

import com.welbenex.api.services.SpoolService;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.JobOutput;
import com.welbenex.jcl.QueueCard;
import com.welbenex.pgm.ExtensionProgramDispatcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class SpoolServiceImpl implements SpoolService {

	public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

	@Override
	public int createSpoolFile(final InputStream is, final String user, String destination,
			final String lstclass, final String lstfno, final String lstdisp, final String lstjobName)
					throws IllegalArgumentException {

		// The placeholder job is saved before anything else so that it has the job id used to name
		// the spool file.
		JobInput ji = new JobInput(getDummyJobString(lstjobName), "JCS", EBPConfig.getDefaultJobCharset());
		ji.setStatus(JobInput.Status.TERMINATED);
		ji.setOwnerUser(user);
		ji.setIsSpoolFile(true);
		ji.save();

		EBP.addToInputQueue(ji);
		// For example, job id 42 and job name PAYROLL give OUT42.PAYROLL.CICS.txt in the output
		// spool directory.
		String name = "OUT" + ji.getJobId() + "." + ji.getJobName() + ".CICS.txt";
		String dsnpath = JobOutput.getOutputSpoolDir() + File.separator + name;
		File outputFile = new File(dsnpath);

		try {
			copyInputStreamToFile(is, outputFile);
		} catch (Exception e) {
			// On copy failure the partial file is removed and the placeholder job purged, which
			// releases its id, and the caller sees only an IllegalArgumentException.
			outputFile.delete();
			new JobServiceImpl().purgeJob(ji.getJobId());
			throw new IllegalArgumentException("Issue with parsing the input stream from the job");
		} finally {
			// The stream is closed here on both success and failure; on success
			// copyInputStreamToFile has already closed it, and errors from this second close are
			// ignored.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// Do nothing;
				}
			}
		}

		JobOutput jo = new JobOutput(ji.getJobId(), ji.getJobName(), "A");
		jo.setIsSpoolFile(true);

		JobOutput.StepAssign sa = jo.createCicsSpoolStepAssign("CICS", name, outputFile.getAbsolutePath());
		QueueCard lst = new QueueCard(QueueCard.QueueType.LST);
		if (destination != null) {
			// Commas and parentheses are removed, so "(PRT1,X)" becomes "PRT1X"; a null
			// destination leaves the card's destination unset.
			destination = destination.replace(",", "").replace("(", "").replace(")", "");
			lst.setDestination(destination);
		}

		lst.setJnm(lstjobName);
		lst.setDisposition(lstdisp);
		lst.setMsgClass(lstclass);

		sa.addQueueCard(lst);
		jo.addStepAssign(sa);
		jo.save();

		// The job is marked finished only after the output and its step assign are saved, and only
		// then are both added to the queues.
		ji.setFinished();

		EBP.addJobToQueues(ji, jo);

		return handleDestByDispatcher(ji, lst, outputFile);

	}

	private int handleDestByDispatcher(JobInput ji, QueueCard lst, File outputFile) {
		ExtensionProgramDispatcher dispatcher = new ExtensionProgramDispatcher();
		// The dispatcher gets the card's destination library file, the single spool file, the
		// card's parameter map, the home directory and the job id as text.
		return dispatcher.handleDest(lst.getDestLibraryFile(), Arrays.asList(outputFile),
				lst.createParameterMap(), EBP.getHome(), String.valueOf(ji.getJobId()), false);
	}

	private static void copyInputStreamToFile(InputStream inputStream, File file) throws IOException {

		// append = false
		try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
			// Copies in 8 KiB chunks; because append is false, an existing file of the same name
			// is truncated first.
			byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
			int read;
			while ((read = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
			}
			inputStream.close();
		}

	}

	private InputStream getDummyJobString(String jobName) {
		StringBuffer sb = new StringBuffer();
		// The JNM= keyword is added only for a non-null job name; a null name leaves "* $$ JOB "
		// with a trailing space.
		sb.append("* $$ JOB ").append(Optional.ofNullable(jobName).map(s -> "JNM=" + s).orElse(""));
		sb.append(System.lineSeparator());
		sb.append("// JOB ");
		sb.append(System.lineSeparator());
		sb.append("// EXEC IEFBR14");
		sb.append(System.lineSeparator());
		sb.append("/&");
		sb.append(System.lineSeparator());
		sb.append("* $$ EOJ");
		// The stub is encoded in the same default job charset that the JobInput constructor is
		// given.
		return new ByteArrayInputStream(sb.toString().getBytes(EBPConfig.getDefaultJobCharset()));
	}

	@Override
	public String findSpoolFilePath(String jobname, QueueCard.QueueType type, String msgClass)
			throws IllegalArgumentException, SQLException {
		// Missing input returns an empty string instead of throwing.
		if (jobname == null || jobname.isEmpty() || msgClass == null || msgClass.isEmpty() || type == null) {
			return "";
		}

		// Sorts newest first by output-queue creation time, so findFirst picks the latest matching
		// output.
		Comparator<JobOutput> jobOutputCreated = Comparator.comparing(JobOutput::getOutQCreateTimestamp).reversed();
		// A card matches on queue type and on class and job name ignoring case; inherited and
		// default cards are left out, so only explicit cards count.
		Predicate<QueueCard> queCardFilter = qc -> qc.getQueueType() == type && qc.getMsgClass() != null
				&& qc.getMsgClass().equalsIgnoreCase(msgClass) && qc.getJnm() != null
				&& qc.getJnm().equalsIgnoreCase(jobname) && !qc.isInheritedCard() && !qc.isDefaultCard();

		Predicate<JobOutput> jobOutputFilter = jo -> jo.hasQueueSpoolFiles(queCardFilter, false);

		JobOutput filteredJob = EBP.getJobOutputList(jobOutputFilter).stream().sorted(jobOutputCreated).findFirst()
				.orElse(null);

		if (filteredJob == null)
			return "";

		List<JobOutput.StepAssign> saList = filteredJob.getStepAssignsOutPutSpoolFiles(queCardFilter, false);

		if (saList.isEmpty())
			return "";

		// The last matching step assign holds the spool file
		return saList.get(saList.size() - 1).getAbsolutePath();
	}

}
