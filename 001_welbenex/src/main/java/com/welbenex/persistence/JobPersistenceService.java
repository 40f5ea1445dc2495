/*
 * Declares what the job persistence store offers for job classes and operator messages. Every
 * method can fail with SQLException, which callers must handle or pass on.
 */
package com.welbenex.persistence;

import com.welbenex.persistence.dto.JobClassPersistenceDTO;
import com.welbenex.persistence.dto.OperatorMessageDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * What the persistent objects and services keep in the job persistence store.
 */
public interface JobPersistenceService {

    /**
     * Returns a long; the implementation passes on whatever the store's insert gives back.
     */
    long storeJobClass(JobClassPersistenceDTO dto) throws SQLException;

    void updateJobClass(JobClassPersistenceDTO dto) throws SQLException;

    void removeJobClass(long classID) throws SQLException;

    long storeOperatorMessage(OperatorMessageDTO dto) throws SQLException;

    void updateOperatorMessage(OperatorMessageDTO dto) throws SQLException;

    OperatorMessageDTO getOperatorMessage(Integer operatorMessageId) throws SQLException;

    List<OperatorMessageDTO> getAllOperatorMessages() throws SQLException;
}
