package com.welbenex.persistence;
import com.welbenex.ebp.EBP;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;
import com.welbenex.persistence.dto.JobInitiatorDTO;
import com.welbenex.persistence.dto.JobInputDTO;
import com.welbenex.persistence.dto.JobOutputDTO;
import com.welbenex.persistence.dto.JobUniqueIdDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shared JDBC implementation of the job persistence operations; every method opens its own
 * connection, and commits explicitly only when auto-commit is off, so callers see each call as one
 * unit of work.
 */
public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {

    /**
     * The SQL strings are built from the table-name getters during instance initialization, so
     * those getters must already return the right names when a subclass instance is created.
     */
    private final String COUNT_JOB_UNIQUE_IDS_QUERY
            = "select count(*) total from " + getJobUniqueIdTable();

    /**
     * Counts the job id entries in the designated database.
     *
     * @return the count of the id entries or 0 on error.
     */
    @Override
    synchronized public long countJobUniqueIds() {
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(COUNT_JOB_UNIQUE_IDS_QUERY)) {
            int count = 0;
            try (ResultSet rs = stmt.executeQuery()) {
                // The count query yields one row; the loop just keeps the last value read, so an
                // empty result leaves 0.
                while (rs.next()) {
                    count = rs.getInt("total");
                }
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return count;
        } catch (Exception e) {
            EBP.logError("Could not select the DCBDB values", e);
            // 0 is returned on any failure, so callers cannot tell an error from an empty table.
            return 0;
        }
    }

    private final String SELECT_JOB_UNIQUE_IDS_QUERY
            = "select * from " + getJobUniqueIdTable();

    /**
     * Query the designated database for all the job unique id values.
     *
     * @return a list of values describing all ids in the system.
     */
    @Override
    synchronized public List<JobUniqueIdDTO> restoreJobUniqueIds() {
        List<JobUniqueIdDTO> uniqueIds = new ArrayList<>();
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();) {
            try (ResultSet rs = stmt.executeQuery(SELECT_JOB_UNIQUE_IDS_QUERY)) {
                while (rs.next()) {
                    long generatedID = rs.getLong("id");
                    int uniqueId = rs.getInt("uniqueid");
                    String usedBy = rs.getString("usedby");
                    Boolean isAvailable = getBoolean(rs, "isavailable");
                    Date updateat = rs.getTimestamp("updateat");
                    String state = rs.getString("state");
                    long currentjobid = rs.getLong("currentjobid");
                    JobUniqueIdDTO dto = new JobUniqueIdDTO(usedBy, state, uniqueId,
                            currentjobid, isAvailable, updateat);
                    dto.generatedID = generatedID;
                    uniqueIds.add(dto);

                }
            } catch (SQLException ex) {
                System.out.println(ex.getMessage());
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not restore", e);
        }
        // Always returns a list, empty when the connection or query fails.
        return uniqueIds;
    }

    /**
     * "top 1" limits the result to a single row where the database accepts that syntax; if several
     * rows shared a unique id, which one comes back is not defined by the query.
     */
    private final String SELECT_BY_JOB_UNIQUE_ID_QUERY
            = "select top 1 * from " + getJobUniqueIdTable() + " where uniqueid = ? ";

    /**
     * Query the designated database for the job unique id value with the given unique id.
     *
     * @return a value describing the id or null.
     */
    @Override
    synchronized public JobUniqueIdDTO getJobUniqueId(int byUniqueId) {
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(SELECT_BY_JOB_UNIQUE_ID_QUERY)) {
            pstmt.setInt(1, byUniqueId);

            JobUniqueIdDTO dto = null;
            try (ResultSet rs = pstmt.executeQuery()) {
                // With at most one row, the loop leaves dto null when no entry matches, and null
                // is what the caller gets.
                while (rs.next()) {
                    long generatedID = rs.getLong("id");
                    int uniqueId = rs.getInt("uniqueid");
                    String usedBy = rs.getString("usedby");
                    Boolean isAvailable = getBoolean(rs, "isavailable");
                    Date updateat = rs.getTimestamp("updateat");
                    String state = rs.getString("state");
                    long currentjobid = rs.getLong("currentjobid");
                    dto = new JobUniqueIdDTO(usedBy, state, uniqueId,
                            currentjobid, isAvailable, updateat);
                    dto.generatedID = generatedID;
                }
            } catch (SQLException ex) {
                System.out.println(ex.getMessage());
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return dto;
        } catch (Exception e) {
            EBP.logError("Could not acquire job id", e);
            return null;
        }
    }

    private final String INSERT_JOB_INITIATOR_SQL =
            "INSERT INTO " + getJobInitTable() + "("
                    + "initiatorid,"
                    + "initiatorclass,"
                    + "initstartat,"
                    + "initstopat,"
                    + "state,"
                    + "nodeid"
                    + ")VALUES(?,?,?,?,?,?)";

    @Override
    synchronized public long insertJobInitiator(JobInitiatorDTO dto) throws SQLException {
        checkAndUpdateDatabase();
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(INSERT_JOB_INITIATOR_SQL,
                     Statement.RETURN_GENERATED_KEYS);) {
            pstmt.setInt(1, dto.initiatorId);
            pstmt.setString(2, dto.initiatorClassName);

            pstmt.setTimestamp(3, getTimeStamp(dto.initStartAt));
            pstmt.setTimestamp(4, getTimeStamp(dto.initStopAt));
            pstmt.setString(5, dto.state);
            pstmt.setString(6, dto.nodeID);

            int affectedRows = pstmt.executeUpdate();
            if (affectedRows <= 0) {
                EBP.log(true, "HCI001E",
                        "Issue with inserting job class. It could not be inserted");
                return 0;
            } else {
                // Oracle returns a row id rather than the numeric key, so the generated id is
                // resolved through a separate helper.
                if (isOracle()) {
                    long generated = getTableNameAndRowIDFromOracle(pstmt);
                    if (!conn.getAutoCommit()) {
                        conn.commit();
                    }
                    return generated;
                } else {

                    ResultSet rs = pstmt.getGeneratedKeys();
                    if (rs.next()) {
                        long generated = rs.getLong(1);
                        if (!conn.getAutoCommit()) {
                            conn.commit();
                        }
                        return generated;
                    }

                }
            }
        } catch (Exception e) {
            EBP.logError("Could not insert the job initiator values", e);
        }
        // Also reached when the insert succeeded but no generated key came back, in which case
        // nothing is committed and 0 is returned.
        return 0;
    }

    final protected String UPDATE_JOB_INITIATOR_SQL =
            "UPDATE " + getJobInitTable() + " SET "
                    + "initiatorid = ?,  "
                    + "initiatorclass = ?,  "
                    + "initstartat = ?,  "
                    + "initstopat = ?,  "
                    + "state = ?,  "
                    + "currentjobid = ? "
                    + "WHERE id = ?";

    final protected String UPDATE_JOB_CLASS_SQL =
            "UPDATE " + getJobClassTable() + " SET "
                    + "jobclass = ?,  "
                    + "jobtype = ?,  "
                    + "jobmaxcputime = ?,  "
                    + "jobmaxmemorysize = ?,  "
                    + "jobmaxnetworksize = ?,  "
                    + "jobmaxfilesize = ?,  "
                    + "jobmaxwalltime = ?,  "
                    + "partitionname = ? "
                    + "WHERE id = ?";

    @Override
    synchronized public void updateJobClass(JobClassPersistenceDTO dto) throws SQLException {
        checkAndUpdateDatabase();

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(UPDATE_JOB_CLASS_SQL);) {

            pstmt.setString(1, dto.jobClass);
            pstmt.setString(2, dto.jobType);
            pstmt.setInt(3, dto.jobMaxCPUTime);
            pstmt.setInt(4, dto.jobMaxMemorySize);
            pstmt.setInt(5, dto.jobMaxNetworkSize);
            pstmt.setInt(6, dto.jobMaxFileSize);
            pstmt.setInt(7, dto.jobMaxWallTime);
            pstmt.setString(8, dto.partitionname);
            pstmt.setLong(9, dto.generatedID);
            int rowsAffected = pstmt.executeUpdate();
            // Exactly one row should match the generated id; zero or several affected rows is
            // logged but not treated as an exception.
            if (rowsAffected != 1) {
                EBP.log(true, "HCI001E",
                        "Could not update job initiator entry");
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not insert the queue card values", e);
        }
    }

    @Override
    synchronized public void updateJobInitiator(JobInitiatorDTO dto) throws SQLException {
        checkAndUpdateDatabase();
        // A read-only database turns this update into a silent no-op.
        if (isDatabaseReadOnly) {
            return;
        }

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(UPDATE_JOB_INITIATOR_SQL);) {

            pstmt.setInt(1, dto.initiatorId);
            pstmt.setString(2, dto.initiatorClassName);
            // Null timestamps are bound explicitly as SQL NULL so the columns are cleared instead
            // of keeping their old values.
            if (dto.initStartAt == null) {
                pstmt.setNull(3, Types.NULL);
            } else {
                pstmt.setTimestamp(3, getTimeStamp(dto.initStartAt));
            }
            if (dto.initStopAt == null) {
                pstmt.setNull(4, Types.NULL);
            } else {
                pstmt.setTimestamp(4, getTimeStamp(dto.initStopAt));
            }
            pstmt.setString(5, dto.state);
            if (dto.currentJobId == null) {
                pstmt.setNull(6, Types.NULL);
            } else {
                // The id goes through intValue, so the stored value is always limited to the int
                // range even though setLong is used.
                pstmt.setLong(6, dto.currentJobId.intValue());
            }
            pstmt.setLong(7, dto.generatedID);
            int rowsAffected = pstmt.executeUpdate();
            // Exactly one row should match the generated id; any other count is logged and the
            // change is still committed.
            if (rowsAffected != 1) {
                EBP.log(true, "HCI001E",
                        "Could not update job initiator entry");
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not update job initiator values", e);
        }
    }

    private final String SELECT_CLASSES_QUERY
            = "select * from " + getJobClassTable();

    @Override
    public List<JobClassPersistenceDTO> getAllClasses() throws SQLException {

        checkAndUpdateDatabase();
        List<JobClassPersistenceDTO> classes = new ArrayList<>();
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();) {

            // Columns are read by position, so this mapping depends on the physical column order
            // of the job class table: id first, node id eleventh.
            ResultSet rs = stmt.executeQuery(SELECT_CLASSES_QUERY);
            while (rs.next()) {
                long generatedID = rs.getLong(1);
                String jobClass = rs.getString(2);
                String jobType = rs.getString(3);
                int jobMaxCPUTime = rs.getInt(4);
                int jobMaxMemorySize = rs.getInt(5);
                int jobMaxNetworkSize = rs.getInt(6);
                int jobMaxFileSize = rs.getInt(7);
                int jobMaxWallTime = rs.getInt(8);
                String partitionname = rs.getString(9);
                Date jobCreate = rs.getTimestamp(10);
                String nodeID = rs.getString(11);
                JobClassPersistenceDTO dto = new JobClassPersistenceDTO(
                        jobClass,
                        jobType,
                        jobMaxCPUTime,
                        jobMaxMemorySize,
                        jobMaxNetworkSize,
                        jobMaxFileSize,
                        jobMaxWallTime,
                        partitionname,
                        jobCreate);
                dto.generatedID = generatedID;
                dto.nodeID = nodeID;
                classes.add(dto);
            }
        } catch (Exception e) {
            EBP.logError("Could not restore classes", e);
        }
        return classes;
    }

    private final String SELECT_CLASSES_BY_NODE_QUERY
            = "select * from " + getJobClassTable() + " WHERE nodeid = ?";

    @Override
    public List<JobClassPersistenceDTO> getClassesByNodeId(String nodeID) {
        checkAndUpdateDatabase();
        List<JobClassPersistenceDTO> classes = new ArrayList<>();
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(SELECT_CLASSES_BY_NODE_QUERY);) {

            pstmt.setString(1, nodeID);
            // Columns are read by position and depend on the job class table's column order, as in
            // getAllClasses.
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                long generatedID = rs.getLong(1);
                String jobClass = rs.getString(2);
                String jobType = rs.getString(3);
                int jobMaxCPUTime = rs.getInt(4);
                int jobMaxMemorySize = rs.getInt(5);
                int jobMaxNetworkSize = rs.getInt(6);
                int jobMaxFileSize = rs.getInt(7);
                int jobMaxWallTime = rs.getInt(8);
                String partitionname = rs.getString(9);
                Date jobCreate = rs.getTimestamp(10);
                String nodeIDFromDB = rs.getString(11);
                JobClassPersistenceDTO dto = new JobClassPersistenceDTO(
                        jobClass,
                        jobType,
                        jobMaxCPUTime,
                        jobMaxMemorySize,
                        jobMaxNetworkSize,
                        jobMaxFileSize,
                        jobMaxWallTime,
                        partitionname,
                        jobCreate);
                dto.generatedID = generatedID;
                dto.nodeID = nodeIDFromDB;
                classes.add(dto);
            }
        } catch (Exception e) {
            EBP.logError("Could not restore classes for nodeID " + nodeID, e);
        }
        return classes;
    }

    private final String SELECT_INITIATORS_BY_NODE_QUERY
            = "select * from " + getJobInitTable() + " WHERE nodeid = ?";

    @Override
    public List<JobInitiatorDTO> getInitiatorsByNodeId(String nodeID) {
        checkAndUpdateDatabase();
        List<JobInitiatorDTO> initiators = new ArrayList<>();
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(SELECT_INITIATORS_BY_NODE_QUERY);) {

            pstmt.setString(1, nodeID);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // Columns are read by position; currentjobid must be the seventh column and nodeid
                // the eighth of the initiator table.
                long generatedID = rs.getLong(1);
                int initiatorId = rs.getInt(2);
                String initiatorClassName = rs.getString(3);

                Date initStartAt = rs.getTimestamp(4);
                Date initStopAt = rs.getTimestamp(5);
                String state = rs.getString(6);
                Integer currentJobId = rs.getInt(7);
                String nodeIDFromDB = rs.getString(8);
                // A NULL currentjobid column comes back from getInt as 0, so 0 is mapped back to
                // null; a real job id of 0 therefore cannot be told apart from no job.
                if (currentJobId == 0) {
                    currentJobId = null;
                }

                JobInitiatorDTO dto = new JobInitiatorDTO(
                        initiatorId,
                        initiatorClassName,
                        initStartAt,
                        initStopAt,
                        state,
                        currentJobId,
                        generatedID);
                dto.nodeID = nodeIDFromDB;

                initiators.add(dto);
            }
        } catch (Exception e) {
            EBP.logError("Could not restore initiators for nodeID " + nodeID, e);
        }
        return initiators;
    }

    private final String SELECT_INITIATORS_QUERY
            = "select * from " + getJobInitTable();

    @Override
    public List<JobInitiatorDTO> getAllInitiators() throws SQLException {
        checkAndUpdateDatabase();
        List<JobInitiatorDTO> initiators = new ArrayList<>();

        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();) {

            ResultSet rs = stmt.executeQuery(SELECT_INITIATORS_QUERY);
            while (rs.next()) {
                // Columns are read by position; currentjobid must be the seventh column and nodeid
                // the eighth of the initiator table.
                long generatedID = rs.getLong(1);
                int initiatorId = rs.getInt(2);
                String initiatorClassName = rs.getString(3);

                Date initStartAt = rs.getTimestamp(4);
                Date initStopAt = rs.getTimestamp(5);
                String state = rs.getString(6);
                Integer currentJobId = rs.getInt(7);
                String nodeID = rs.getString(8);
                // A NULL currentjobid column comes back from getInt as 0, so 0 is mapped back to
                // null; a real job id of 0 therefore cannot be told apart from no job.
                if (currentJobId == 0) {
                    currentJobId = null;
                }

                JobInitiatorDTO dto = new JobInitiatorDTO(
                        initiatorId,
                        initiatorClassName,
                        initStartAt,
                        initStopAt,
                        state,
                        currentJobId,
                        generatedID);
                dto.nodeID = nodeID;

                initiators.add(dto);
            }
        } catch (Exception e) {
            EBP.logError("Could not restore the initiators values", e);
        }
        return initiators;
    }

    final protected String INSERT_JOB_INPUT_SQL =
            "INSERT INTO " + getJobInputTable() + "("
                    + "jobqid,"
                    + "jobqname,"
                    + "jobqclass,"
                    + "jobqtype,"
                    + "jobqmsgclass,"
                    + "jobqtime,"
                    + "jobqdataset,"
                    + "status,"
                    + "jobfileName,"
                    + "isspoolfilejob,"
                    + "jobdisposition,"
                    + "jobdebugport,"
                    + "jobowneruser,"
                    + "jobownergroups,"
                    + "jobqsubmittimestamp,"
                    + "jobqinitiatedtimestamp,"
                    + "jobqcompletedtimestamp,"
                    + "jobqlastmessage,"
                    + "resources,"
                    + "jobpriority,"
                    + "nodeid"
                    + ")VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    @Override
    synchronized public long insertJobInput(JobInputDTO dto) throws SQLException {
        checkAndUpdateDatabase();

        try (Connection conn = getConnection()) {
            try (PreparedStatement pstmt = conn.prepareStatement(INSERT_JOB_INPUT_SQL,
                    Statement.RETURN_GENERATED_KEYS);) {
                // The parameter index is advanced with i++ on every branch, including the null
                // branches, so each value stays matched to its column in INSERT_JOB_INPUT_SQL;
                // adding a column means adding exactly one setter here in the same position.
                int i = 1;
                pstmt.setInt(i++, dto.jobQId);
                pstmt.setString(i++, dto.jobQName);
                pstmt.setString(i++, dto.jobQClass);
                pstmt.setString(i++, dto.jobQType);
                pstmt.setString(i++, dto.jobQMsgClass);
                // A null queue time or debug port is bound as SQL NULL; unboxing null into setInt
                // would throw.
                if (dto.jobQTime == null) {
                    pstmt.setNull(i++, Types.NULL);
                } else {
                    pstmt.setInt(i++, dto.jobQTime);
                }
                pstmt.setString(i++, dto.jobQDataset);
                pstmt.setString(i++, dto.status);
                pstmt.setString(i++, dto.jobFileName);
                setBoolean(pstmt,i++, dto.isSpoolFileJob);
                pstmt.setString(i++, dto.jobDisposition);
                if (dto.jobDebugPort == null) {
                    pstmt.setNull(i++, Types.NULL);
                } else {
                    pstmt.setInt(i++, dto.jobDebugPort);
                }
                pstmt.setString(i++, dto.jobOwnerUser);
                pstmt.setString(i++, dto.jobOwnerGroups);
                pstmt.setTimestamp(i++, getTimeStamp(dto.jobQSubmitTimestamp));
                pstmt.setTimestamp(i++, getTimeStamp(dto.jobQInitiatedTimestamp));
                pstmt.setTimestamp(i++, getTimeStamp(dto.jobQCompletedTimestamp));
                // The last message is cut to its first 250 characters; a 300-character message is
                // stored as characters 0 to 249, and shorter or null values pass through
                // unchanged.
                if ((dto.jobQLastMessage != null) && (dto.jobQLastMessage.length() >= 250)) {
                    pstmt.setString(i++, dto.jobQLastMessage.substring(0, 250));
                } else {
                    pstmt.setString(i++, dto.jobQLastMessage);
                }
                // the current job step is stored in the resources column
                if ((dto.currentJobStep != null) && (dto.currentJobStep.length() >= 250)) {
                    pstmt.setString(i++, dto.currentJobStep.substring(0, 250));
                } else {
                    pstmt.setString(i++, dto.currentJobStep);
                }
                pstmt.setInt(i++, dto.jobPriority);
                pstmt.setString(i++, dto.nodeID);

                int affectedRows = pstmt.executeUpdate();
                if (affectedRows > 0) {
                    // Oracle returns a row id rather than the numeric key, so the generated id is
                    // resolved through a separate helper; the other databases read it from
                    // getGeneratedKeys.
                    if (isOracle()) {
                        long generated = getTableNameAndRowIDFromOracle(pstmt);
                        if (!conn.getAutoCommit()) {
                            conn.commit();
                        }
                        return generated;
                    } else {
                        ResultSet rs = pstmt.getGeneratedKeys();
                        if (rs.next()) {
                            long generated = rs.getLong(1);
                            if (!conn.getAutoCommit()) {
                                conn.commit();
                            }
                            return generated;
                        }
                    }
                }
                // Reached when no row was inserted or no generated key came back; the method then
                // returns 0, which callers must treat as failure.
                EBP.log(true, "HCI001E",
                        "Could not insert job input ");

            }
        } catch (Exception e) {
            EBP.logError("Could not insert job input", e);
        }
        return 0;
    }

    private final String INSERT_JOB_OUTPUT_SQL =
            "INSERT INTO " + getJobOutputTable() + "("
                    + "jobqid,"
                    + "refjobinputid,"
                    + "outqname,"
                    + "outqreturncode,"
                    + "outqmessageclass,"
                    + "outqlastmessage,"
                    + "status,"
                    + "isspoolfile,"
                    + "outqlastcompletedstep,"
                    + "outqcreatetimestamp)"
                    + "VALUES("
                    + "?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + "?,?,?)";

    @Override
    synchronized public long insertJobOutput(JobOutputDTO dto) throws SQLException {
        checkAndUpdateDatabase();
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(INSERT_JOB_OUTPUT_SQL,
                     Statement.RETURN_GENERATED_KEYS);) {
            pstmt.setInt(1, dto.outQId);
            pstmt.setLong(2, dto.jobInputGeneratedID);
            pstmt.setString(3, dto.outQName);
            pstmt.setInt(4, dto.outQReturnCode);
            pstmt.setString(5, dto.outQMessageClass);
            pstmt.setString(6, dto.outQLastMessage);
            pstmt.setString(7, dto.status);
            setBoolean(pstmt,8, dto.isSpoolFile);
            pstmt.setString(9, dto.outQlastCompletedStep);
            pstmt.setTimestamp(10, getTimeStamp(dto.outQCreateTimestamp));

            int affectedRows = pstmt.executeUpdate();
            if (affectedRows>0) {
                // Oracle returns a row id rather than the numeric key, so the generated id is
                // resolved through a separate helper.
                if (isOracle()) {
                    long generated = getTableNameAndRowIDFromOracle(pstmt);
                    if (!conn.getAutoCommit()) {
                        conn.commit();
                    }
                    return generated;
                } else {
                    ResultSet rs = pstmt.getGeneratedKeys();
                    if (rs.next()) {
                        long generated = rs.getLong(1);
                        if (!conn.getAutoCommit()) {
                            conn.commit();
                        }
                        return generated;
                    }
                }
            }
            // Reached only when no key is returned; the row, if any, is still committed even
            // though 0 is reported as the id.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not insert job output", e);
        }
        // Logged on every path that did not return a generated id, including after an exception.
        EBP.log(true, "HCI001E", "Could not insert job output ");
        return 0;
    }

    private final String INSERT_STEPSCC_SQL =
            "INSERT INTO " + getJobSCCTable() + "("
                    + "refjoboutputid,"
                    + "stepname,"
                    + "stepconditioncheck)"
                    + "VALUES("
                    + "?,"
                    + "?,"
                    + "?)";

}
