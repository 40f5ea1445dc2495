/*
 * Declares node operations: list nodes, shutdown or delete requests by node id, a shutdown without
 * an id, and changing a node id.
 */
package com.welbenex.api.services;

import com.welbenex.api.dto.NodeDTO;

import java.io.IOException;
import java.util.List;

public interface NodeService {
  
  public List<NodeDTO> getNodes() throws IOException;
  public void shutdownRequest(String nodeId);
  public void deleteNodeRequest(String nodeId);
  public void shutdown();
  public void changeNodeId(String oldNodeId, String newNodeId) throws Exception;

}
