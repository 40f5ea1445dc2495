package com.welbenex.persistence;

import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.persistence.dto.ConsoleMessageDTO;
import com.welbenex.persistence.dto.JobInputDTO;
import com.welbenex.persistence.dto.OperatorMessageDTO;
import com.welbenex.persistence.dto.PropertyChangeLogDTO;
import com.welbenex.persistence.dto.QueueCardDTO;
import com.welbenex.persistence.dto.StepAssignDTO;
import com.welbenex.persistence.dto.StepConditionCheckDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {

	static final int CONSOLE_MESSAGE_MAX_LEN = 1000;
	
	// **********
	// * STEPSCC Fields
	// **********
	private final String INSERT_STEPSCC_SQL = "INSERT INTO " + getJobSCCTable() + "(refjoboutputid,stepname,stepconditioncheck)VALUES(?,?,?)";
	
	/**
	 * Inserts a batch of StepConditionCheckDTO entries into the database.
	 * 
	 * @param stepSCCList A list of StepConditionCheckDTO entries to be inserted.
	 * @throws SQLException If a database access error occurs.
	 */
	@Override
	public synchronized void insertStepConditionChecks(List<StepConditionCheckDTO> stepSCCList) throws SQLException {
	    // The schema is checked before a connection is taken, so the INSERT runs against an
	    // up-to-date table layout.
	    checkAndUpdateDatabase();
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_STEPSCC_SQL)) {
	        // With an empty list the batch executes with nothing added. Unlike insertQueueCards,
	        // there is no early return.
	        for (StepConditionCheckDTO jos : stepSCCList) {
	            pstmt.setLong(1, jos.jobOutputGeneratedID);
	            pstmt.setString(2, jos.stepName);
	            pstmt.setString(3, jos.stepConditionCheck);
	            pstmt.addBatch();  // Add to batch for batch execution
	        }
	        pstmt.executeBatch();  // Batch execute
	        
	        // The driver commits each statement itself when auto-commit is on. Otherwise the batch
	        // must be committed before the connection closes or it is lost.
	        if (conn.getAutoCommit() == false) {
	            conn.commit();
	        }
	    } catch (Exception e) {
	        // Failures are only logged, so callers never receive the declared SQLException. A
	        // failed batch may leave some rows already inserted.
	        EBP.logError("Could not insert the step assign values", e);
	    }
	}
	
	// **********
	// * STEPASSIGN Fields
	// **********
	private final String INSERT_STEPASSIGN_SQL = "INSERT INTO " + getJobStepAssignTable() + "(refjoboutputid,failure,stepinput,stepappend,stepclean,stepname,"
			+ "stepdname,stepmsgclass,stepwriter,steprc,"
			+ "stepdatasetname,stepform,stepcommentname,"
			+ "stepstartdate,stependdate)"
			+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	@Override
	/**
	 * Inserts a batch of StepAssignDTO entries into the database.
	 * 
	 * @param stepSAList A list of StepAssignDTO entries to be inserted.
	 * @throws SQLException If a database access error occurs.
	 */
	public synchronized void insertStepAssigns(List<StepAssignDTO> stepSAList) throws SQLException {
		checkAndUpdateDatabase();
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_STEPASSIGN_SQL)) {
	        for (StepAssignDTO sa : stepSAList) {
	            pstmt.setLong(1, sa.jobOutputGeneratedID);
	            // Booleans go through the shared setBoolean helper so every table stores them the
	            // same way.
	            setBoolean(pstmt, 2, sa.failure);
	            setBoolean(pstmt, 3, sa.stepInput);
	            setBoolean(pstmt, 4, sa.stepAppend);
	            setBoolean(pstmt, 5, sa.stepClean);
	            pstmt.setString(6, sa.stepName);
	            pstmt.setString(7, sa.stepDDName);
	            pstmt.setString(8, sa.stepMsgClass);
	            pstmt.setString(9, sa.stepWriter);
	            pstmt.setInt(10, sa.stepRC);
	            pstmt.setString(11, sa.stepDatasetName);
	            pstmt.setString(12, sa.stepForm);
	            pstmt.setString(13, sa.stepCommentName);
	            // Start and end dates go through getTimeStamp, which the other inserts also use
	            // for Date fields.
	            pstmt.setTimestamp(14, getTimeStamp(sa.getStepStartDate()));
	            pstmt.setTimestamp(15, getTimeStamp(sa.getStepEndDate()));
	            pstmt.addBatch();  // Add to batch for batch execution
	        }
	        pstmt.executeBatch();  // Batch execute
	        
	        if (conn.getAutoCommit() == false) {
	            conn.commit();
	        }
	    } catch (Exception e) {
	        // Errors are logged, not thrown. Rows written before the failure depend on the
	        // driver's batch behavior.
	        EBP.logError("Could not insert the step assign values", e);
	    }
	}
	
	// **********
	// * JOBQUEUE Fields
	// **********
	private final String INSERT_JOBQUEUE_SQL = "INSERT INTO " + getJobQueueTable() + "(refjoboutputid,jobqid,type,msgclass,disposition,destination,jnm,fno,lst,priority,stepname,isDefaultCard,isInheritedCard)"
			+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	@Override
	/**
     * Inserts a list of QueueCardDTO entities into the database.
     * This method is intended to use JDBC batch processing to insert multiple queue cards efficiently.
     * 
     * @param queueCards The list of QueueCardDTO entities to be inserted.
     */
	public void insertQueueCards(List<QueueCardDTO> queueCards) throws SQLException {
		// Check to see if we have anything to insert
		if (queueCards.isEmpty()) { return; }
		
		// Validate that the database is a correct schema
		checkAndUpdateDatabase();
		
	    // All cards go in one batch with a single commit, so they are written together as one unit
	    // of work.
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_JOBQUEUE_SQL)) {
	    	for (QueueCardDTO qc : queueCards) {				
				pstmt.setLong(1, qc.jobOutputGeneratedID);
				pstmt.setInt(2, qc.jobId);
				pstmt.setString(3, qc.type);
				pstmt.setString(4, qc.msgClass);
				pstmt.setString(5, qc.disposition);
				pstmt.setString(6, qc.destination);
				pstmt.setString(7, qc.jnm);
				pstmt.setString(8, qc.fno);
				pstmt.setString(9, qc.lst);
				pstmt.setInt(10, qc.priority);
				pstmt.setString(11, qc.stepName);
				setBoolean(pstmt, 12, qc.isDefaultCard);
				setBoolean(pstmt, 13, qc.isInheritedCard);
				pstmt.addBatch();
			}
			
	    	// Execute the batch of inserts
	        pstmt.executeBatch();
	        
			if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			// Errors are only logged, and the declared SQLException is never thrown.
			EBP.logError("Could not insert the queue card values", e);
		}
	}
	
	// ***************************************************************************************************************
	// * Entry:     JobInput Table
	// ***************************************************************************************************************
	
	protected final String UPDATE_JOB_INPUT_SQL = "UPDATE " + getJobInputTable() + " SET "
			+ "jobqclass = ?, "
			+ " jobqmsgclass = ?, "
			+ " jobqtime = ?, "
			+ " jobqdataset = ?, "
			+ " status = ?, "
			+ " jobfilename = ?, "
			+ " isspoolfilejob = ?, "
			+ " jobdisposition = ?, "
			+ " jobdebugport = ?, "
			+ " jobowneruser = ?, "
			+ " jobownergroups = ?, "
			+ " jobqsubmittimestamp = ?, "
			+ " jobqinitiatedtimestamp = ?, "
			+ " jobqcompletedtimestamp = ?, "
			+ " jobqlastmessage = ?, "
			+ " resources = ? , "
			+ "jobpriority = ? , nodeid = ?"
			+ " WHERE id = ?";
	
	@Override
	/**
     * Updates the job input entry in the database.
     * 
     * @param jobList The job input entry to update.
     * @throws SQLException Thrown if there is an issue with the database for updating operations.
     */
	public synchronized void updateJobInput(JobInputDTO jobList) throws SQLException {
		// Validate that the database is a correct schema
		checkAndUpdateDatabase();
		
		// The schema check runs even in read-only mode, and then the update is skipped without
		// logging. Callers cannot tell a skipped update from a successful one.
		if ( isDatabaseReadOnly ) { return; }
		
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_JOB_INPUT_SQL)) {						
			pstmt.setString(1, jobList.jobQClass);
			pstmt.setString(2, jobList.jobQMsgClass);
			// Integer fields may be null. Unboxing a null into setInt would throw, so SQL NULL is
			// bound instead.
			if ( jobList.jobQTime == null ) {
				pstmt.setNull(3, java.sql.Types.NULL);
			} else {
				pstmt.setInt(3, jobList.jobQTime);
			}
			pstmt.setString(4, jobList.jobQDataset);
			pstmt.setString(5, jobList.status);
			pstmt.setString(6, jobList.jobFileName);
			setBoolean(pstmt, 7, jobList.isSpoolFileJob);
			pstmt.setString(8, jobList.jobDisposition);
			// Null debug port means no port is stored, and SQL NULL is bound.
			if ( jobList.jobDebugPort == null ) {
				pstmt.setNull(9, java.sql.Types.NULL);
			} else {
				pstmt.setInt(9, jobList.jobDebugPort);
			}
			pstmt.setString(10, jobList.jobOwnerUser);
			pstmt.setString(11, jobList.jobOwnerGroups);
			pstmt.setTimestamp(12, getTimeStamp(jobList.jobQSubmitTimestamp));
			pstmt.setTimestamp(13, getTimeStamp(jobList.jobQInitiatedTimestamp));
			pstmt.setTimestamp(14, getTimeStamp(jobList.jobQCompletedTimestamp));
			// Messages of 250 characters or more are cut to their first 250 characters. Null
			// passes through and is stored as SQL NULL.
			if ( jobList.jobQLastMessage != null && jobList.jobQLastMessage.length() >= 250 ) {
				pstmt.setString(15, jobList.jobQLastMessage.substring(0, 250));
			} else {
				pstmt.setString(15, jobList.jobQLastMessage);
			}
			// The resources column is filled from currentJobStep, not from a resources field.
			// Values of 250 or more characters are cut to 250, as with the last message.
			if ( jobList.currentJobStep != null && jobList.currentJobStep.length() >= 250 ) {
				pstmt.setString(16, jobList.currentJobStep.substring(0, 250));
			} else {
				pstmt.setString(16, jobList.currentJobStep);
			}
			pstmt.setInt(17, jobList.jobPriority);
			pstmt.setString(18, jobList.nodeID);
			// The row is matched on persistID. The job itself must already have been inserted.
			pstmt.setLong(19, jobList.persistID);
			
	        int rowsAffected = pstmt.executeUpdate();
	        
	        // Any row count other than 1 is only logged, and the statement is still committed.
	        if ( rowsAffected != 1 ) { EBP.log(true, "HCI001E", new Object[]{"Could not update job input entry"}); }
            
            if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			EBP.logError("Could not update the job input values", e);
		}
	}
	
	// ***************************************************************************************************************
	// * Entry:     PROPERTY_CHANGE_LOG Table
	// ***************************************************************************************************************
	private final String INSERT_PROPERTY_CHANGE_LOG_SQL = "INSERT INTO " + getPropertyChangeLogTable() +
        "(userName,userGroups,propertyName,oldValue,newValue,updateTimestamp)" +
        "VALUES(?,?,?,?,?,?)";
	/**
	 * Inserts a new property change log entry into the database.
	 * 
	 * @param pcl The PropertyChangeLogDTO object containing the data of the property change log to be inserted.
	 * @return The auto-generated ID of the inserted PropertyChangeLog.
	 * @throws SQLException If there is a database error during the operation.
	 */
    @Override
	public synchronized long insertPropertyChangeLog(PropertyChangeLogDTO pcl) throws SQLException {
		// Validate that the database is a correct schema
		checkAndUpdateDatabase();
		
		// Stays 0 unless a key is read back after a successful insert.
		long PropertyChangeLogID = 0;
		
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_PROPERTY_CHANGE_LOG_SQL, Statement.RETURN_GENERATED_KEYS)) {
			pstmt.setString(1, pcl.userName);
			pstmt.setString(2, pcl.userGroups);
			pstmt.setString(3, pcl.propertyName);
			pstmt.setString(4, pcl.oldValue);
			pstmt.setString(5, pcl.newValue);
			// A null timestamp is bound as SQL NULL with Types.NULL instead of going through
			// getTimeStamp.
			if ( pcl.updateTimestamp == null ) {
				pstmt.setNull(6, java.sql.Types.NULL);
			} else {
				pstmt.setTimestamp(6, getTimeStamp(pcl.updateTimestamp));
			}
			
	        int affectedRows = pstmt.executeUpdate();
	        
	        if (affectedRows <= 0) {
	            EBP.log(true, "HCI001E", new Object[]{"Issue with inserting property change log. It could not be inserted"});
	        } else {
	            // Oracle gets the new key through a separate helper instead of getGeneratedKeys.
	            // The commit happens only after the key is read, on both branches.
	            if (isOracle()) {
	                // Attempt to get the table name and row ID from Oracle
	                PropertyChangeLogID = getTableNameAndRowIDFromOracle(pstmt);
	                if (conn.getAutoCommit() == false) { conn.commit(); }
	            } else {
	                // Assume the database supports getGeneratedKeys()
	                ResultSet rs = pstmt.getGeneratedKeys();
	                // Without a generated-key row nothing is committed. With auto-commit off, the
	                // insert is left uncommitted when the connection closes, and the method
	                // returns 0.
	                if (rs.next()) {
	                	PropertyChangeLogID = rs.getLong(1);
	                	if (conn.getAutoCommit() == false) { conn.commit(); }
	                }
	            } 
	        }
		} catch (Exception e) {
			EBP.logError("Could not insert the property change log values", e);
		}
		// A return of 0 means the row was not inserted, no key came back, or an error was logged.
		// Exceptions are not rethrown.
		return PropertyChangeLogID;
	}
			
	protected final String UPDATE_PROPERTY_CHANGE_LOG_SQL = "UPDATE " + getPropertyChangeLogTable() + " SET "
			+ "userName = ?, "
			+ " userGroups = ?, "
			+ " propertyName = ?, "
			+ " oldValue = ?, "
			+ " newValue = ?, "
			+ " updateTimestamp = ?"
			+ " WHERE id = ?";
	
	@Override
	/**
     * Updates the entry of pcl in the database.
     * 
     * @param pcl The property change log entry to update.
     * @throws SQLException Thrown if there is an issue with the database for updating operations.
     */
	public synchronized void updatePropertyChangeLog(PropertyChangeLogDTO pcl) throws SQLException {
		// Validate that the database is a correct schema
		checkAndUpdateDatabase();
		
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_PROPERTY_CHANGE_LOG_SQL)) {						
			pstmt.setString(1, pcl.userName);
			pstmt.setString(2, pcl.userGroups);
			pstmt.setString(3, pcl.propertyName);
			pstmt.setString(4, pcl.oldValue);
			pstmt.setString(5, pcl.newValue);
			if ( pcl.updateTimestamp == null ) {
				pstmt.setNull(6, java.sql.Types.NULL);
			} else {
				pstmt.setTimestamp(6, getTimeStamp(pcl.updateTimestamp));
			}
			pstmt.setLong(7, pcl.generatedID);
			
	        int rowsAffected = pstmt.executeUpdate();
	        
	        // No match on generatedID is logged only. Errors from this method are not rethrown.
	        if ( rowsAffected != 1 ) { EBP.log(true, "HCI001E", new Object[]{"Could not update property change log entry"}); }
            
            if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			EBP.logError("Could not insert the property change log values", e);
		}
	}
	
	@Override
	/**
	 * Retrieves all console messages that were created between the specified start and end dates.
	 * The method excludes the end date from the results.
	 * 
	 * @param begin The start date of the range.
	 * @param end The end date of the range (exclusive).
	 * @return A list of ConsoleMessageDTO objects representing console messages created within the given date range, ordered by creation time in descending order.
	 */
	public List<ConsoleMessageDTO> getConsoleMessagesBetweenDates(LocalDate begin, LocalDate end) {
	    // The end date is exclusive. To include a whole day, pass the following day as end; for
	    // example, begin 2-Mar and end 3-Mar covers all of 2-Mar.
	    String selectSQL = "SELECT id, nodeid, text_column, created_at FROM " + getConsoleLogMessagesTable()
	            + " WHERE created_at >= ? AND created_at < ? ORDER BY created_at DESC";
	    
	    List<ConsoleMessageDTO> consoleMessages = new ArrayList<>();
	    
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectSQL)) {
	        // Convert the LocalDate bounds to SQL dates
	        pstmt.setDate(1, java.sql.Date.valueOf(begin));
	        pstmt.setDate(2, java.sql.Date.valueOf(end));
	        
	        ResultSet rs = pstmt.executeQuery();
	        
	        while (rs.next()) {
	            ConsoleMessageDTO messageDTO = new ConsoleMessageDTO(
	            		rs.getLong("id"),
	                    rs.getString("text_column"),
	                    rs.getString("nodeid"),
	                    new Date(rs.getTimestamp("created_at").getTime())  // Convert SQL timestamp to Date
	            );
	            // Add to the list
	            consoleMessages.add(messageDTO);
	        }
	        
	    } catch (Exception e) {
			// Log the error
	    	EBP.logError("Could not get the console message values", e);
		}
	    
	    // Always non-null. On any database error the list is empty or partly filled, and the error
	    // is only logged.
	    return consoleMessages;
	}
	
	@Override
	public List<ConsoleMessageDTO> searchConsoleMessages(LocalDate startDate, LocalDate endDate, String message, String nodeId, Integer start, Integer size) {
	    String selectSQL = "SELECT id, nodeid, text_column, created_at FROM " + getConsoleLogMessagesTable() +
	                       " WHERE created_at >= ? AND created_at < ?";
	    
	    // Append optional filters
	    if (message != null && !message.isEmpty()) {
	        selectSQL += " AND text_column LIKE ?";
	    }
	    
	    if (nodeId != null && !nodeId.isEmpty()) {
	        selectSQL += " AND nodeid LIKE ?";
	    }
	    
	    // Pagination support
	    selectSQL += " ORDER BY created_at DESC LIMIT ? OFFSET ?";

	    List<ConsoleMessageDTO> consoleMessages = new ArrayList<>();
	    
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectSQL)) {
	        // Placeholders are numbered in the same order the filters were appended above. Both
	        // if-conditions must stay identical to those, or the parameters shift out of place.
	        int index = 1;
	        pstmt.setDate(index++, java.sql.Date.valueOf(startDate));
	        pstmt.setDate(index++, java.sql.Date.valueOf(endDate));

	        if (message != null && !message.isEmpty()) {
	            // The message is wrapped as %message%, so the match is a substring search. Any %
	            // or _ typed by the caller acts as a wildcard.
	            pstmt.setString(index++, "%" + message + "%");
	        }
	        
	        if (nodeId != null && !nodeId.isEmpty()) {
	            pstmt.setString(index++, "%" + nodeId + "%");
	        }

	        // LIMIT takes size and OFFSET takes start, unboxed from Integer. A null size or start
	        // throws here, which the catch below logs, returning an empty list.
	        pstmt.setInt(index++, size);  // LIMIT
	        pstmt.setInt(index++, start);  // OFFSET

	        ResultSet rs = pstmt.executeQuery();
	        
	        while (rs.next()) {
	            ConsoleMessageDTO messageDTO = new ConsoleMessageDTO(
	                rs.getLong("id"),
	                rs.getString("text_column"),
	                rs.getString("nodeid"),
	                new Date(rs.getTimestamp("created_at").getTime())
	            );
	            consoleMessages.add(messageDTO);
	        }
	        
	    } catch (Exception e) {
	        // Log the error
	    	EBP.logError("Could not get the console message values", e);
	    }

	    // On failure the list is empty or partly filled, and the error is only logged.
	    return consoleMessages;
	}
	
	@Override
	public Long countConsoleMessages(LocalDate startDate, LocalDate endDate, String message, String nodeId) {
	    // The count stays 0 when the query fails, so 0 may mean either no rows or an error.
	    Long count = 0L;
	    
	    // Start building the base query for counting
	    String countSQL = "SELECT COUNT(*) FROM " + getConsoleLogMessagesTable() +
	                      " WHERE created_at >= ? AND created_at < ?";
	    
	    // Dynamically append optional filters
	    if (message != null && !message.isEmpty()) {
	        countSQL += " AND text_column LIKE ?";
	    }
	    
	    if (nodeId != null && !nodeId.isEmpty()) {
	        countSQL += " AND nodeid LIKE ?";
	    }

	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(countSQL)) {
	        // Parameter order must follow the order the filters were appended to countSQL, so
	        // these conditions mirror the ones above exactly.
	        int index = 1;
	        pstmt.setDate(index++, java.sql.Date.valueOf(startDate));
	        pstmt.setDate(index++, java.sql.Date.valueOf(endDate));

	        // Set message filter if provided
	        if (message != null && !message.isEmpty()) {
	            pstmt.setString(index++, "%" + message + "%");
	        }
	        
	        // Set nodeId filter if provided
	        if (nodeId != null && !nodeId.isEmpty()) {
	            pstmt.setString(index++, "%" + nodeId + "%");
	        }
	        
	        ResultSet rs = pstmt.executeQuery();
	        
	        // Retrieve the count result
	        while (rs.next()) {
	            // COUNT(*) returns one row, so the loop runs once.
	            count = rs.getLong(1);
	        }
	        
	    } catch (Exception e) {
	        EBP.logError("Could not count the console message values", e);
	    }
	    
	    return count;
	}
	
	// ***************************************************************************************************************
	// * Entry:     CONSOLE_LOG_MESSAGES Table
	// ***************************************************************************************************************
	private final String INSERT_CONSOLE_MESSAGE_SQL = "INSERT INTO " + getConsoleLogMessagesTable() +
	                                         " (text_column, nodeid) VALUES (?, ?)";

	/**
	 * Inserts a new message into the CONSOLE_LOG_MESSAGES table.
	 * Truncates the message if it exceeds the maximum length (CONSOLE_MESSAGE_MAX_LEN).
	 * 
	 * @param message The message to be logged.
	 */
	@Override
	public void insertMessage(String message) {
	    // Validate that the database is a correct schema
		checkAndUpdateDatabase();
		
		// In read-only mode no console message is stored, but the schema check has already run.
		if ( isDatabaseReadOnly ) { return; }
		
	    // Truncate the message if it's too long
	    if (message != null && message.length() > CONSOLE_MESSAGE_MAX_LEN) {
	        // Cuts to CONSOLE_MESSAGE_MAX_LEN - 4 characters and adds "...", so a 1500-char
	        // message becomes 996 + 3 = 999 characters. A message of exactly
	        // CONSOLE_MESSAGE_MAX_LEN is stored unchanged.
	        message = message.substring(0, CONSOLE_MESSAGE_MAX_LEN - 1 - 3) + "...";
	    }
	    
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_CONSOLE_MESSAGE_SQL)) {
	        pstmt.setString(1, message);
	        pstmt.setString(2, EBPConfig.getNodeID());
	        pstmt.executeUpdate();
	        
	        if (conn.getAutoCommit() == false) { conn.commit(); }
	        
	    } catch (Exception e) {
	        // Log the error
	    	EBP.logError("Could not insert the console message values", e);
	    }
	}
	
	private final String INSERT_OPERATOR_MESSAGE_SQL = "INSERT INTO " + getOperatorMessageTable() +
	        "(jobId,messageContent,operatorResponse,messageTimestamp,responseTimestamp,descriptorCode,routingCode,shouldReply)" +
	        "VALUES(?,?,?,?,?,?,?,?)";
	/**
	 * Inserts a new OperatorMessageDTO into the database.
	 * 
	 * @param oper The OperatorMessageDTO object containing the data to be inserted.
	 * @return The generated ID for the newly inserted OperatorMessage.
	 * @throws SQLException If a database error occurs or the insertion fails.
	 */
    @Override
    public synchronized long insertOperatorMessage(OperatorMessageDTO oper) throws SQLException {
    	// Validate that the database is a correct schema
		checkAndUpdateDatabase();
		
		// Stays 0 unless a key is read back. Unlike the property change log, errors are rethrown
		// here after logging.
		long operatorMessageID = 0;
		
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_OPERATOR_MESSAGE_SQL, Statement.RETURN_GENERATED_KEYS)) {
			pstmt.setLong(1, oper.jobId);
			pstmt.setString(2, oper.messageContent);
			pstmt.setString(3, oper.operatorResponse);
			pstmt.setTimestamp(4, getTimeStamp(oper.messageTimestamp));
			pstmt.setTimestamp(5, getTimeStamp(oper.responseTimestamp));
			pstmt.setString(6, oper.descriptorCode);
			pstmt.setString(7, oper.routingCode);
			setBoolean(pstmt, 8, oper.shouldReply);
			
	        int affectedRows = pstmt.executeUpdate();
	        
	        if (affectedRows <= 0) {
	            EBP.log(true, "HCI001E", new Object[]{"Issue with inserting operator message. It could not be inserted"});
	        } else {
	            if (isOracle()) {
	                // Attempt to get the table name and row ID from Oracle
	                operatorMessageID = getTableNameAndRowIDFromOracle(pstmt);
	                if (conn.getAutoCommit() == false) { conn.commit(); }
	            } else {
	                // Assume the database supports getGeneratedKeys()
	                ResultSet rs = pstmt.getGeneratedKeys();
	                // If no key row comes back, the insert is not committed when auto-commit is
	                // off, and 0 is returned.
	                if (rs.next()) {
	                	operatorMessageID = rs.getLong(1);
	                	if (conn.getAutoCommit() == false) { conn.commit(); }
	                }
	            } 
	        }
		} catch (Exception e) {
			EBP.logError("Could not insert the operator message values", e);
			// Rethrown so callers see the failure. The insert methods above only log.
			throw e;
		}
		return operatorMessageID;
	}
			
	protected final String UPDATE_OPERATOR_MESSAGE_SQL = "UPDATE " + getOperatorMessageTable() + " SET "
			+ "jobId = ?, "
			+ " messageContent = ?, "
			+ " operatorResponse = ?, "
			+ " messageTimestamp = ?, "
			+ " responseTimestamp = ?, "
			+ " descriptorCode = ?, "
			+ " routingCode = ?, "
			+ " shouldReply = ?"
			+ " WHERE id = ?";
	
	@Override
	/**
	 * Updates the entry of oper in the database.
	 * 
	 * @param oper The oper entry to update.
	 * @throws SQLException Thrown if there is an issue with the database for updating operations.
	 */
	public synchronized void updateOperatorMessage(OperatorMessageDTO oper) throws SQLException {
		// Validate that the database is a correct schema
		checkAndUpdateDatabase();
		
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_OPERATOR_MESSAGE_SQL)) {						
			pstmt.setLong(1, oper.jobId);
			pstmt.setString(2, oper.messageContent);
			pstmt.setString(3, oper.operatorResponse);
			// Null timestamps are bound as an explicit SQL NULL here. The insert passes them
			// through getTimeStamp instead.
			if ( oper.messageTimestamp == null ) {
				pstmt.setNull(4, java.sql.Types.NULL);
			} else {
				pstmt.setTimestamp(4, getTimeStamp(oper.messageTimestamp));
			}
			if ( oper.responseTimestamp == null) {
				pstmt.setNull(5, java.sql.Types.NULL);
			} else {
				pstmt.setTimestamp(5, getTimeStamp(oper.responseTimestamp));
			}
			pstmt.setString(6, oper.descriptorCode);
			pstmt.setString(7, oper.routingCode);
			setBoolean(pstmt, 8, oper.shouldReply);
			pstmt.setLong(9, oper.generatedID);
			
	        int rowsAffected = pstmt.executeUpdate();
	        
	        // Zero rows means no row has this generatedID, and more than one means duplicate ids.
	        // Either case is only logged, and the commit still runs.
	        if ( rowsAffected != 1 ) { EBP.log(true, "HCI001E", new Object[]{"Could not update operator message entry"}); }
            
            if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			EBP.logError("Could not insert the operator message values", e);
			// Rethrown after logging, unlike the job input and property change log updates, which
			// only log.
			throw e;
		}
	}
	
	private final String SELECT_OPERATOR_MESSAGE_BY_ID_QUERY = "select * from " + getOperatorMessageTable() + " where id = ?";
	/**
	 * Retrieves a specific OperatorMessageDTO from the database by its ID.
	 * 
	 * @param operatorMessageId The unique identifier of the operator message.
	 * @return The OperatorMessageDTO corresponding to the provided ID.
	 * @throws SQLException If a database error occurs or the retrieval fails.
	 */
    @Override
    public OperatorMessageDTO getOperatorMessage(Integer operatorMessageId) throws SQLException {
    	// Validate that the database is a correct schema
		checkAndUpdateDatabase();
		
		List<OperatorMessageDTO> operatorMessages = new ArrayList<OperatorMessageDTO>();
		
		try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(SELECT_OPERATOR_MESSAGE_BY_ID_QUERY)) {
			// The Integer id is unboxed, so a null id throws NullPointerException; it is logged
			// and rethrown.
			stmt.setLong(1, operatorMessageId);
			
			// All matching rows are mapped, but only the first is returned. An id with no row
			// gives null.
			operatorMessages = mapOperatorMessageResultSet(stmt);
									
            // Commits even for a read-only select so that, with auto-commit off, the connection is
            // not returned with an open transaction.
            if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			EBP.logError("Could not restore the operator message values", e);
			throw e;
		}
		// Returns null when no row has this id.
		return operatorMessages.size() > 0 ? operatorMessages.get(0) : null;
	}
}
