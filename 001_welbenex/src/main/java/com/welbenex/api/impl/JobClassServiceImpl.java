package com.welbenex.api.impl;

import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.dto.JobClassDTO;
import com.welbenex.api.services.JobClassService;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.ebp.JobClass;
import com.welbenex.ebp.XMLDoc;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists, defines and gets job classes. The classes are JobClass objects, kept where JobClass.save
 * keeps them: the job class table when the DB object store is on, else the XML object store (the
 * files jobclass.NAME.xml in the folder of the setting "objectstore", else the EBP home). A class
 * belongs to a node: the owner of a define or get is that node's id.
 */
public class JobClassServiceImpl implements JobClassService {

	@Override
	public List<JobClassDTO> getJobClasses() {
		return storedClasses().stream().map(JobClassServiceImpl::transform).collect(Collectors.toList());
	}

	/**
	 * Defines the class on node owner, or redefines it when the node has it already. JobClass has
	 * no priority, job counts or comment: the description becomes the class type, the time limit its
	 * maximum wall time; a new class has every other limit 0. In plex mode the other members are told
	 * by a CREATE_CLASS config action.
	 */
	@Override
	public void defineClass(String className, String description, String owner, Integer priority,
			Integer maxJobs, Integer maxRunning, Integer maxHeld, Integer timeLimit, String comment) {
		// The class is looked up by exact name and node. A redefinition starts from the stored
		// class, so its other limits stay.
		JobClassPersistenceDTO stored = getJobClass(className, owner);
		JobClass jc = stored == null ? new JobClass(className, description) : new JobClass(stored);
		jc.setJobType(description);
		// priority, maxJobs, maxRunning, maxHeld and comment are not used.
		jc.setMaxWallTime(timeLimit);
		// owner is the id of the node that holds the class.
		jc.nodeID = owner;
		jc.save();
		// Sent after the save, so the other members are told about a class that is stored already.
		if (EBPConfig.isEBPPlexEnabled()) {
			JobPersistenceDB.getInstance()
					.insertEBPPlexConfigAction(EBPPlexConfigActionDTO.getCreateClassActionDTO(className, owner));
		}
		EBP.log(true, "HCI001I", "Job class " + className + " defined on node " + owner);
	}

	/** The class of that name on node owner, or null. */
	@Override
	public JobClassPersistenceDTO getJobClass(String className, String owner) {
		for (JobClassPersistenceDTO dto : storedClasses()) {
			// Names and node ids match case-sensitively. Each call lists every stored class, so it
			// costs one full listing.
			if (dto.jobClass.equals(className) && dto.nodeID.equals(owner)) {
				return dto;
			}
		}
		return null;
	}

	/**
	 * The stored classes, in name order: the rows of the job class table with their ids, or the
	 * classes of the XML files not marked removed.
	 */
	private List<JobClassPersistenceDTO> storedClasses() {
		List<JobClassPersistenceDTO> classes = new ArrayList<>();
		if (EBPConfig.isDBObjectStoreEnabled()) {
			try {
				classes.addAll(JobPersistenceDB.getInstance().getAllClasses());
			} catch (SQLException e) {
				throw new RuntimeException("List JobClass - Error:" + e.getLocalizedMessage(), e);
			}
		} else {
			String dir = EBPConfig.getPropertyString("objectstore");
			// A missing folder makes listFiles return null, which gives an empty list.
			File[] files = new File(dir != null ? dir : EBP.getHome())
					.listFiles((d, name) -> name.startsWith("jobclass.") && name.endsWith(".xml"));
			for (File file : files == null ? new File[0] : files) {
				try {
					// Files.readString reads UTF-8. The first unreadable file fails the whole
					// list.
					JobClass jc = new JobClass(new XMLDoc(Files.readString(file.toPath())));
					// A class marked removed keeps its file but is left out.
					if (!jc.isRemoved()) {
						classes.add(jc.toDTO());
					}
				} catch (IOException e) {
					throw new UncheckedIOException("List JobClass - Error:" + e.getLocalizedMessage(), e);
				}
			}
		}
		// The sort is stable: classes of one name on several nodes keep the order the store gave.
		classes.sort(Comparator.comparing(dto -> dto.jobClass));
		return classes;
	}

	private static JobClassDTO transform(JobClassPersistenceDTO dto) {
		JobClassDTO jobClassDTO = new JobClassDTO();
		jobClassDTO.setClassname(dto.jobClass);
		jobClassDTO.setClasstype(dto.jobType);
		jobClassDTO.setNodeID(dto.nodeID);
		jobClassDTO.setMaxcputime(dto.jobMaxCPUTime);
		jobClassDTO.setMaxmemorysize(dto.jobMaxMemorySize);
		jobClassDTO.setMaxnetworksize(dto.jobMaxNetworkSize);
		jobClassDTO.setMaxfilesize(dto.jobMaxFileSize);
		jobClassDTO.setMaxwalltime(dto.jobMaxWallTime);
		jobClassDTO.setPartitionName(dto.partitionname);
		return jobClassDTO;
	}
}
