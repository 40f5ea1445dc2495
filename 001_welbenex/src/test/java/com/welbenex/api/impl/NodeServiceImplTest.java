/*
 * Tests the node service of a plex. `populate` writes a node with its status, a job class, a
 * started initiator and a create-initiator config action straight into `JobPersistenceDB`. The
 * tests then check which of these a delete request removes, according to the node's status. They
 * also check that repeated shutdown requests give one action, that a shutdown marks this node
 * INACTIVE, and which node id changes are refused. The settings name the current node, which is
 * the node that shutdown affects.
 */
package com.welbenex.api.impl;

import com.welbenex.api.Services;
import com.welbenex.api.dto.EBPPlexActionDTO;
import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.services.NodeService;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.StoreSettings;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;
import com.welbenex.persistence.dto.JobInitiatorDTO;

import org.junit.jupiter.api.Test;

import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NodeServiceImplTest {

    private final NodeService service = Services.get(NodeService.class);

    /**
     * Everything written is tied to the node through its nodeID field, and the class name is CLASS
     * followed by the node id, so each node has its own rows.
     */
    private static void populate(JobPersistenceDB db, String nodeId, String status) throws Exception {
        db.createEbpNode(nodeId, "1.0", new Date(), status);
        JobClassPersistenceDTO jobClass = new JobClassPersistenceDTO("CLASS" + nodeId, "JCL", 10, 0, 0, 100, 60, null, new Date());
        jobClass.nodeID = nodeId;
        db.insertJobClass(jobClass);
        JobInitiatorDTO initiator = new JobInitiatorDTO(1, "CLASS" + nodeId, new Date(), null, "STARTED", null, 0);
        initiator.nodeID = nodeId;
        db.insertJobInitiator(initiator);
        db.insertEBPPlexConfigAction(EBPPlexConfigActionDTO.getCreateInitiatorActionDTO("CLASS" + nodeId, nodeId));
    }

    private static long configActions(JobPersistenceDB db, String nodeId) {
        // Counts the config actions of one node, which a delete request of an inactive node
        // removes.
        return db.getAllEBPPlexConfigActions().stream().filter(a -> a.nodeId.equals(nodeId)).count();
    }

    private static long shutdowns(JobPersistenceDB db, String nodeId) {
        return db.getEbpPlexActions().stream().filter(a -> a.nodeId.equals(nodeId) && a.isActionShutdownNode()).count();
    }

    @Test
    void nodesInThePlex() throws Exception {
        StoreSettings.write("ebpplex", "yes", "dbobjectstore", "no", "nodeid", "NODEA");
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        populate(db, "NODEA", "ACTIVE");
        populate(db, "NODEB", "INACTIVE");
        // At least two, because nodes from other tests may remain in the store.
        assertTrue(service.getNodes().size() >= 2);

        // NODEB is INACTIVE, so the request deletes the node together with its classes, initiators
        // and config actions.
        service.deleteNodeRequest("NODEB");
        assertNull(db.getNodeByNodeId("NODEB"));
        assertTrue(db.getClassesByNodeId("NODEB").isEmpty());
        assertTrue(db.getInitiatorsByNodeId("NODEB").isEmpty());
        assertEquals(0, configActions(db, "NODEB"));

        service.shutdownRequest("NODEA");
        // Two requests for the same node leave one shutdown action.
        service.shutdownRequest("NODEA");
        assertEquals(1, shutdowns(db, "NODEA"));

        // shutdown acts on the node named in the settings, here NODEA, and sets its status to
        // INACTIVE.
        service.shutdown();
        assertEquals("INACTIVE", db.getNodeByNodeId("NODEA").status);
    }

    @Test
    void rules() throws Exception {
        StoreSettings.write("ebpplex", "yes", "dbobjectstore", "no", "nodeid", "NODEC");
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        populate(db, "NODEC", "ACTIVE");
        populate(db, "NODED", "INACTIVE");

        // deleting an active node removes nothing
        service.deleteNodeRequest("NODEC");
        assertEquals("ACTIVE", db.getNodeByNodeId("NODEC").status);
        assertEquals(1, db.getClassesByNodeId("NODEC").size());
        assertEquals(1, db.getInitiatorsByNodeId("NODEC").size());
        assertEquals(1, configActions(db, "NODEC"));

        // one change request per node, and never to an id in use
        service.changeNodeId("NODEC", "NODEE");
        assertThrows(Exception.class, () -> service.changeNodeId("NODEC", "NODEF"));
        assertThrows(Exception.class, () -> service.changeNodeId("NODEX", "NODED"));
        assertEquals(1, db.getEbpPlexActions().stream()
                .filter(a -> a.action == EBPPlexActionDTO.Action.CHANGE_NODEID && a.nodeId.equals("NODEC")).count());
    }
}
