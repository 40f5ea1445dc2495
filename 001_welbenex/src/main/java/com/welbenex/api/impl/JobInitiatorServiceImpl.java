package com.welbenex.api.impl;

import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.dto.Initiator;
import com.welbenex.api.services.JobInitiatorService;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.ebp.JobInput;
import com.welbenex.ebp.JobOutput;
import com.welbenex.jcl.CobolJavaJobInterpreter;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.JobInitiatorDTO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Starts and stops the initiators of this node. An initiator is a thread that takes the ready jobs
 * of its class from EBP's input queue, one at a time, and runs each through
 * CobolJavaJobInterpreter in the EBP home, its output kept through JobOutput. Its state is PENDING
 * while it waits for a job, RUNNING while it runs one and STOPPED once stopped; a stop lets the
 * running job end. With the job persistence store on (DB object store or plex) each initiator is
 * kept in the initiator table and the list comes from there; in plex mode each start and stop is
 * also a config action for the other members.
 */
public class JobInitiatorServiceImpl implements JobInitiatorService {

	/**
	 * The values of dto.state, which are stored in the initiator table too.
	 */
	static final String PENDING = "PENDING";
	static final String RUNNING = "RUNNING";
	static final String STOPPED = "STOPPED";

	// how long an initiator waits before it looks at the input queue again
	private static final long POLL_MILLIS = 200;

	// The initiators started on this node, by initiator id, shared by every instance of the
	// service. Its lock also makes taking a job from the queue one initiator's act at a time.
	private static final TreeMap<Integer, InitiatorThread> initiators = new TreeMap<>();

	@Override
	public List<Initiator> getAllInitiators() {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		List<JobInitiatorDTO> dtos = new ArrayList<>();
		if (db != null) {
			// With a store, the list is the table's rows rather than this node's map.
			try {
				dtos = db.getAllInitiators();
			} catch (SQLException e) {
				throw new RuntimeException("List initiators - Error:" + e.getLocalizedMessage(), e);
			}
		} else {
			// Stopped initiators are listed too: nothing here removes them from the map.
			synchronized (initiators) {
				for (InitiatorThread t : initiators.values()) {
					dtos.add(t.dto);
				}
			}
		}
		return dtos.stream().map(JobInitiatorServiceImpl::transform).collect(Collectors.toList());
	}

	/**
	 * type START starts the stopped initiator id again, with its class, type and owner; STOP stops
	 * it. False when there is no such initiator here, or it is started (START) or stopping (STOP)
	 * already, or the type is neither.
	 */
	@Override
	public boolean startAndStopInitiator(int id, String type) {
		synchronized (initiators) {
			InitiatorThread t = initiators.get(id);
			if (t == null) {
				return false;
			}
			if ("STOP".equalsIgnoreCase(type) && !t.stopping) {
				stop(t);
				return true;
			}
			// START needs the old thread to have ended, since a Thread can't start twice; an
			// initiator still finishing its job refuses it. The new thread takes over the same
			// dto, so the id and the table row stay.
			if ("START".equalsIgnoreCase(type) && t.stopping && !t.isAlive()) {
				start(new InitiatorThread(t.initiatorName, t.type, t.owner, t.dto));
				return true;
			}
			return false;
		}
	}

	/** Starts instanceCount initiators of that name on the class, each with the next free id. */
	@Override
	public void startInitiator(String initiatorName, String className, int instanceCount, String initiatorType,
			String startedByUser) {
		for (int i = 0; i < instanceCount; i++) {
			synchronized (initiators) {
				// Ids follow the highest in the map. Stopped initiators stay in the map, so their
				// ids are not reused. The lock is taken per initiator, so other calls can come in
				// between two starts.
				int id = initiators.isEmpty() ? 1 : initiators.lastKey() + 1;
				// generatedID 0, so the first store inserts a row.
				JobInitiatorDTO dto = new JobInitiatorDTO(id, className, null, null, null, null, 0);
				dto.nodeID = EBPConfig.getNodeID();
				start(new InitiatorThread(initiatorName, initiatorType, startedByUser, dto));
			}
		}
	}

	/** Stops up to instanceCount of the started initiators of that name, lowest id first. */
	@Override
	public void stopInitiator(String initiatorName, int instanceCount, String stoppedByUser) {
		synchronized (initiators) {
			// TreeMap values come in id order, so the lowest ids go first; initiators already
			// stopping are not counted.
			initiators.values().stream().filter(t -> initiatorName.equals(t.initiatorName) && !t.stopping)
					.limit(instanceCount).forEach(t -> {
						stop(t);
						EBP.log(true, "HCI001I", "Initiator " + t.dto.initiatorId + " stopped by " + stoppedByUser);
					});
		}
	}

	/** The first initiator of that type started by owner that is waiting for a job, or null. */
	@Override
	public JobInitiatorDTO getPendingInitiator(String type, String owner) {
		synchronized (initiators) {
			for (InitiatorThread t : initiators.values()) {
				// This is the thread's own dto, which keeps changing as the thread runs.
				if (PENDING.equals(t.dto.state) && Objects.equals(type, t.type) && Objects.equals(owner, t.owner)) {
					return t.dto;
				}
			}
		}
		return null;
	}

