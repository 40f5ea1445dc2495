package com.welbenex.persistence;

import com.welbenex.api.dto.JobListFilter;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.persistence.dto.JobInputDTO;
import com.welbenex.persistence.dto.JobOutputDTO;
import com.welbenex.persistence.dto.OperatorMessageDTO;
import com.welbenex.security.SqlAllowlist;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Shared JDBC persistence for job inputs, job outputs and operator messages. Every query opens its
 * own connection and commits only when auto-commit is off, so each call is its own transaction.
 */
public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {

    /**
     * The table name is read while the instance is constructed, so getOperatorMessageTable() must
     * return its value before any subclass constructor body has run.
     */
    private final String SELECT_OPERATOR_MESSAGES_QUERY = "select * from " + getOperatorMessageTable() + " order by id asc";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<OperatorMessageDTO> getAllOperatorMessages() throws SQLException {
        // The schema is checked before the first query so that the table and columns exist.
        checkAndUpdateDatabase();
        List<OperatorMessageDTO> operatorMessages = new ArrayList<OperatorMessageDTO>();
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(SELECT_OPERATOR_MESSAGES_QUERY); ) {
            operatorMessages = mapOperatorMessageResultSet(stmt);
            // Commits only when auto-commit is off, so the read ends its transaction instead of
            // holding locks.
            if(!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not restore the operator message values", e);
            throw e;
        }
        return operatorMessages;
    }

    /**
     * Reads each row by column position, so the operator message table's column order must match
     * indexes 1 to 9. The ResultSet is left for the caller's statement to close.
     */
    private List<OperatorMessageDTO> mapOperatorMessageResultSet(PreparedStatement pstmt) throws SQLException {
        List<OperatorMessageDTO> operatorMessages = new ArrayList<OperatorMessageDTO>();
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            long generatedID =  rs.getLong(1);
            int jobId =  rs.getInt(2);
            String messageContent =  rs.getString(3);
            String operatorResponse =  rs.getString(4);
            Date messageTimestamp =  rs.getTimestamp(5);
            Date responseTimestamp =  rs.getTimestamp(6);
            String descriptorCode =  rs.getString(7);
            String routingCode =  rs.getString(8);
            Boolean shouldReply =  getBoolean(rs, 9);
            OperatorMessageDTO dto = new OperatorMessageDTO(jobId, messageContent, operatorResponse, messageTimestamp, responseTimestamp, descriptorCode, routingCode, shouldReply);
            dto.generatedID = generatedID;
            operatorMessages.add(dto);
        }
        return operatorMessages;
    }

    /**
     * Deletes by primary key id, not by jobqid. The parameter name jobId means the row key here.
     */
    private final String DELETE_JOBINPUT_QUERY = "delete from " + getJobInputTable() + " WHERE id = ?";

    @Override
    public synchronized void deleteJobInput(long jobId) throws SQLException {
        try (Connection conn = getConnection();
                PreparedStatement pstmt = conn.prepareStatement(DELETE_JOBINPUT_QUERY); ){
            pstmt.setLong(1, jobId);
            int affectedRows = pstmt.executeUpdate();
            // The id is the primary key, so anything other than exactly one row deleted is logged,
            // including the case where the row is already gone. Nothing is thrown.
            if ( affectedRows != 1 ) {
                EBP.log(true, "HCI001E", new Object[]{"Could not delete job input entry with id " + jobId});
            }
            if (!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not delete job input values", e);
        }
    }

    /**
     * Deletes by the job output's primary key id.
     */
    private final String DELETE_JOBOUTPUT_QUERY = "delete from " + getJobOutputTable() + " WHERE id = ?";

    @Override
    public synchronized void deleteJobOutput(long jobId) throws SQLException {
        try (Connection conn = getConnection();
                PreparedStatement pstmt = conn.prepareStatement(DELETE_JOBOUTPUT_QUERY); ){
            pstmt.setLong(1, jobId);
            int affectedRows = pstmt.executeUpdate();
            if ( affectedRows != 1 ) {
                EBP.log(true, "HCI001E", new Object[]{"Could not delete job output"});
            }
            if (!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not delete job output values", e);
        }
    }

    /**
     * Only rows in a final state whose completion time is at or before the cutoff are selected.
     */
    private final String SELECT_JOBINPUTS_FOR_COMPLETED_QUERY = "select * from " + getJobInputTable()
            + " WHERE jobQCompletedTimestamp <= ?  and status in('TERMINATED','ABORTED','CANCELED','ERROR')";

    @Override
    public List<JobInputDTO> findJobInputsForCompletedTimestamp(long completedTimestamp) throws SQLException {
        try (Connection conn = getConnection();
                PreparedStatement pstmt = conn.prepareStatement(SELECT_JOBINPUTS_FOR_COMPLETED_QUERY);) {
            // The value is taken as epoch milliseconds. For example 0 selects only rows completed
            // at or before 1970-01-01 UTC.
            pstmt.setTimestamp(1, new Timestamp( completedTimestamp ));
            List<JobInputDTO> result = mapJobInputResultSet( pstmt );

            if(!conn.getAutoCommit())
                conn.commit();
            return result;
        } catch ( Exception e ) {
            EBP.logError("Could not filter job input values", e);
            // On failure this returns an immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    private final String SELECT_JOBINPUTS_QUERY = "select * from " + getJobInputTable() + "  where nodeid = ? order by id asc";

    /**
     * Restore the JobInputTable data of the current node from db
     */
    @Override
    public List<JobInputDTO> restoreJobInputs() throws SQLException {
        // The node id is read before the schema check, and only this node's rows are restored.
        String nodeID = EBPConfig.getNodeID();
        checkAndUpdateDatabase();
        List<JobInputDTO> jobInputs = new ArrayList<JobInputDTO>();
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(SELECT_JOBINPUTS_QUERY); ) {
            stmt.setString(1, nodeID);
            jobInputs = mapJobInputResultSet(stmt);
            if(!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            // Failures are logged without the stack trace, and an empty list is returned instead
            // of an exception.
            EBP.log(false, "HCI001E", new Object[]{"Could not restore the job input values " + e.getMessage()});
        }
        return jobInputs;
    }

    /**
     * Takes over only rows with no owning node. Rows that already have a node are left alone.
     */
    protected final String SET_JOB_INPUT_NODEID_SQL = "UPDATE " + getJobInputTable() + " SET nodeid = ? WHERE nodeid is null";

    @Override
    //we are updating the job input table records as per the current node
    public synchronized void updateJobInputNodeIds() throws SQLException{
        checkAndUpdateDatabase();
        // The schema check runs first, then the method returns without writing when the database
        // is read-only.
        if (isDatabaseReadOnly)
            return;
        try (Connection conn = getConnection();
                PreparedStatement pstmt = conn.prepareStatement(SET_JOB_INPUT_NODEID_SQL);) {
            String nodeId = EBPConfig.getNodeID();
            pstmt.setString(1, nodeId);
            pstmt.executeUpdate();
            if (!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not update the job node ids values", e);
            // The error is rethrown so the caller knows node ownership was not assigned.
            throw e;
        }
    }

    /**
     * Moves every row from one node to another. If no row has oldNodeId, nothing changes and no
     * error is raised.
     */
    protected final String UPDATE_JOB_INPUT_NODEID_SQL = "UPDATE " + getJobInputTable() + " SET nodeid = ? WHERE nodeid = ?";

    @Override
    //mapping different job input ids with new node id
    public synchronized void updateJobInputNodeIds(String oldNodeId, String newNodeId) throws SQLException{
        checkAndUpdateDatabase();
        try (Connection conn = getConnection();
                PreparedStatement pstmt = conn.prepareStatement(UPDATE_JOB_INPUT_NODEID_SQL);) {
            pstmt.setString(1, newNodeId);
            pstmt.setString(2, oldNodeId);
            pstmt.executeUpdate();
            if (!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not update the job input values", e);
            throw e;
        }
    }


    /**
     * Columns are qualified with the joboutput alias, and DISTINCT removes duplicates that come
     * from many queue or step-assign rows per output. The [type] bracket quoting is part of this
     * database's SQL syntax.
     */
    private final String SELECT_JOBOUTPUT_BY_JOBQUEUE_FILTER_QUERY = "select DISTINCT joboutput.* from "
            + getJobOutputTable() + " joboutput left join " + getJobQueueTable()
            + " jobqueue on joboutput.id  = jobqueue.refjoboutputid left join " + getJobStepAssignTable() + " jobstepassign on joboutput.id = jobstepassign.refjoboutputid "
                    + " where jobqueue.jnm = ? "
                    + " and jobqueue.msgclass = ? "
                    + " and jobqueue.[type] = ? "
                    + " and jobqueue.isInheritedCard = ?"
                    + " and jobqueue.isDefaultCard  = ? "
                    + " and jobstepassign.stepname not in ('SYSIN','SYSERR','SYSOUT') order by joboutput.outqcreatetimestamp desc ";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<JobOutputDTO> filterJobOutputByJobQueueFilter(String jobName, String messageClass, String type,
            boolean isInheritedCard, boolean isDefaultCard) throws SQLException {
        // The query has a fixed shape, so it takes exactly five positional parameters, bound below
        // in this order.
        String filterQuery = SELECT_JOBOUTPUT_BY_JOBQUEUE_FILTER_QUERY;
        List<JobOutputDTO> jobOutputs = new ArrayList<>();

        try (Connection conn = getConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(filterQuery); ) {
            preparedStatement.setString(1, jobName);
            preparedStatement.setString(2, messageClass);
            preparedStatement.setString(3, type);
            // setBoolean is used so that each database dialect can store the flag in its own way.
            setBoolean(preparedStatement, 4, isInheritedCard);
            setBoolean(preparedStatement, 5, isDefaultCard);

            ResultSet rs = preparedStatement.executeQuery();
            // Column positions must match the job output table's column order, 1 to 11.
            while (rs.next()) {
                long generatedID =  rs.getLong(1);
                int outQId =  rs.getInt(2);
                long refId =  rs.getLong(3);
                String outQName =  rs.getString(4);
                int outQReturnCode =  rs.getInt(5);
                String outQMessageClass =  rs.getString(6);
                String outQLastMessage =  rs.getString(7);
                String status =  rs.getString(8);
                boolean isSpoolFile =  getBoolean(rs, 9);
                String outQlastCompletedStep =  rs.getString(10);
                Date outQCreateTimestamp =  rs.getTimestamp(11);

                JobOutputDTO dto = new JobOutputDTO(outQId, outQName, outQReturnCode, outQMessageClass, outQLastMessage, status,
                        isSpoolFile, outQlastCompletedStep, outQCreateTimestamp);
                dto.generatedID = generatedID;
                dto.jobInputGeneratedID = refId;
                jobOutputs.add(dto);
            }
            if(!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            // Errors are logged and any rows read so far are returned. Callers don't get an
            // exception.
            EBP.logError("Could not filter job outputs values", e);
        }
        return jobOutputs;
    }

    private final String SELECT_JOBOUTPUT_BY_JOB_ID_LIST_QUERY = "select DISTINCT joboutput.* from "
            + getJobOutputTable() + " joboutput where joboutput.jobqid in (%s)";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<JobOutputDTO> filterJobOutputByJobIdList(List<Integer> jobIdList) {
            // Builds one "?" per id, so values are bound, not inlined. For example [4, 7, 9]
            // becomes "in (?, ?, ?)".
            String filterQuery = String.format(SELECT_JOBOUTPUT_BY_JOB_ID_LIST_QUERY, jobIdList.stream().map(v -> "?").collect(Collectors.joining(", ")));
        List<JobOutputDTO> jobOutputs = new ArrayList<>();
        try (Connection conn = getConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(filterQuery); ) {
            int index = 1;
            for (Integer jobId : jobIdList) {
                // Parameter indexes start at 1 and follow the list order, which matches the
                // placeholders built above.
                preparedStatement.setObject(index++, jobId);
            }
            // Reads output rows by position, so the job output table's column order must match
            // indexes 1 to 11.
            ResultSet rs = preparedStatement.executeQuery();
            while (rs.next()) {
                long generatedID =  rs.getLong(1);
                int outQId =  rs.getInt(2);
                long refId =  rs.getLong(3);
                String outQName =  rs.getString(4);
                int outQReturnCode =  rs.getInt(5);
                String outQMessageClass =  rs.getString(6);
                String outQLastMessage =  rs.getString(7);
                String status =  rs.getString(8);
                boolean isSpoolFile =  getBoolean(rs, 9);
                String outQlastCompletedStep =  rs.getString(10);
                Date outQCreateTimestamp =  rs.getTimestamp(11);
                JobOutputDTO dto = new JobOutputDTO(outQId, outQName, outQReturnCode, outQMessageClass, outQLastMessage, status,
                        isSpoolFile, outQlastCompletedStep, outQCreateTimestamp);
                dto.generatedID = generatedID;
                dto.jobInputGeneratedID = refId;
                jobOutputs.add(dto);
            }

            if(!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not filter job outputs values", e);
        }
        return jobOutputs;
    }

    private final String SELECT_JOBINPUT_BY_JOB_ID_LIST_QUERY = "select DISTINCT jobinput.* from "
            + getJobInputTable() + " jobinput where jobinput.jobqid in (%s)";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<JobInputDTO> filterJobInputByJobIdList(List<Integer> jobIdList) {
            // One "?" per id, bound in list order below. For example [4, 7] becomes "in (?, ?)".
            String filterQuery = String.format(SELECT_JOBINPUT_BY_JOB_ID_LIST_QUERY, jobIdList.stream().map(v -> "?").collect(Collectors.joining(", ")));
        List<JobInputDTO> jobInputs = new ArrayList<>();
        try (Connection conn = getConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(filterQuery); ) {
            int index = 1;
            for (Integer jobId : jobIdList) {
                preparedStatement.setObject(index++, jobId);
            }

            jobInputs = mapJobInputResultSet(preparedStatement);

            if(!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not filter job inputs values", e);
        }
        return jobInputs;
    }

    private final String SELECT_JOBINPUTS_FILTER_QUERY = "select ji.* from " + getJobInputTable() + " ji ";

    private final String COUNT_JOBINPUTS_FILTER_QUERY = "select count (ji.id) from " + getJobInputTable() + " ji ";
    
    private final String ORDER_JOBINPUTS_SUBMIT = " order by jobQSubmitTimestamp desc";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<JobInputDTO> filterJobInputs(JobListFilter filter) throws SQLException {

        String joinClause = "";
        // The job output join is added only when the status code is filtered on or used for
        // sorting, by "queue" or "statuscode". Any other sort key must refer to job input columns
        // only.
        if ( (filter.statuscode != null) || (filter.sortBy != null && ("queue".equals(filter.sortBy) || "statuscode".equals( filter.sortBy )) ))
            joinClause += " left join " + getJobOutputTable() + " jo on ji.id = jo.refjobinputid ";

        // The condition text from the filter and the bind calls below must use the same checks in
        // the same order. Each placeholder is filled by position, so adding a filter field means
        // changing both places.
        String filterQuery = SELECT_JOBINPUTS_FILTER_QUERY + joinClause + filter.getJobInputFilterCondition();
        if (filter.sortBy != null && filter.sortDirection != null) {
            // Only the direction goes through SqlAllowlist here. The column text comes from the
            // filter's getJobInputFilterSortBy().
            filterQuery += " order by " + filter.getJobInputFilterSortBy() + " " + SqlAllowlist.direction(filter.sortDirection);
        }
        else {
            filterQuery += ORDER_JOBINPUTS_SUBMIT;
        }

        JobPersistenceDB instance = JobPersistenceDB.getInstance();
        if (filter.start != null && filter.size != null) {
            // The pagination clause comes from the active JobPersistenceDB instance, so its
            // placeholder order depends on the database dialect. Here start is bound before size.
            filterQuery += instance.getPaginationFilter();
        }

        List<JobInputDTO> list = new ArrayList<JobInputDTO>();
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(filterQuery); ) {
            int indexOfFilter = 1;
            if (filter.hasId()) {
                stmt.setInt(indexOfFilter++, filter.id);
            }
            if (filter.name != null) {
                // Wrapped as '%name%', so this is a contains match. "PAY" matches "XPAYROLL".
                stmt.setString(indexOfFilter++, '%' + filter.name + '%');
            }
            if (filter.propertyClass != null && !filter.propertyClass.isEmpty()) {
                // Each comma-separated class uses its own placeholder. For example "A,B" binds two
                // values, and the filter condition must hold the same number of "?" marks.
                String[] propertyClasses = filter.propertyClass.split(",");
                for (String propertyClass : propertyClasses) {
                    stmt.setString( indexOfFilter++, propertyClass );
                }
            }
            if (filter.initiator != null) {
                stmt.setString(indexOfFilter++, filter.initiator);
            }
            if (filter.disposition != null) {
                stmt.setString(indexOfFilter++, filter.disposition);
            }
            if (filter.user != null) {
                stmt.setString(indexOfFilter++, '%' + filter.user + '%');
            }
            if (filter.status != null) {
                stmt.setString(indexOfFilter++, filter.status);
            }
            if (filter.statusMessage != null) {
                stmt.setString(indexOfFilter++, '%' + filter.statusMessage + '%');
            }
            if (filter.hasAdded()) {
                stmt.setTimestamp(indexOfFilter++, new Timestamp(filter.getAddedAsDate().getTime()));
            }
            if (filter.hasStarted()) {
                stmt.setTimestamp(indexOfFilter++, new Timestamp(filter.getStartedAsDate().getTime()));
            }
            if (filter.hasFinished()) {
                stmt.setTimestamp(indexOfFilter++, new Timestamp(filter.getFinishedAsDate().getTime()));
            }
            if (filter.priority != null) {
                stmt.setInt(indexOfFilter++, filter.priority);
            }
            if (filter.nodeID != null) {
                stmt.setString(indexOfFilter++, filter.nodeID);
            }
            // These two binds must come last because the pagination clause is appended after the
            // order by.
            if (filter.start != null && filter.size != null) {
                stmt.setInt(indexOfFilter++, filter.start);
                stmt.setInt(indexOfFilter++, filter.size);
            }
            list = mapJobInputResultSet(stmt);
            
            if(!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not filter jobinputs values", e);
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long countJobInputs(JobListFilter filter) throws SQLException {
        // Returns 0 on any failure instead of throwing, even though the signature declares
        // SQLException.
        Long count = 0L;
        String joinClause = "";
        if (filter.statuscode != null)
            joinClause += " left join " + getJobOutputTable() + " jo on ji.id = jo.refjobinputid ";

        // The count has no order by or pagination, and it joins job output only for a status code
        // filter, because a count does not depend on the sort.
        String filterQuery = COUNT_JOBINPUTS_FILTER_QUERY  + joinClause + filter.getJobInputFilterCondition() ;
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(filterQuery); ) {
            int indexOfFilter = 1;
            if (filter.hasId()) {
                stmt.setInt(indexOfFilter++, filter.id);
            }
            if (filter.name != null) {
                // Only a trailing '%' is added here, which makes a prefix match.
                stmt.setString(indexOfFilter++, filter.name + '%');
            }
            if (filter.propertyClass != null && !filter.propertyClass.isEmpty()) {
                String[] propertyClasses = filter.propertyClass.split(",");
                for (String propertyClass : propertyClasses) {
                    stmt.setString( indexOfFilter++, propertyClass );
                }
            }
            if (filter.initiator != null) {
                stmt.setString(indexOfFilter++, filter.initiator);
            }
            if (filter.disposition != null) {
                stmt.setString(indexOfFilter++, filter.disposition);
            }
            if (filter.user != null) {
                stmt.setString(indexOfFilter++, filter.user);
            }
            if (filter.status != null) {
                stmt.setString(indexOfFilter++, filter.status);
            }
            if (filter.statusMessage != null) {
                stmt.setString(indexOfFilter++, '%' + filter.statusMessage + '%');
            }
            if (filter.hasAdded()) {
                stmt.setTimestamp(indexOfFilter++, new Timestamp(filter.getAddedAsDate().getTime()));
            }
            if (filter.hasStarted()) {
                stmt.setTimestamp(indexOfFilter++, new Timestamp(filter.getStartedAsDate().getTime()));
            }
            if (filter.hasFinished()) {
                stmt.setTimestamp(indexOfFilter++, new Timestamp(filter.getFinishedAsDate().getTime()));
            }
            if (filter.priority != null) {
                stmt.setInt(indexOfFilter++, filter.priority);
            }
            if (filter.nodeID != null) {
                stmt.setString(indexOfFilter++, filter.nodeID);
            }
            // These binds run only if the filter condition itself carries placeholders for them,
            // because no pagination clause is appended to this query.
            if (filter.start != null && filter.size != null) {
                stmt.setInt(indexOfFilter++, filter.size);
                stmt.setInt(indexOfFilter++, filter.start);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                // The count query returns one row. If no row comes back, the result stays 0.
                while (rs.next()) {
                    count = rs.getLong( 1 );
                }
            } catch (SQLException ex) {
                System.out.println(ex.getMessage());
            }
            if (!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not filter jobinputs values", e);
        }
        return count;
    }

    /**
     * Reads each row by column position, not by name, so the job input table's column order must
     * match indexes 1 to 22. A stored 0 for time or debug port becomes null, so 0 can't be told
     * apart from "not set".
     */
    private List<JobInputDTO> mapJobInputResultSet( PreparedStatement pstmt ) throws SQLException {
        List<JobInputDTO> jobInputs = new ArrayList<JobInputDTO>();
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            long generatedID =  rs.getLong(1);
            int jobQId =  rs.getInt(2);
            String jobQName =  rs.getString(3);
            String jobQClass =  rs.getString(4);
            String jobQType =  rs.getString(5);
            String jobQMsgClass =  rs.getString(6);
            Integer jobQTime =  rs.getInt(7);
            // ResultSet.getInt returns 0 for SQL NULL. Mapping 0 to null makes a missing and a
            // zero job time look the same to callers.
            if (jobQTime == 0)
                jobQTime = null;
            String jobQDataset =  rs.getString(8);
            String status =  rs.getString(9);
            String jobfileName =  rs.getString( 10 );
            boolean isSpoolFileJob =  getBoolean(rs, 11);
            String jobDisposition =  rs.getString(12);
            Integer jobDebugPort =  rs.getInt(13);
            if (jobDebugPort == 0)
                jobDebugPort = null;
            String jobOwnerUser =  rs.getString(14);
            String jobOwnerGroups =  rs.getString(15);
            Date jobQSubmitTimestamp =  rs.getTimestamp(16);
            Date jobQInitiatedTimestamp =  rs.getTimestamp(17);
            Date jobQCompletedTimestamp =  rs.getTimestamp(18);
            String jobQLastMessage =  rs.getString(19);
            String resources =  rs.getString(20);
            Integer jobPriority =  rs.getInt(21);
            String nodeID = rs.getString( 22 );

            JobInputDTO dto = new JobInputDTO(jobQId, jobQName, jobQClass, jobQType, jobQMsgClass, jobQTime, jobQDataset, status,
                    isSpoolFileJob, jobDisposition, jobDebugPort, jobOwnerUser, jobOwnerGroups, 
                    jobQSubmitTimestamp, jobQInitiatedTimestamp, jobQCompletedTimestamp, jobQLastMessage,
                    resources, jobfileName, jobPriority, nodeID);
            // The row's primary key goes into persistID, separate from jobQId, the queue id in
            // column 2.
            dto.persistID = generatedID;
            jobInputs.add(dto);
        }
        return jobInputs;
    }

}
