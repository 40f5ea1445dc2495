/*
 * Provides the batch platform's database store for jobs, classes, initiators, nodes, locks,
 * datasets and catalog data. getInstance hands out a single store, and only while the database
 * object store or plex mode is enabled in EBPConfig. Connection settings and the table suffix are
 * read from EBPConfig once, when the store is built. Each table name getter joins a fixed base
 * name to that suffix, and the abstract methods leave the SQL to a subclass. getConnection opens a
 * fresh connection on each call, and the caller must close it.
 */
package com.welbenex.persistence;

import com.welbenex.api.dto.EBPPlexActionDTO;
import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.dto.GDGDataDTO;
import com.welbenex.api.dto.JobDDHistoryDTO;
import com.welbenex.api.dto.JobListFilter;
import com.welbenex.api.dto.catalogs.CatalogListFilter;
import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.persistence.dto.ConsoleMessageDTO;
import com.welbenex.persistence.dto.DCBDBPersistenceDTO;
import com.welbenex.persistence.dto.EBPNodeDTO;
import com.welbenex.persistence.dto.GDGPropsDTO;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;
import com.welbenex.persistence.dto.JobInitiatorDTO;
import com.welbenex.persistence.dto.JobInputDTO;
import com.welbenex.persistence.dto.JobOutputDTO;
import com.welbenex.persistence.dto.JobPropertyDTO;
import com.welbenex.persistence.dto.JobUniqueIdDTO;
import com.welbenex.persistence.dto.OperatorMessageDTO;
import com.welbenex.persistence.dto.PropertyChangeLogDTO;
import com.welbenex.persistence.dto.QueueCardDTO;
import com.welbenex.persistence.dto.ResourceLockDTO;
import com.welbenex.persistence.dto.StepAssignDTO;
import com.welbenex.persistence.dto.StepConditionCheckDTO;
import com.welbenex.persistence.dto.TapeDatasetDTO;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The job persistence store: the objects of the batch platform kept in a database instead of in
 * files. The connection comes from the settings db.url, db.user, db.pass and db.driver; every table
 * name carries the suffix db.table.ext.
 */
public abstract class JobPersistenceDB {

	/**
	 * Shared by every caller and assigned only inside the synchronized getInstance, so at most one
	 * store is ever built per class loader.
	 */
	private static JobPersistenceDB instance;

	/**
	 * Optional JDBC driver class name. When it is null or empty, getConnection skips loading a
	 * class and leaves the choice of driver to DriverManager.
	 */
	protected String driver = EBPConfig.getPropertyString("db.driver");

	/**
	 * Wrapped in value() so that a missing db.table.ext gives an empty suffix rather than null.
	 * Plain concatenation would otherwise turn "jobinput" into "jobinputnull". With db.table.ext
	 * set to "_t", getJobInputTable returns "jobinput_t".
	 */
	protected String tableExt = value(EBPConfig.getPropertyString("db.table.ext"));

	/**
	 * True only for the exact word yes in any case, such as "YES" or "Yes". A missing setting,
	 * "true" or "1" all leave it false.
	 */
	protected boolean isDatabaseReadOnly = "yes".equalsIgnoreCase(EBPConfig.getPropertyString("db.readonly"));

	/**
	 * Starts false for each new store, and subclasses read and set it.
	 */
	protected boolean hasCheckedForTables = false;

	/**
	 * url, user and pass are read once, when the store is built, and are passed unchanged to
	 * DriverManager on every getConnection call. A change to these settings later has no effect on
	 * a store that already exists.
	 */
	private final String url = EBPConfig.getPropertyString("db.url");

	private final String user = EBPConfig.getPropertyString("db.user");

	private final String pass = EBPConfig.getPropertyString("db.pass");

