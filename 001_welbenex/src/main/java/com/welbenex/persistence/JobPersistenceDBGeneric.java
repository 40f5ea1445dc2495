package com.welbenex.persistence;

import com.welbenex.ebp.EBP;
import com.welbenex.persistence.dto.GDGPropsDTO;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;
import com.welbenex.persistence.dto.JobPropertyDTO;
import com.welbenex.persistence.dto.ResourceLockDTO;
import com.welbenex.persistence.dto.RetentionType;
import com.welbenex.persistence.dto.TapeDatasetDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {
	
	protected JobPersistenceDBGeneric() {}
	/**
	 * Built once when the object is constructed, so every insert uses the job class table name in
	 * effect at that time.
	 */
	protected String INSERT_JOB_CLASS_SQL = "INSERT INTO "+getJobClassTable()+"(jobclass,jobtype,jobmaxcputime,jobmaxmemorysize,jobmaxnetworksize,jobmaxfilesize,jobmaxwalltime,partitionname,created,nodeid) VALUES(?,?,?,?,?,?,?,?,?,?)";

	@Override
	public synchronized long insertJobClass(JobClassPersistenceDTO jobClassPersistenceDTO) throws SQLException {
		// Runs before any connection is opened, so the schema check happens ahead of the insert.
		checkAndUpdateDatabase();
		long jobClassID = 0;
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_JOB_CLASS_SQL, Statement.RETURN_GENERATED_KEYS)) {
			pstmt.setString(1, jobClassPersistenceDTO.jobClass);
			pstmt.setString(2, jobClassPersistenceDTO.jobType);
			// A null CPU time is stored as 10. Null memory and network sizes are stored as 0.
			pstmt.setInt(3, Optional.ofNullable(jobClassPersistenceDTO.jobMaxCPUTime).orElse(10));
			pstmt.setInt(4, Optional.ofNullable(jobClassPersistenceDTO.jobMaxMemorySize).orElse(0));
			pstmt.setInt(5, Optional.ofNullable(jobClassPersistenceDTO.jobMaxNetworkSize).orElse(0));
			pstmt.setInt(6, jobClassPersistenceDTO.jobMaxFileSize);
			pstmt.setInt(7, jobClassPersistenceDTO.jobMaxWallTime);
			pstmt.setString(8, jobClassPersistenceDTO.partitionname);
			pstmt.setTimestamp(9, getTimeStamp(jobClassPersistenceDTO.jobCreate));
			pstmt.setString(10, jobClassPersistenceDTO.nodeID);

			int affectedRows = pstmt.executeUpdate();
			if (affectedRows <= 0) {
				EBP.log(true, "HCI001E", new Object[]{"Issue with inserting job class. It could not be inserted "});
				return 0;
			}

			// On Oracle the ID comes from getTableNameAndRowIDFromOracle instead of the
			// generated-keys result set. That branch returns before getGeneratedKeys is reached.
			if (isOracle()) {
				jobClassID = getTableNameAndRowIDFromOracle(pstmt);
				// Commits only when the connection is not in auto-commit mode. In auto-commit mode
				// the insert is already committed.
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
				return jobClassID;
			}

			// When no generated key is returned, no commit is issued here and the method falls
			// through to return 0.
			ResultSet rs = pstmt.getGeneratedKeys();
			if (rs.next()) {
				jobClassID = rs.getLong(1);
				if (!conn.getAutoCommit()) conn.commit();
				return jobClassID;
			}
		} catch (Exception e) {
			EBP.log(true, "HCI001E", new Object[]{"Issue with inserting job class. It could not be inserted "});
		}
		return jobClassID;  // 0 if no ID was generated
	}



	@Override
	public List<TapeDatasetDTO> getAllDatasets() {
		// Datasets with retention type CATLG or PERM are never returned, so callers see only
		// datasets that carry a retention limit.
		String selectQuery = "SELECT * FROM "+getTapeDatasetsTable()+" WHERE retention_type NOT IN ('CATLG', 'PERM')";
		List<TapeDatasetDTO> list = new ArrayList<>();

		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectQuery)) {

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// Reading retention_days through getObject keeps SQL NULL as a null Integer. Using
				// getInt would turn NULL into 0.
				TapeDatasetDTO dataset = new TapeDatasetDTO(rs.getString("dataset_name"), RetentionType.fromString(rs.getString("retention_type")),
						(Integer) rs.getObject("retention_days"), rs.getDate("expiration_date"));
				list.add(dataset);
			}
		} catch(Exception e) {
			EBP.logError("Issue with fetching tape datasets",e);
		}
		return list;
	}

	@Override
	public TapeDatasetDTO getDatasetByName(String datasetName){
		// Returns the first matching row only. Null means no match or a logged failure.
		String selectQuery = "SELECT * FROM "+getTapeDatasetsTable()+" WHERE dataset_name = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectQuery)) {

			pstmt.setString(1, datasetName);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				TapeDatasetDTO dataset=new TapeDatasetDTO(rs.getString("dataset_name"), RetentionType.fromString(rs.getString("retention_type")),
					(Integer) rs.getObject("retention_days"), rs.getDate("expiration_date"));
				return dataset;
			}
		}catch (Exception e) {
			EBP.logError("Issue with fetching tape dataset", e);
		}
		return null;
	}

	@Override
	public void insertDataset(TapeDatasetDTO dataset) {
		String insertQuery = "INSERT INTO "+getTapeDatasetsTable()+" (dataset_name, retention_type, retention_days, expiration_date) VALUES (?, ?, ?, ?)";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(insertQuery)) {

			pstmt.setString(1, dataset.getDatasetName());
			// The enum constant name is what gets stored. fromString must accept that name when
			// the row is read back.
			pstmt.setString(2, dataset.getRetentionType().name());
			// Null days and a null date are written as SQL NULL, which the readers above turn back
			// into null.
			if (dataset.getRetentionDays() != null) {
				pstmt.setInt(3, dataset.getRetentionDays());
			} else {
				pstmt.setNull(3, Types.INTEGER);
			}

			if (dataset.getExpirationDate() != null) {
				pstmt.setDate(4, dataset.getExpirationDate());
			} else {
				pstmt.setNull(4, Types.DATE);
			}

			pstmt.executeUpdate();
		} catch (Exception e) {
			EBP.logError("Issue with inserting tape dataset", e);
		}
	}

	@Override
	public void deleteDataset(String datasetName) {
		String deleteQuery = "DELETE FROM "+getTapeDatasetsTable()+" WHERE dataset_name = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(deleteQuery)) {
			pstmt.setString(1, datasetName);
			pstmt.executeUpdate();
		} catch (Exception e) {
			EBP.logError("Issue with deleting tape dataset", e);
		}
	}

	/**
	 * Get all job properties for all inputIds
	 * @return Map<Long, List<JobPropertyDTO>>
	 */
	@Override
	public Map<Long, List<JobPropertyDTO>> getAllJobProperties() {
		// Ordering by refjobinputid then id keeps each list in the map in id order. The HashMap
		// itself does not keep input IDs in any order.
		String sql = "SELECT id, refjobinputid, propname, propvalue FROM "+getJobPropertiesTable()+" ORDER BY refjobinputid, id";
		Map<Long, List<JobPropertyDTO>> resultMap = new HashMap<>();

		try (Connection connection = getConnection();
			 PreparedStatement stmt = connection.prepareStatement(sql);
			 ResultSet rs = stmt.executeQuery()) {

			while (rs.next()) {
				// getLong returns 0 for a NULL refjobinputid, so such rows are grouped under key
				// 0.
				Long refJobInputId = rs.getLong("refjobinputid");
				JobPropertyDTO jobProperty = new JobPropertyDTO(
						rs.getLong("id"),
						refJobInputId,
						rs.getString("propname"),
						rs.getString("propvalue")
				);
				resultMap.computeIfAbsent(refJobInputId, k -> new ArrayList<>()).add(jobProperty);
			}
		} catch (Exception e) {
			// On failure the map holds whatever rows were read before the error. Only the message
			// is logged, without the exception.
			EBP.log(true, "HCI001E", new Object[]{"Issue with fetching job properties"});
		}
		return resultMap;
	}

	/**
	 * Inserts JobPropertyDTO data into the database.
	 *
	 * @param jobProperties List of JobPropertyDTO objects to be inserted.
	 */
	@Override
	public void insertJobProperties(List<JobPropertyDTO> jobProperties) {
		// The RETURNING clause is why each row is run with executeQuery instead of executeUpdate.
		// The database must support RETURNING for this statement.
		String sql = "INSERT INTO "+getJobPropertiesTable()+" (refjobinputid, propname, propvalue) VALUES (?, ?, ?) RETURNING id";

		List<Long> generatedIds = new ArrayList<>();

		try (Connection connection = getConnection();
			 PreparedStatement stmt = connection.prepareStatement(sql)) {

			// Each property is sent as its own statement. Rows inserted before a failing one are
			// not rolled back by this method, and the remaining rows are skipped.
			for (JobPropertyDTO jobProperty : jobProperties) {
				stmt.setLong(1, jobProperty.getRefJobInputId());
				stmt.setString(2, jobProperty.getPropName());
				stmt.setString(3, jobProperty.getPropValue());

				try (ResultSet rs = stmt.executeQuery()) {
					if (rs.next()) {
						generatedIds.add(rs.getLong("id"));
					}
				}
			}
		} catch (Exception e) {
			EBP.log(true, "HCI001E", new Object[]{"Issue with inserting job properties"});
		}
	}

	/**
	 * Get job properties for a specific input
	 * @param jobInputId Job input id
	 * @return list with JobPropertyDTO objects
	 */
	@Override
	public List<JobPropertyDTO> getJobPropertiesByJobInputId(long jobInputId) {
		// Ordered by id, so properties come back in insertion order of their IDs. Returns an empty
		// list on no match or failure.
		String sql = "SELECT id, refjobinputid, propname, propvalue FROM "+getJobPropertiesTable()+" WHERE refjobinputid = ? ORDER BY id";
		List<JobPropertyDTO> jobProperties = new ArrayList<>();

		try (Connection connection = getConnection();
			 PreparedStatement stmt = connection.prepareStatement(sql)) {

			stmt.setLong(1, jobInputId);

			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					JobPropertyDTO jobProperty = new JobPropertyDTO(
							rs.getLong("id"),
							rs.getLong("refjobinputid"),
							rs.getString("propname"),
							rs.getString("propvalue")
					);
					jobProperties.add(jobProperty);
				}
			}
		} catch (Exception e) {
			EBP.log(true, "HCI001E", new Object[]{"Issue with getting job properties for job id  " + jobInputId});
		}
		return jobProperties;
	}

	@Override
	public void insertResourceLock(ResourceLockDTO resource) {
		// The schema check runs before every lock change, so the locking table exists before it is
		// used.
		checkAndUpdateDatabase();
		String insertQuery = "INSERT INTO "+getEBPDataLockingTable()+" (resourcedsn, resourcejobid, nodeid, resourceintent, resourceusecount, resourceterm) VALUES (?, ?, ?, ?, ?, ?)";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(insertQuery)) {

			pstmt.setString(1, resource.resourceDSN);
			pstmt.setInt(2, resource.resourceJobID);
			pstmt.setString(3, resource.nodeID);
			pstmt.setString(4, resource.resourceIntent);
			pstmt.setInt(5, resource.resourceUseCount);
			pstmt.setString(6, resource.resourceTerm);

			pstmt.executeUpdate();
			// A commit is issued only when auto-commit is off. Otherwise the insert is already
			// durable.
			if (!conn.getAutoCommit()) conn.commit();

		} catch (Exception e) {
			EBP.logError("Issue with creating EBP resource lock. It could not be inserted", e);
		}
	}

	@Override
	public void releaseResources(int jobId, String ddsn) {
		checkAndUpdateDatabase();
		// Removes every lock row for this job and DSN pair, not just one, if duplicates exist.
		String sql = "DELETE FROM "+getEBPDataLockingTable()+" WHERE resourcejobid = ? and resourcedsn = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {

			pstmt.setInt(1, jobId);
			pstmt.setString(2, ddsn);

			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) conn.commit();

		} catch(Exception e){
			EBP.logError("Issue with deleting EBP resource lock.",e);
		}

	}

	@Override
	public void releaseResources(int jobId) {
		checkAndUpdateDatabase();
		// Releases all locks held by the job, whatever the DSN.
		String sql = "DELETE FROM "+getEBPDataLockingTable()+" WHERE resourcejobid = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setInt(1, jobId);
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) conn.commit();

		} catch(Exception e){
			EBP.logError("Issue with deleting EBP resource lock.",e);
		}

	}

	@Override
	public void releaseEBPNodeResources(String nodeID) {
		checkAndUpdateDatabase();
		// Releases every lock recorded for the node, across all jobs.
		String sql = "DELETE FROM "+getEBPDataLockingTable()+" WHERE nodeid = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setString(1, nodeID);
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) conn.commit();

		} catch(Exception e){
			EBP.logError("Issue with deleting EBP resource lock.",e);
		}
	}

	@Override
	public void releaseResources(String resourceDSN) {
		checkAndUpdateDatabase();
		// Releases the DSN for every job and node holding it.
		String sql = "DELETE FROM "+getEBPDataLockingTable()+" WHERE resourcedsn = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setString(1, resourceDSN);
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) conn.commit();

		} catch(Exception e){
			EBP.logError("Issue with deleting EBP resource lock.",e);
		}
	}

	/**
	 * These statements name the gdgprops table directly rather than through a table-name getter.
	 */
	protected String INSERT_GDG_PROPS_SQL = "INSERT INTO gdgprops(filename,gdg_limit,empty_flag,scratch_flag,created_date,last_modified,expiration_date) VALUES(?,?,?,?,?,?,?)";
	protected String SELECT_GDG_PROPS_SQL = "SELECT filename,gdg_limit,empty_flag,scratch_flag,created_date,last_modified,expiration_date FROM gdgprops WHERE filename = ?";
	protected String SELECT_ALL_GDG_PROPS_SQL = "SELECT filename,gdg_limit,empty_flag,scratch_flag,created_date,last_modified,expiration_date FROM gdgprops ORDER BY filename";
	/**
	 * last_modified is set from the database clock on update. created_date is never changed by an
	 * update.
	 */
	protected String UPDATE_GDG_PROPS_SQL = "UPDATE gdgprops SET gdg_limit=?,empty_flag=?,scratch_flag=?,last_modified=CURRENT_TIMESTAMP,expiration_date=? WHERE filename=?";
	protected String DELETE_GDG_PROPS_SQL = "DELETE FROM gdgprops WHERE filename = ?";

	/**
	 * Insert a new GDG properties record
	 * @param gdgPropsDTO GDG properties to insert
	 * @return 1 if successful, 0 otherwise
	 * @throws SQLException
	 */
	@Override
	public synchronized long insertGDGProps(GDGPropsDTO gdgPropsDTO) throws SQLException {
		checkAndUpdateDatabase();
		long result = 0;
		try (Connection conn = getConnection()) {
			try (PreparedStatement pstmt = conn.prepareStatement(INSERT_GDG_PROPS_SQL)) {
				// Filenames are upper-cased on insert, read, update and delete, so lookups ignore
				// the caller's case. A null filename throws inside the try block and is logged.
				pstmt.setString(1, gdgPropsDTO.filename.toUpperCase());
				// Defaults are a limit of 255, empty flag false and scratch flag true. The update
				// method applies the same defaults.
				pstmt.setInt(2, Optional.ofNullable(gdgPropsDTO.gdgLimit).orElse(255));
				pstmt.setBoolean(3, Optional.ofNullable(gdgPropsDTO.emptyFlag).orElse(false));
				pstmt.setBoolean(4, Optional.ofNullable(gdgPropsDTO.scratchFlag).orElse(true));
				pstmt.setTimestamp(5, getTimeStamp(gdgPropsDTO.createdDate));
				pstmt.setTimestamp(6, getTimeStamp(gdgPropsDTO.lastModified));
				pstmt.setTimestamp(7, getTimeStamp(gdgPropsDTO.expirationDate));

				int affectedRows = pstmt.executeUpdate();
				if (affectedRows > 0) {
					// The result is 1 for success, not the row's ID.
					result = 1;
					if (!conn.getAutoCommit()) {
						conn.commit();
					}
				} else {
					EBP.log(true, "HCI001E", new Object[]{"Issue with inserting GDG properties. Record could not be inserted for " + gdgPropsDTO.filename});
				}
			}

			// Returns 0 when no row was affected or an exception was logged.
			return result;

		} catch (Exception e) {
			EBP.logError("Issue with inserting GDG properties", e);
		}
		return result;
	}

	/**
	 * Get GDG properties for a specific filename
	 * @param filename GDG filename
	 * @return GDGPropsDTO if found, null otherwise
	 */
	@Override
	public synchronized GDGPropsDTO getGDGProps(String filename) {
		checkAndUpdateDatabase();
		try (Connection conn = getConnection()) {
			try (PreparedStatement pstmt = conn.prepareStatement(SELECT_GDG_PROPS_SQL)) {
				// A null filename fails here and the method returns null after logging.
				pstmt.setString(1, filename.toUpperCase());

				try (ResultSet rs = pstmt.executeQuery()) {
					if (rs.next()) {
						GDGPropsDTO gdgPropsDTO = new GDGPropsDTO();
						gdgPropsDTO.filename = rs.getString("filename");
						// getInt and getBoolean give 0 and false for SQL NULL, so a NULL column is
						// indistinguishable from a stored default.
						gdgPropsDTO.gdgLimit = rs.getInt("gdg_limit");
						gdgPropsDTO.emptyFlag = rs.getBoolean("empty_flag");
						gdgPropsDTO.scratchFlag = rs.getBoolean("scratch_flag");
						gdgPropsDTO.createdDate = rs.getTimestamp("created_date");
						gdgPropsDTO.lastModified = rs.getTimestamp("last_modified");
						gdgPropsDTO.expirationDate = rs.getTimestamp("expiration_date");
						return gdgPropsDTO;
					}
				}
			}
		} catch (Exception e) {
			EBP.logError("Issue with reading GDG properties for " + filename, e);
		}
		return null;
	}

	/**
	 * Get all GDG properties records
	 * @return list of all GDG properties
	 * @throws SQLException
	 */
	@Override
	public synchronized List<GDGPropsDTO> getAllGDGProps() throws SQLException {
		// Returns records sorted by filename. An empty list means no records or a logged failure.
		checkAndUpdateDatabase();
		List<GDGPropsDTO> gdgPropsList = new ArrayList<>();
		try (Connection conn = getConnection()) {
			try (PreparedStatement pstmt = conn.prepareStatement(SELECT_ALL_GDG_PROPS_SQL); ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					GDGPropsDTO gdgPropsDTO = new GDGPropsDTO();
					gdgPropsDTO.filename = rs.getString("filename");
					gdgPropsDTO.gdgLimit = rs.getInt("gdg_limit");
					gdgPropsDTO.emptyFlag = rs.getBoolean("empty_flag");
					gdgPropsDTO.scratchFlag = rs.getBoolean("scratch_flag");
					gdgPropsDTO.createdDate = rs.getTimestamp("created_date");
					gdgPropsDTO.lastModified = rs.getTimestamp("last_modified");
					gdgPropsDTO.expirationDate = rs.getTimestamp("expiration_date");
					gdgPropsList.add(gdgPropsDTO);
				}
			}

		} catch (Exception e) {
			EBP.logError("Issue with reading all GDG properties", e);
		}
		return gdgPropsList;
	}

	/**
	 * Update an existing GDG properties record
	 * @param gdgPropsDTO GDG properties to update (filename must match existing record)
	 * @throws SQLException
	 */
	@Override
	public synchronized void updateGDGProps(GDGPropsDTO gdgPropsDTO) throws SQLException {
		checkAndUpdateDatabase();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_GDG_PROPS_SQL)) {
			pstmt.setInt(1, Optional.ofNullable(gdgPropsDTO.gdgLimit).orElse(255));
			pstmt.setBoolean(2, Optional.ofNullable(gdgPropsDTO.emptyFlag).orElse(false));
			pstmt.setBoolean(3, Optional.ofNullable(gdgPropsDTO.scratchFlag).orElse(true));
			pstmt.setTimestamp(4, getTimeStamp(gdgPropsDTO.expirationDate));
			pstmt.setString(5, gdgPropsDTO.filename.toUpperCase());

			// Zero affected rows means no record matched the upper-cased filename. This is logged,
			// not inserted.
			int affectedRows = pstmt.executeUpdate();
			if (affectedRows > 0) {
				if (!conn.getAutoCommit()) {conn.commit(); }
			} else {
				EBP.log(true, "HCI001E", new Object[]{"Issue with updating GDG properties. No rows affected for " + gdgPropsDTO.filename});
			}
		} catch (Exception e) {
			EBP.logError("Issue with updating GDG properties for " + gdgPropsDTO.filename, e);
		}

	}

	/**
	 * Delete GDG properties by filename
	 * @param filename GDG filename to delete
	 */
	@Override
	public synchronized void deleteGDGProps(String filename){
		checkAndUpdateDatabase();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(DELETE_GDG_PROPS_SQL)) {
			pstmt.setString(1, filename.toUpperCase());

			// Both a successful delete and a missing record are logged. Only the missing record is
			// logged as an error.
			int affectedRows = pstmt.executeUpdate();
			if (affectedRows > 0) {
				if (!conn.getAutoCommit()) {conn.commit(); }
				EBP.log(false, "HCI001I", new Object[]{"GDG properties deleted for " + filename});
			} else {
				EBP.log(true, "HCI001E", new Object[]{"No GDG properties found to delete for " + filename});
			}
		} catch (Exception e) {
			EBP.logError("Issue with deleting GDG properties for " + filename, e);
		}
	}

	/**{@inheritDoc}*/
	@Override
	public List<ResourceLockDTO> getAllResourcesByJob(int jobId) {
		// Returns an empty list both when the job holds no locks and when the query fails.
		String selectQuery = "SELECT * FROM "+getEBPDataLockingTable()+" WHERE resourcejobid = ?";
		List<ResourceLockDTO> list = new ArrayList<>();

		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectQuery)) {

			pstmt.setInt(1, jobId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				ResourceLockDTO resource = new ResourceLockDTO(rs.getString("resourcedsn"), rs.getInt("resourcejobid"),
						rs.getString("nodeid"), rs.getString("resourceintent"), rs.getInt("resourceusecount"), rs.getString("resourceterm"));
				list.add(resource);
			}
		} catch(Exception e) {
			EBP.logError("Issue with fetching EBP data locks",e);
		}
		return list;
	}

	/**{@inheritDoc}*/
	@Override
	public List<ResourceLockDTO> getAllResources() {
		// Reads every lock row across all jobs and nodes, with no ordering.
		String selectQuery = "SELECT * FROM "+getEBPDataLockingTable();
		List<ResourceLockDTO> list = new ArrayList<>();

		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectQuery)) {

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				ResourceLockDTO resource = new ResourceLockDTO(rs.getString("resourcedsn"), rs.getInt("resourcejobid"),
						rs.getString("nodeid"), rs.getString("resourceintent"), rs.getInt("resourceusecount"), rs.getString("resourceterm"));
				list.add(resource);
			}
		} catch(Exception e) {
			EBP.logError("Issue with fetching EBP data locks",e);
		}
		return list;
	}
}
