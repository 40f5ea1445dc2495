/*
 * Declares initiator management: list all, start or stop by numeric id chosen by a type string
 * with a boolean result, start and stop by name with an instance count and acting user, and a
 * pending lookup by type and owner.
 */
package com.welbenex.api.services;

import com.welbenex.api.dto.Initiator;
import com.welbenex.persistence.dto.JobInitiatorDTO;

import java.util.List;

public interface JobInitiatorService {
    
    public List<Initiator> getAllInitiators();
    public boolean startAndStopInitiator(int id, String type);
    public void startInitiator(String initiatorName, String className, int instanceCount, String initiatorType, String startedByUser);
    public void stopInitiator(String initiatorName, int instanceCount, String stoppedByUser);
    public JobInitiatorDTO getPendingInitiator(String type, String owner);
}