	/**
	 * The store, created on first use, or null while neither the DB object store nor plex mode is
	 * on.
	 */
	public static synchronized JobPersistenceDB getInstance() {
		// This test runs on every call, before the cached instance is looked at. If both settings
		// read as off, the call returns null even when a store was built earlier, so callers must
		// check for null.
		if (!EBPConfig.isDBObjectStoreEnabled() && !EBPConfig.isEBPPlexEnabled()) {
			return null;
		}
		// Lazy creation inside a synchronized method, so two threads calling at once still get the
		// same object. The class built here is always the SQL Server store, whatever db.driver
		// names.
		if (instance == null) {
			instance = new JobPersistenceDBSQLServer();
		}
		return instance;
	}

	/**
	 * The JDBC URL of the SQLite database that keeps the dataset catalog when no other is set:
	 * db.sqlite.path, or ebp.sqlite in the EBP home.
	 */
	public static String getSqlitePath() {
		// Used when db.sqlite.path is unset or empty. With an EBP home of /opt/ebp, for example,
		// the result is "jdbc:sqlite:/opt/ebp/ebp.sqlite", with the path separator coming from
		// File.getPath on the running platform.
		String path = EBPConfig.getPropertyString("db.sqlite.path");
		if (path == null || path.isEmpty()) {
			path = new File(EBP.getHome(), "ebp.sqlite").getPath();
		}
		return "jdbc:sqlite:" + path;
	}

	/**
	 * Maps a missing setting to the empty string, and any other value passes through unchanged.
	 */
	private static String value(String setting) {
		return setting == null ? "" : setting;
	}

