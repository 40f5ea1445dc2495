/*
 * Lists nodes, deletes the stored records of a node that is not active, and queues shutdown or
 * node-id change requests. When plex mode is on, the node list comes from the persistence store;
 * otherwise one entry for the local node is made up on the spot. Shutdown and id-change requests
 * are not carried out here but are stored as plex actions, each after a check for an existing
 * pending action of the same kind. Both list paths go through the private transform pair, which
 * turns dates into text.
 */
package com.welbenex.api.impl;

import com.welbenex.api.dto.EBPPlexActionDTO;
import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.dto.NodeDTO;
import com.welbenex.api.services.NodeService;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.ebp.InitiatorNodeHealth;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.EBPNodeDTO;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;
import com.welbenex.persistence.dto.JobInitiatorDTO;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class NodeServiceImpl implements NodeService {

	@Override
	public List<NodeDTO> getNodes() throws IOException {
		if (EBPConfig.isEBPPlexEnabled()) {
			JobPersistenceDB instance = JobPersistenceDB.getInstance();
			List<EBPNodeDTO> ebpNodes = instance.getNodes();

			return transform(ebpNodes);
		} else {
			// Without plex mode the local node is reported as ACTIVE with an empty version, and
			// both date fields are set to the current time.
			EBPNodeDTO dto = new EBPNodeDTO(EBPConfig.getNodeID(), "", new Date(), "ACTIVE", new Date());

			return transform(Arrays.asList(dto));
		}

	}

	@Override
	public void deleteNodeRequest(String nodeId) {
		JobPersistenceDB instance = JobPersistenceDB.getInstance();
		// If getInstance returns null, the request does nothing and reports nothing.
		if (instance != null) {
			EBPNodeDTO node = instance.getNodeByNodeId(nodeId);
			// An unknown id gets the same "is active" log as an active node, so deletion runs only
			// for a known node whose status is not ACTIVE (compared ignoring case).
			if (node == null || node.status.equalsIgnoreCase("ACTIVE")) {
				EBP.log(true, "HCI001I", "Node " + nodeId + " is active");
			} else {
				// Dependent rows are removed before the node row: job classes one by one, then
				// initiators in a single batch by generated id, then the plex config actions whose
				// node id matches.
				List<JobClassPersistenceDTO> listOfClasses = instance.getClassesByNodeId(nodeId);
				for (JobClassPersistenceDTO dtoClass : listOfClasses) {
					instance.deleteJobClass(dtoClass.generatedID);
				}
				List<JobInitiatorDTO> initiatorList = instance.getInitiatorsByNodeId(nodeId);
				List<Long> initiatorIds = initiatorList.stream().map(dto -> dto.generatedID)
						.collect(Collectors.toList());
				instance.deleteJobInitsBatch(initiatorIds);

				List<EBPPlexConfigActionDTO> configActions = instance.getAllEBPPlexConfigActions();
				for (EBPPlexConfigActionDTO dto : configActions) {
					if (dto.nodeId.equalsIgnoreCase(nodeId))
						instance.deleteEBPPlexConfigAction(dto.id);
				}

				instance.deleteNodeByNodeId(nodeId);
				EBP.log(true, "HCI001I", "Node " + nodeId + " deleted");
			}
		}
	}

	@Override
	public void shutdownRequest(String nodeId) {
		JobPersistenceDB instance = JobPersistenceDB.getInstance();
		// A repeated shutdown request for a node that already has a pending SHUTDOWN_NODE action
		// adds nothing.
		if (instance != null && !instance.doesEBPPlexActionExist(nodeId, EBPPlexActionDTO.Action.SHUTDOWN_NODE.toString())) {
			EBPPlexActionDTO actionDTO = new EBPPlexActionDTO(null, EBPPlexActionDTO.Action.SHUTDOWN_NODE, nodeId);
			instance.insertEbpPlexAction(actionDTO);
		}
	}



	@Override
	public void shutdown() {
		// Unlike shutdownRequest, this stops the local node at once through the health monitor
		// instead of queuing an action.
		InitiatorNodeHealth nodeHealth = InitiatorNodeHealth.getInitiatorNodeHealth();
		nodeHealth.stopNode();
	}

	@Override
	public void changeNodeId(String oldNodeId, String newNodeId) throws Exception {
		JobPersistenceDB instance = JobPersistenceDB.getInstance();
		if(instance != null) {
			// A target id that is already in use is checked first, then a pending CHANGE_NODEID
			// for the old id; either case throws before anything is inserted.
			if (instance.getNodeByNodeId(newNodeId) != null) {
				throw new Exception("There is a node with this node id: " + newNodeId + ", please choose a new id.");
			} else if(instance.doesEBPPlexActionExist(oldNodeId, EBPPlexActionDTO.Action.CHANGE_NODEID.toString())){
				throw new Exception("There is already a change node id request for this node.");
			}

			EBPPlexActionDTO actionDTO = new EBPPlexActionDTO(null, EBPPlexActionDTO.Action.CHANGE_NODEID, oldNodeId, newNodeId);
			instance.insertEbpPlexAction(actionDTO);
		}
	}

	private List<NodeDTO> transform(List<EBPNodeDTO> ebpNodeDTOs) {
		List<NodeDTO> nodeDTOs = new ArrayList<>();
		// Empty input gives an empty list, and a null element becomes a null entry.
		if(!ebpNodeDTOs.isEmpty()) {
			for (EBPNodeDTO ebpNode : ebpNodeDTOs) {
				nodeDTOs.add(transform(ebpNode));
			}
		}
		return nodeDTOs;
	}
	private NodeDTO transform(EBPNodeDTO ebpNode) {
		if (ebpNode == null)
			return null;
		NodeDTO dto = new NodeDTO();
		dto.setNodeId(ebpNode.getNodeId());
		dto.setEbpVersion(ebpNode.getEbpVersion());
		// A new formatter is built for each node because SimpleDateFormat instances hold mutable
		// state; dates come out year first, with 24-hour time, and null dates stay null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dto.setLastHeartbeat(ebpNode.getLastHeartbeat() == null ? null
				: dateFormat.format(ebpNode.getLastHeartbeat()));
		dto.setLastUpdated(ebpNode.getLastUpdated() == null ? null
				: dateFormat.format(ebpNode.getLastUpdated()));
		dto.setStatus(ebpNode.getStatus());
		return dto;
	}

}
