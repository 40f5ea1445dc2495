package com.welbenex.ebp;

import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.EBPNodeDTO;

import java.util.Date;

/**
 * The health of this node in the EBP plex, as the node table shows it to the other nodes.
 */
public class InitiatorNodeHealth {

    private static InitiatorNodeHealth nodeHealth;

    private InitiatorNodeHealth() {}

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized InitiatorNodeHealth getInitiatorNodeHealth() {
        if (nodeHealth == null) {
            nodeHealth = new InitiatorNodeHealth();
        }
        return nodeHealth;
    }

    /**
     * Shuts this node down: in plex mode its row turns INACTIVE and the dataset locks it holds are
     * released, so other nodes may take over or delete it.
     */
    public void stopNode() {
        JobPersistenceDB instance = JobPersistenceDB.getInstance();
        // Does nothing outside plex mode or when no database instance is returned.
        if (EBPConfig.isEBPPlexEnabled() && instance != null) {
            String nodeId = EBPConfig.getNodeID();
            EBPNodeDTO node = instance.getNodeByNodeId(nodeId);
            // Keeps the version already stored in the node's row. When the row is missing, null
            // goes in.
            instance.updateEbpNode(nodeId, node == null ? null : node.getEbpVersion(), "INACTIVE", new Date());
            instance.releaseEBPNodeResources(nodeId);
            EBP.log(true, "HCI001I", "Node " + nodeId + " stopped");
        }
    }
}