	public Connection getConnection() throws SQLException {
		// Loading the class registers an older driver that lacks the JDBC service-loader entry. A
		// missing class is rethrown as SQLException, so callers handle only one kind of exception.
		if (driver != null && !driver.isEmpty()) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver not found: " + driver, e);
			}
		}
		// A new connection is opened on every call, with no pooling here. The caller owns it and
		// must close it, for example with try-with-resources.
		return DriverManager.getConnection(url, user, pass);
	}

	/**
	 * Whether the table exists, its name compared without regard to case.
	 */
	protected boolean doesTableExist(Connection connection, String tableName) throws SQLException {
		// Passing null for catalog, schema, name pattern and types lists every table the metadata
		// exposes. A table of that name in any schema therefore counts as a match. The
		// try-with-resources block closes the result set even on the early return.
		try (ResultSet rs = connection.getMetaData().getTables(null, null, null, null)) {
			while (rs.next()) {
				if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
					return true;
				}
			}
		}
		return false;
	}

	protected Timestamp getTimeStamp(Date date) {
		// A null date gives a null Timestamp, so it can be bound to a nullable column. Otherwise
		// the milliseconds are copied unchanged.
		return date == null ? null : new Timestamp(date.getTime());
	}

	public String getJobClassTable() {
		return "jobclass" + tableExt;
	}

	public String getJobInitTable() {
		return "jobinit" + tableExt;
	}

	public String getJobInputTable() {
		return "jobinput" + tableExt;
	}

	public String getJobOutputTable() {
		return "joboutput" + tableExt;
	}

	public String getJobStepAssignTable() {
		return "jobstepassign" + tableExt;
	}

	public String getJobQueueTable() {
		return "jobqueue" + tableExt;
	}

	public String getJobSCCTable() {
		return "jobstepcc" + tableExt;
	}

	public String getDTRSETPTable() {
		return "dtrsetp" + tableExt;
	}

	public String getPropertyChangeLogTable() {
		return "propertychangelog" + tableExt;
	}

	public String getOperatorMessageTable() {
		return "operatormessage" + tableExt;
	}

	public String getConsoleLogMessagesTable() {
		return "consolelogmessages" + tableExt;
	}

	public String getEBPPlexActionTable() {
		return "ebpplexaction" + tableExt;
	}

	public String getEBPPlexConfigActionTable() {
		return "ebpplexconfigaction" + tableExt;
	}

	public String getEBPNodeTable() {
		return "ebpnode" + tableExt;
	}

	public String getJobPropertiesTable() {
		return "jobproperties" + tableExt;
	}

	public String getGDGPropsTable() {
		return "gdgprops" + tableExt;
	}

	public String getTapeDatasetsTable() {
		return "tapedatasets" + tableExt;
	}

	public String getEBPDataLockingTable() {
		return "ebpdatalocking" + tableExt;
	}

	public String getJobUniqueIdTable() {
		return "jobuniqueid" + tableExt;
	}

	public String getJobDDHistoryTable() {
		return "jobddhistory" + tableExt;
	}

	/**
	 * Unlike the other base names, this one is upper case. doesTableExist compares names without
	 * regard to case, but SQL that quotes names may still depend on the case.
	 */
	public String getDCBDBTable() {
		return "DCBDB" + tableExt;
	}

	/**
	 * The sequence name is built the same way as the table names, so one db.table.ext setting
	 * moves the sequence along with the tables.
	 */
	public String getJobIDSequence() {
		return "jobidsequence" + tableExt;
	}

	/** Creates the tables and sequences that are missing. */
	public abstract void checkAndUpdateDatabase();

	protected abstract boolean doesSequenceExist(Connection connection, String actualSequenceName) throws SQLException;

	/** The paging clause appended to a filtered job list: offset first, then page size. */
	public abstract String getPaginationFilter();

	public abstract long insertJobClass(JobClassPersistenceDTO jobClassPersistenceDTO) throws SQLException;

	public abstract void updateJobClass(JobClassPersistenceDTO dto) throws SQLException;

	/**
	 * Unlike insertJobClass and updateJobClass, this method declares no SQLException, so a failure
	 * cannot reach callers as a checked exception. deleteJobInit and deleteJobInitsBatch are
	 * declared the same way.
	 */
	public abstract void deleteJobClass(long classID);

	public abstract List<JobClassPersistenceDTO> getAllClasses() throws SQLException;

	public abstract List<JobClassPersistenceDTO> getClassesByNodeId(String nodeID);

	public abstract long insertJobInitiator(JobInitiatorDTO dto) throws SQLException;

	public abstract void updateJobInitiator(JobInitiatorDTO dto) throws SQLException;

	public abstract void deleteJobInit(long initID);

	public abstract void deleteJobInitsBatch(List<Long> initIDs);

	public abstract List<JobInitiatorDTO> getInitiatorsByNodeId(String nodeID);

	public abstract List<JobInitiatorDTO> getAllInitiators() throws SQLException;

	public abstract long insertJobInput(JobInputDTO dto) throws SQLException;

	public abstract void updateJobInput(JobInputDTO jobList) throws SQLException;

	public abstract void deleteJobInput(long jobId) throws SQLException;

	public abstract List<JobInputDTO> restoreJobInputs() throws SQLException;

	public abstract List<JobInputDTO> findJobInputsForCompletedTimestamp(long completedTimestamp) throws SQLException;

	/**
	 * Two overloads: one takes no node ids, and the other takes the old and new node id to
	 * replace.
	 */
	public abstract void updateJobInputNodeIds() throws SQLException;

	public abstract void updateJobInputNodeIds(String oldNodeId, String newNodeId) throws SQLException;

	public abstract List<JobInputDTO> filterJobInputByJobIdList(List<Integer> jobIdList);

	public abstract List<JobInputDTO> filterJobInputs(JobListFilter filter) throws SQLException;

	/**
	 * Takes the same JobListFilter as filterJobInputs, so one filter gives both a page of jobs and
	 * the total count. getPaginationFilter supplies the offset and page size clause for the list.
	 */
	public abstract Long countJobInputs(JobListFilter filter) throws SQLException;

	public abstract long insertJobOutput(JobOutputDTO dto) throws SQLException;

	public abstract void updateJobOutput(JobOutputDTO dto) throws SQLException;

	public abstract void deleteJobOutput(long jobId) throws SQLException;

	public abstract List<JobOutputDTO> restoreJobOutputs() throws SQLException;

	public abstract List<JobOutputDTO> filterJobOutputByJobQueueFilter(String jobName, String messageClass, String type,
			boolean isInheritedCard, boolean isDefaultCard) throws SQLException;

	public abstract List<JobOutputDTO> filterJobOutputByJobIdList(List<Integer> jobIdList);

	public abstract void insertStepConditionChecks(List<StepConditionCheckDTO> stepSCCList) throws SQLException;

	public abstract List<StepConditionCheckDTO> restoreStepConditionChecks() throws SQLException;

	public abstract List<StepConditionCheckDTO> restoreStepConditionCheckByRefJobOutputId(long refJobOutputId);

	public abstract void insertStepAssigns(List<StepAssignDTO> stepSAList) throws SQLException;

	public abstract void deleteStepAssigns(List<StepAssignDTO> stepAssignDTOs);

	public abstract List<StepAssignDTO> restoreStepAssigns() throws SQLException;

	public abstract List<StepAssignDTO> restoreStepAssigns(long jobId) throws SQLException;

	public abstract void insertQueueCards(List<QueueCardDTO> queueCards) throws SQLException;

	public abstract void updateQueueCardDestination(long generatedID, String destination) throws SQLException;

	public abstract List<QueueCardDTO> restoreQueueCards() throws SQLException;

	public abstract List<QueueCardDTO> restoreQueueCards(long jobId) throws SQLException;

	/**
	 * DTRSETP values are kept as string key and value pairs. They can be stored as a whole map or
	 * one pair at a time, and deleteDTRSETP takes no key.
	 */
	public abstract Map<String, String> restoreDTRSETP() throws SQLException;

	public abstract void storeDTRSETP(Map<String, String> dtrsetpValues);

	public abstract void storeDTRSETP(String key, String value);

	public abstract void updateDTRSETP(String key, String value);

	public abstract String findDTRSETP(String keyval);

	public abstract void deleteDTRSETP();

	public abstract long insertPropertyChangeLog(PropertyChangeLogDTO pcl) throws SQLException;

	public abstract void updatePropertyChangeLog(PropertyChangeLogDTO pcl) throws SQLException;

	public abstract void insertMessage(String message);

	public abstract List<ConsoleMessageDTO> getConsoleMessagesBetweenDates(LocalDate begin, LocalDate end);

	public abstract List<ConsoleMessageDTO> searchConsoleMessages(LocalDate startDate, LocalDate endDate, String message,
			String nodeId, Integer start, Integer size);

	public abstract Long countConsoleMessages(LocalDate startDate, LocalDate endDate, String message, String nodeId);

	public abstract long insertOperatorMessage(OperatorMessageDTO oper) throws SQLException;

	public abstract void updateOperatorMessage(OperatorMessageDTO oper) throws SQLException;

	public abstract OperatorMessageDTO getOperatorMessage(Integer operatorMessageId) throws SQLException;

	public abstract List<OperatorMessageDTO> getAllOperatorMessages() throws SQLException;

	/**
	 * createEbpNode takes lastHeartbeat before status, while updateEbpNode takes status before
	 * lastHeartbeat. Callers must match the order of the method they call.
	 */
	public abstract void createEbpNode(String nodeId, String ebpVersion, Date lastHeartbeat, String status);

	public abstract void updateEbpNode(String nodeId, String ebpVersion, String status, Date lastHeartbeat);

	public abstract List<EBPNodeDTO> getNodes();

	public abstract boolean doesNodeExist(String nodeId);

	public abstract EBPNodeDTO getNodeByNodeId(String nodeId);

	public abstract void deleteNodeByNodeId(String nodeId);

	public abstract void changeEbpNodeId(String oldNodeId, String newNodeId);

	public abstract void setNodesToInactive();

	public abstract void insertEbpPlexAction(EBPPlexActionDTO dto);

	public abstract boolean doesEBPPlexActionExist(String nodeId, String action);

	public abstract List<EBPPlexActionDTO> getEbpPlexActions();

	public abstract void deleteEBPPlexAction(long id);

	public abstract void insertEBPPlexConfigAction(EBPPlexConfigActionDTO dto);

	public abstract void deleteEBPPlexConfigAction(long id);

	public abstract List<EBPPlexConfigActionDTO> getAllEBPPlexConfigActions();

	public abstract long insertJobUniqueId(List<Integer> ignoredUniqueIds);

	/**
	 * Every argument is a boxed type, so each one can be passed as null.
	 */
	public abstract long updateJobUniqueId(Integer uniqueId, String usedBy, Boolean isAvailable, String state,
			Long currentJobId);

	public abstract long countJobUniqueIds();

	public abstract List<JobUniqueIdDTO> restoreJobUniqueIds();

	public abstract JobUniqueIdDTO getJobUniqueId(int byUniqueId);

	/**
	 * Two ways to get a unique id: this one returns a JobUniqueIdDTO, and
	 * acquireJobUniqueIdFromSequence returns only a bare Integer.
	 */
	public abstract JobUniqueIdDTO acquireJobUniqueId();

	public abstract Integer acquireJobUniqueIdFromSequence();

	public abstract Map<Long, List<JobPropertyDTO>> getAllJobProperties();

	public abstract void insertJobProperties(List<JobPropertyDTO> jobProperties);

	public abstract List<JobPropertyDTO> getJobPropertiesByJobInputId(long jobInputId);

	public abstract void deleteJobDDHistory(Integer refjobinputId);

	public abstract void storeJobDDHistoryEntries(List<JobDDHistoryDTO> historyEntries);

	public abstract List<JobDDHistoryDTO> getJobDDHistoryEntriesByJobId(Integer jobId);

	public abstract void insertResourceLock(ResourceLockDTO resource);

	public abstract ResourceLockDTO getResourceByDDSN(String ddsn);

	public abstract List<ResourceLockDTO> getAllResourcesByJob(int jobId);

	public abstract List<ResourceLockDTO> getAllResources();

	/**
	 * Three overloads that release locks by job and dataset name, by job alone, or by dataset name
	 * alone. releaseEBPNodeResources releases them by node.
	 */
	public abstract void releaseResources(int jobId, String ddsn);

	public abstract void releaseResources(int jobId);

	public abstract void releaseResources(String resourceDSN);

	public abstract void releaseEBPNodeResources(String nodeID);

	public abstract long insertGDGProps(GDGPropsDTO gdgPropsDTO) throws SQLException;

	public abstract GDGPropsDTO getGDGProps(String filename);

	public abstract List<GDGPropsDTO> getAllGDGProps() throws SQLException;

	public abstract void updateGDGProps(GDGPropsDTO gdgPropsDTO) throws SQLException;

	public abstract void deleteGDGProps(String filename);

	public abstract List<TapeDatasetDTO> getAllDatasets();

	public abstract TapeDatasetDTO getDatasetByName(String datasetName);

	public abstract void insertDataset(TapeDatasetDTO dataset);

	public abstract void deleteDataset(String datasetName);

	/**
	 * pageSize and pageIndex select one page of root GDG data, sorted by sortBy in sortDirection.
	 * countRootGDGdcbData takes the same gdgName and returns an int count.
	 */
	public abstract List<GDGDataDTO> selectRootGDGdcbData(String gdgName, int pageSize, int pageIndex, String sortBy,
			String sortDirection);

	public abstract List<GDGDataDTO> getGenerationGDGdcbData(String gdgName);

	public abstract int countRootGDGdcbData(String gdgName);

	public abstract Map<String, String[]> getDcbMetaMap();

	/**
	 * loadAllDCB and getAllDCBUnpaginatedCount take the same CatalogListFilter, so a caller can
	 * pair a page of catalog entries with a count for that filter.
	 */
	public abstract List<DCBDBPersistenceDTO> loadAllDCB(CatalogListFilter filter);

	public abstract int getAllDCBUnpaginatedCount(CatalogListFilter filter);

	public abstract void renameDCB(String oldDSName, String newDSName, Boolean isTape);

	public abstract void deleteDCB(String dsname, Boolean exactMatch);
}
