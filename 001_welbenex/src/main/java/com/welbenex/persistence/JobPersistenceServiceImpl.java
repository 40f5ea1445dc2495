/*
 * Implements the service by forwarding each call unchanged to the store singleton. The singleton
 * is looked up through JobPersistenceDB.getInstance() on every call and never cached. Any
 * SQLException from the store goes straight through to the caller. The class holds no state of its
 * own, so any two instances behave the same.
 */
package com.welbenex.persistence;

import com.welbenex.persistence.dto.JobClassPersistenceDTO;
import com.welbenex.persistence.dto.OperatorMessageDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * The job persistence service on the store JobPersistenceDB.getInstance() gives.
 */
public class JobPersistenceServiceImpl implements JobPersistenceService {

    @Override
    public long storeJobClass(JobClassPersistenceDTO dto) throws SQLException {
        // The store's insertJobClass result is returned as is; nothing is written back into
        // dto.generatedID here.
        return JobPersistenceDB.getInstance().insertJobClass(dto);
    }

    @Override
    public void updateJobClass(JobClassPersistenceDTO dto) throws SQLException {
        JobPersistenceDB.getInstance().updateJobClass(dto);
    }

    @Override
    public void removeJobClass(long classID) throws SQLException {
        JobPersistenceDB.getInstance().deleteJobClass(classID);
    }

    @Override
    public long storeOperatorMessage(OperatorMessageDTO dto) throws SQLException {
        return JobPersistenceDB.getInstance().insertOperatorMessage(dto);
    }

    @Override
    public void updateOperatorMessage(OperatorMessageDTO dto) throws SQLException {
        JobPersistenceDB.getInstance().updateOperatorMessage(dto);
    }

    @Override
    public OperatorMessageDTO getOperatorMessage(Integer operatorMessageId) throws SQLException {
        // The Integer id is handed on exactly as given, null included.
        return JobPersistenceDB.getInstance().getOperatorMessage(operatorMessageId);
    }

    @Override
    public List<OperatorMessageDTO> getAllOperatorMessages() throws SQLException {
        return JobPersistenceDB.getInstance().getAllOperatorMessages();
    }
}