	private static void start(InitiatorThread t) {
		// The state, map entry and row are set before the thread starts, so its first setState
		// updates a row that exists. Every caller holds the initiators lock.
		t.dto.initStartAt = new Date();
		t.dto.initStopAt = null;
		t.dto.state = PENDING;
		initiators.put(t.dto.initiatorId, t);
		store(t.dto);
		if (EBPConfig.isEBPPlexEnabled()) {
			JobPersistenceDB.getInstance().insertEBPPlexConfigAction(
					EBPPlexConfigActionDTO.getCreateInitiatorActionDTO(t.dto.initiatorClassName, t.dto.nodeID));
		}
		EBP.log(true, "HCI001I", "Initiator " + t.dto.initiatorId + " of class " + t.dto.initiatorClassName
				+ " started by " + t.owner);
		t.start();
	}

	private static void stop(InitiatorThread t) {
		// Stop only sets the flag and wakes a waiting thread. A running job is not interrupted;
		// the thread turns STOPPED once the job ends.
		t.pleaseStop();
		if (EBPConfig.isEBPPlexEnabled()) {
			JobPersistenceDB.getInstance().insertEBPPlexConfigAction(
					EBPPlexConfigActionDTO.getStopInitiatorActionDTO(String.valueOf(t.dto.initiatorId), t.dto.nodeID));
		}
	}

	/** Inserts the initiator into the initiator table, or updates its row, when the store is on. */
	private static void store(JobInitiatorDTO dto) {
		JobPersistenceDB db = JobPersistenceDB.getInstance();
		if (db == null) {
			return;
		}
		try {
			// generatedID 0 means there is no row yet; the id the insert returns is kept, so later
			// stores update that row.
			if (dto.generatedID == 0) {
				dto.generatedID = db.insertJobInitiator(dto);
			} else {
				db.updateJobInitiator(dto);
			}
		} catch (SQLException e) {
			throw new RuntimeException("Save initiator - Error:" + e.getLocalizedMessage(), e);
		}
	}

	private static Initiator transform(JobInitiatorDTO dto) {
		Initiator initiator = new Initiator();
		initiator.setInitiatorId(dto.initiatorId);
		initiator.setClassName(dto.initiatorClassName);
		initiator.setState(dto.state);
		initiator.setCurrentJobId(dto.currentJobId);
		initiator.setNodeId(dto.nodeID);
		return initiator;
	}

	/** One initiator: takes the ready jobs of its class and runs them until it is asked to stop. */
	static class InitiatorThread extends Thread {

		final String initiatorName;
		final String type;
		final String owner;
		final JobInitiatorDTO dto;
		volatile boolean stopping;

		InitiatorThread(String initiatorName, String type, String owner, JobInitiatorDTO dto) {
			super("Initiator " + dto.initiatorId);
			// A daemon thread does not keep the JVM alive.
			setDaemon(true);
			this.initiatorName = initiatorName;
			this.type = type;
			this.owner = owner;
			this.dto = dto;
		}

		synchronized void pleaseStop() {
			stopping = true;
			notifyAll();
		}

		@Override
		public void run() {
			try {
				while (!stopping) {
					JobInput ji = takeReadyJob();
					if (ji != null) {
						runJob(ji);
					} else {
						// The flag is checked again under the monitor that pleaseStop also holds,
						// so a stop between the loop test and the wait is not missed. Otherwise
						// the thread waits at most POLL_MILLIS.
						synchronized (this) {
							if (!stopping) {
								wait(POLL_MILLIS);
							}
						}
					}
				}
			} catch (InterruptedException e) {
				// An interrupt ends the loop just as a stop does; either way the state becomes
				// STOPPED.
				EBP.log(true, "HCI001I", "Initiator " + dto.initiatorId + " interrupted");
			}
			setState(STOPPED, null);
		}

		private JobInput takeReadyJob() {
			// The shared lock means two initiators never take the same job: it is marked RUNNING
			// and saved before the lock is released.
			synchronized (initiators) {
				// Only the first matching ready job is taken on each pass.
				for (JobInput ji : EBP.getJobInputList(j -> j.isReady() && dto.initiatorClassName.equals(j.getJobClass()))) {
					ji.setStatus(JobInput.Status.RUNNING);
					ji.save();
					return ji;
				}
				return null;
			}
		}

		private void runJob(JobInput ji) {
			JobOutput jo = new JobOutput(ji.getJobId(), ji.getJobName(), ji.getJobMsgClass());
			EBP.addJobToQueues(ji, jo);
			// The job is queued before the state turns RUNNING. The return code and output are
			// saved before the input is finished, and PENDING comes last.
			setState(RUNNING, ji.getJobId());
			int rc = new CobolJavaJobInterpreter(EBP.getHome(), ji, jo).execute();
			EBP.log(true, "HCI257I", ji.getJobName(), rc);
			jo.setReturnCode(rc);
			jo.save();
			ji.setFinished();
			setState(PENDING, null);
		}

		private void setState(String state, Integer jobId) {
			// Taken under the lock that readers of the dto hold, so a list or lookup never sees a
			// half-set state.
			synchronized (initiators) {
				dto.state = state;
				dto.currentJobId = jobId;
				if (STOPPED.equals(state)) {
					dto.initStopAt = new Date();
				}
				store(dto);
			}
		}
	}
}
