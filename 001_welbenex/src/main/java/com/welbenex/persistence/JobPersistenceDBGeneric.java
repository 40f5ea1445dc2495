/*
 * Implements the JDBC side of JobPersistenceDB for job classes, initiators, job inputs and outputs
 * with their step assigns, condition checks and queue cards, resource locks, nodes and plex
 * actions, unique job ids, GDG and DCB catalog rows, console and operator messages, tape datasets
 * and key/value settings. Each method opens its own connection with getConnection, prepares SQL
 * built from the table-name getters, binds parameters in placeholder order, maps rows into DTOs by
 * column name or position, and commits only when auto-commit is off. Inserts that must return a
 * new id read getGeneratedKeys, or, when isOracle is true, turn the returned ROWID into the id
 * with a second query. Many failures are logged through EBP and become empty, null or zero
 * results, while several writers log and rethrow. Dialect differences go through overridable hooks
 * such as isOracle, ilike, alwaysTrue, setBoolean and getBoolean, and the synchronized methods
 * serialize against each other on the instance.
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
import com.welbenex.persistence.dto.RetentionType;
import com.welbenex.persistence.dto.StepAssignDTO;
import com.welbenex.persistence.dto.StepConditionCheckDTO;
import com.welbenex.persistence.dto.TapeDatasetDTO;
import com.welbenex.security.SqlAllowlist;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Declared abstract, so only a subclass can be created. The SQL-text fields are set while the
 * object is constructed, by calling the table-name getters and isOracle at that moment, so each
 * field's text is fixed per instance; a getter that later returns a different name does not change
 * them.
 */
public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {
	
	/**
	 * Protected and empty; the field initializers below run as part of this constructor, before
	 * any subclass field initializer or constructor body.
	 */
	protected JobPersistenceDBGeneric() {}
	/**
	 * Ten placeholders, bound by insertJobClass in this column order with nodeid last. The field
	 * is not final, so a subclass can replace the text, but the bind order in insertJobClass must
	 * still fit it.
	 */
	protected String INSERT_JOB_CLASS_SQL = "INSERT INTO "+getJobClassTable()+"(jobclass,jobtype,jobmaxcputime,jobmaxmemorysize,jobmaxnetworksize,jobmaxfilesize,jobmaxwalltime,partitionname,created,nodeid) VALUES(?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Inserts one job class row and returns its database id, taken from getGeneratedKeys, or from
	 * the ROWID lookup when isOracle is true. Returns 0 when no row was affected or no key came
	 * back; any exception is logged and rethrown.
	 */
	@Override
	public synchronized long insertJobClass(JobClassPersistenceDTO jobClassPersistenceDTO) throws SQLException {
		checkAndUpdateDatabase();
		long jobClassID = 0;
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_JOB_CLASS_SQL, Statement.RETURN_GENERATED_KEYS)) {
			pstmt.setString(1, jobClassPersistenceDTO.jobClass);
			pstmt.setString(2, jobClassPersistenceDTO.jobType);
			// Null limits get defaults before binding: a null jobMaxCPUTime is stored as 10, null
			// memory and network sizes as 0. File size and wall time are passed to setInt as they
			// are.
			pstmt.setInt(3, Optional.ofNullable(jobClassPersistenceDTO.jobMaxCPUTime).orElse(10));
			pstmt.setInt(4, Optional.ofNullable(jobClassPersistenceDTO.jobMaxMemorySize).orElse(0));
			pstmt.setInt(5, Optional.ofNullable(jobClassPersistenceDTO.jobMaxNetworkSize).orElse(0));
			pstmt.setInt(6, jobClassPersistenceDTO.jobMaxFileSize);
			pstmt.setInt(7, jobClassPersistenceDTO.jobMaxWallTime);
			pstmt.setString(8, jobClassPersistenceDTO.partitionname);
			pstmt.setTimestamp(9, getTimeStamp(jobClassPersistenceDTO.jobCreate));
			pstmt.setString(10, jobClassPersistenceDTO.nodeID);

			int affectedRows = pstmt.executeUpdate();
			// No affected row returns 0 at once, without commit. The caller cannot tell this apart
			// from an insert whose key was not returned, since both give 0.
			if (affectedRows <= 0) {
				EBP.log(true, "HCI001E", new Object[]{"Issue with inserting job class. It could not be inserted "});
				return 0;
			}

			// isOracle returns false in this class, so this branch runs only when a subclass
			// overrides it. On that path the generated key is a ROWID, which
			// getTableNameAndRowIDFromOracle turns into the numeric id.
			if (isOracle()) {
				jobClassID = getTableNameAndRowIDFromOracle(pstmt);
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
				return jobClassID;
			}

			// The first generated-key column is taken as the id. The commit runs after the key is
			// read and only when auto-commit is off; with auto-commit on, executeUpdate has
			// already committed the insert.
			ResultSet rs = pstmt.getGeneratedKeys();
			if (rs.next()) {
				jobClassID = rs.getLong(1);
				if (!conn.getAutoCommit()) conn.commit();
				return jobClassID;
			}
		} catch (Exception e) {
			// Logs the same message as the zero-row case, then rethrows, so a failure reaches the
			// caller as an exception while an empty insert only returns 0.
			EBP.log(true, "HCI001E", new Object[]{"Issue with inserting job class. It could not be inserted "});
			throw e;
		}
		return jobClassID;  // 0 if no ID was generated
	}



	/**
	 * Returns every tape dataset whose retention type is neither CATLG nor PERM. On error the
	 * datasets read so far are returned and the error is only logged.
	 */
	@Override
	public List<TapeDatasetDTO> getAllDatasets() {
		String selectQuery = "SELECT * FROM "+getTapeDatasetsTable()+" WHERE retention_type NOT IN ('CATLG', 'PERM')";
		List<TapeDatasetDTO> list = new ArrayList<>();

		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectQuery)) {

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// retention_days is read through getObject and cast to Integer so a SQL NULL stays
				// null; getInt would turn it into 0. RetentionType.fromString maps the stored text
				// back to the enum.
				TapeDatasetDTO dataset = new TapeDatasetDTO(rs.getString("dataset_name"), RetentionType.fromString(rs.getString("retention_type")),
						(Integer) rs.getObject("retention_days"), rs.getDate("expiration_date"));
				list.add(dataset);
			}
		} catch(Exception e) {
			EBP.logError("Issue with fetching tape datasets",e);
		}
		return list;
	}

	/**
	 * Looks up one tape dataset by exact name and returns the first matching row, or null when
	 * none matches or the query fails.
	 */
	@Override
	public TapeDatasetDTO getDatasetByName(String datasetName){
		String selectQuery = "SELECT * FROM "+getTapeDatasetsTable()+" WHERE dataset_name = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectQuery)) {

			pstmt.setString(1, datasetName);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				return new TapeDatasetDTO(rs.getString("dataset_name"), RetentionType.fromString(rs.getString("retention_type")),
					(Integer) rs.getObject("retention_days"), rs.getDate("expiration_date"));
			}
		}catch (Exception e) {
			EBP.logError("Issue with fetching tape dataset", e);
		}
		return null;
	}

	/**
	 * Inserts one tape dataset row. A null retention type throws when name() is called inside the
	 * try, and like any other failure is only logged; nothing is returned or rethrown.
	 */
	@Override
	public void insertDataset(TapeDatasetDTO dataset) {
		String insertQuery = "INSERT INTO "+getTapeDatasetsTable()+" (dataset_name, retention_type, retention_days, expiration_date) VALUES (?, ?, ?, ?)";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(insertQuery)) {

			pstmt.setString(1, dataset.getDatasetName());
			pstmt.setString(2, dataset.getRetentionType().name());
			// A null retention day count must go through setNull because setInt takes a primitive;
			// the expiration date likewise gets a typed NULL with Types.DATE.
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

	/**
	 * Deletes the row with the exact name; a name with no row deletes nothing and is not reported.
	 */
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
		// Ordered by input id and then row id, so each input's list below ends up in id order.
		String sql = "SELECT id, refjobinputid, propname, propvalue FROM "+getJobPropertiesTable()+" ORDER BY refjobinputid, id";
		Map<Long, List<JobPropertyDTO>> resultMap = new HashMap<>();

		try (Connection connection = getConnection();
			 PreparedStatement stmt = connection.prepareStatement(sql);
			 ResultSet rs = stmt.executeQuery()) {

			while (rs.next()) {
				Long refJobInputId = rs.getLong("refjobinputid");
				JobPropertyDTO jobProperty = new JobPropertyDTO(
						rs.getLong("id"),
						refJobInputId,
						rs.getString("propname"),
						rs.getString("propvalue")
				);
				// Groups rows by job input id; the first row for an id creates its list. An input
				// with no properties has no key in the map at all, so callers get null from get()
				// rather than an empty list.
				resultMap.computeIfAbsent(refJobInputId, k -> new ArrayList<>()).add(jobProperty);
			}
		} catch (Exception e) {
			// Logged without the exception itself, and the map built so far is returned, so a read
			// that fails partway gives a partial map.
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
		// Each row's id is read back through getGeneratedKeys (SQL Server has no RETURNING).
		String sql = "INSERT INTO "+getJobPropertiesTable()+" (refjobinputid, propname, propvalue) VALUES (?, ?, ?)";

		List<Long> generatedIds = new ArrayList<>();

		try (Connection connection = getConnection();
			 PreparedStatement stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

			// Rows are executed one statement at a time rather than batched, so each insert's
			// generated key can be read right after it.
			for (JobPropertyDTO jobProperty : jobProperties) {
				stmt.setLong(1, jobProperty.getRefJobInputId());
				stmt.setString(2, jobProperty.getPropName());
				stmt.setString(3, jobProperty.getPropValue());

				stmt.executeUpdate();
				try (ResultSet rs = stmt.getGeneratedKeys()) {
					if (rs.next()) {
						generatedIds.add(rs.getLong(1));
					}
				}
			}
		} catch (Exception e) {
			// A failure ends the loop: the properties after it are not inserted and nothing is
			// rethrown to the caller.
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
		// Same mapping as getAllJobProperties, limited to one input and ordered by id. An error
		// returns the properties read so far.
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

	/**
	 * Inserts one resource lock row. Unlike the release and read methods, a failure is logged and
	 * then rethrown as an unchecked RuntimeException wrapping the cause, so the caller sees it
	 * instead of a silent return.
	 */
	@Override
	public void insertResourceLock(ResourceLockDTO resource) {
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
			if (!conn.getAutoCommit()) conn.commit();

		} catch (Exception e) {
			EBP.logError("Issue with creating EBP resource lock. It could not be inserted", e);
			throw new RuntimeException("Issue with creating EBP resource lock. It could not be inserted", e);
		}
	}

	/**
	 * Removes the locks a job holds on one dataset name; both the job id and the name must match.
	 * Failures are logged only.
	 */
	@Override
	public void releaseResources(int jobId, String ddsn) {
		checkAndUpdateDatabase();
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

	/**
	 * Removes every lock row of the job, whatever the dataset.
	 */
	@Override
	public void releaseResources(int jobId) {
		checkAndUpdateDatabase();
		String sql = "DELETE FROM "+getEBPDataLockingTable()+" WHERE resourcejobid = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setInt(1, jobId);
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) conn.commit();

		} catch(Exception e){
			EBP.logError("Issue with deleting EBP resource lock.",e);
		}

	}

	/**
	 * Removes every lock row recorded for the node id, across all jobs.
	 */
	@Override
	public void releaseEBPNodeResources(String nodeID) {
		checkAndUpdateDatabase();
		String sql = "DELETE FROM "+getEBPDataLockingTable()+" WHERE nodeid = ?";
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setString(1, nodeID);
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) conn.commit();

		} catch(Exception e){
			EBP.logError("Issue with deleting EBP resource lock.",e);
		}
	}

	/**
	 * Removes every lock row on the dataset name, whatever job or node holds it.
	 */
	@Override
	public void releaseResources(String resourceDSN) {
		checkAndUpdateDatabase();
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
	 * The gdgprops statements name their table literally instead of through a table getter, so
	 * they always address that exact table.
	 */
	protected String INSERT_GDG_PROPS_SQL = "INSERT INTO gdgprops(filename,gdg_limit,empty_flag,scratch_flag,created_date,last_modified,expiration_date) VALUES(?,?,?,?,?,?,?)";
	protected String SELECT_GDG_PROPS_SQL = "SELECT filename,gdg_limit,empty_flag,scratch_flag,created_date,last_modified,expiration_date FROM gdgprops WHERE filename = ?";
	protected String SELECT_ALL_GDG_PROPS_SQL = "SELECT filename,gdg_limit,empty_flag,scratch_flag,created_date,last_modified,expiration_date FROM gdgprops ORDER BY filename";
	/**
	 * last_modified is set by the database's CURRENT_TIMESTAMP and created_date is not in the SET
	 * list, so an update keeps the original creation time.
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
		// Returns 1 when the row was inserted and 0 otherwise, not a generated id. Every failure
		// in the body, including a null filename, is caught and logged, so the declared
		// SQLException never leaves this method.
		checkAndUpdateDatabase();
		long result = 0;
		try (Connection conn = getConnection()) {
			try (PreparedStatement pstmt = conn.prepareStatement(INSERT_GDG_PROPS_SQL)) {
				// Filenames are upper-cased on insert, read, update and delete, so "my.gdg" and
				// "MY.GDG" address the same row.
				pstmt.setString(1, gdgPropsDTO.filename.toUpperCase());
				// Null fields get defaults: limit 255, empty flag false, scratch flag true.
				// updateGDGProps applies the same three defaults.
				pstmt.setInt(2, Optional.ofNullable(gdgPropsDTO.gdgLimit).orElse(255));
				pstmt.setBoolean(3, Optional.ofNullable(gdgPropsDTO.emptyFlag).orElse(false));
				pstmt.setBoolean(4, Optional.ofNullable(gdgPropsDTO.scratchFlag).orElse(true));
				pstmt.setTimestamp(5, getTimeStamp(gdgPropsDTO.createdDate));
				pstmt.setTimestamp(6, getTimeStamp(gdgPropsDTO.lastModified));
				pstmt.setTimestamp(7, getTimeStamp(gdgPropsDTO.expirationDate));

				int affectedRows = pstmt.executeUpdate();
				if (affectedRows > 0) {
					result = 1;
					if (!conn.getAutoCommit()) {
						conn.commit();
					}
				} else {
					EBP.log(true, "HCI001E", new Object[]{"Issue with inserting GDG properties. Record could not be inserted for " + gdgPropsDTO.filename});
				}
			}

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
		// Returns the row for the upper-cased filename, or null when none exists or the read
		// fails; a null filename throws inside the try and also yields null.
		checkAndUpdateDatabase();
		try (Connection conn = getConnection()) {
			try (PreparedStatement pstmt = conn.prepareStatement(SELECT_GDG_PROPS_SQL)) {
				pstmt.setString(1, filename.toUpperCase());

				try (ResultSet rs = pstmt.executeQuery()) {
					if (rs.next()) {
						GDGPropsDTO gdgPropsDTO = new GDGPropsDTO();
						gdgPropsDTO.filename = rs.getString("filename");
						// getInt gives 0 for a SQL NULL limit and getBoolean gives false for NULL
						// flags, so these three DTO fields are never null after a read.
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
		// Reads every gdgprops row ordered by filename, mapped as in getGDGProps. On error the
		// list read so far is returned and nothing is thrown.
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
		// Rewrites limit, flags and expiration of the row with the upper-cased filename. Zero
		// affected rows is logged but not thrown; a database error is logged and rethrown.
		checkAndUpdateDatabase();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_GDG_PROPS_SQL)) {
			pstmt.setInt(1, Optional.ofNullable(gdgPropsDTO.gdgLimit).orElse(255));
			pstmt.setBoolean(2, Optional.ofNullable(gdgPropsDTO.emptyFlag).orElse(false));
			pstmt.setBoolean(3, Optional.ofNullable(gdgPropsDTO.scratchFlag).orElse(true));
			pstmt.setTimestamp(4, getTimeStamp(gdgPropsDTO.expirationDate));
			pstmt.setString(5, gdgPropsDTO.filename.toUpperCase());

			int affectedRows = pstmt.executeUpdate();
			if (affectedRows > 0) {
				if (!conn.getAutoCommit()) {conn.commit(); }
			} else {
				EBP.log(true, "HCI001E", new Object[]{"Issue with updating GDG properties. No rows affected for " + gdgPropsDTO.filename});
			}
		} catch (Exception e) {
			EBP.logError("Issue with updating GDG properties for " + gdgPropsDTO.filename, e);
			throw e;
		}

	}

	/**
	 * Delete GDG properties by filename
	 * @param filename GDG filename to delete
	 */
	@Override
	public synchronized void deleteGDGProps(String filename){
		// Deletes by upper-cased filename and logs either the deletion or that no row existed. The
		// commit runs only when a row was deleted.
		checkAndUpdateDatabase();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(DELETE_GDG_PROPS_SQL)) {
			pstmt.setString(1, filename.toUpperCase());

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
		// All lock rows of one job, mapped by column name. Errors return the rows read so far.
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
		// Every lock row in the table; the query has no ORDER BY, so the order is whatever the
		// database returns.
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
    
    //LOCK SQL APIS START

    @Override
    public ResourceLockDTO getResourceByDDSN(String ddsn) {
        // Returns the first lock row on the dataset name, or null. When several rows share the
        // name, which one comes first is not fixed, since there is no ORDER BY.
        String selectQuery = "SELECT * FROM " + getEBPDataLockingTable() + " WHERE resourcedsn = ?";
        try (Connection conn = getConnection();
        		PreparedStatement pstmt = conn.prepareStatement(selectQuery)) 
			{
                pstmt.setString(1, ddsn);
                ResultSet rs = pstmt.executeQuery();

                if (rs.next()) {
                    return new ResourceLockDTO(
                    	rs.getString("resourcedsn"),
                    	rs.getInt("resourcejobid"),
                    	rs.getString("nodeid"),
                    	rs.getString("resourceintent"),
                    	rs.getInt("resourceusecount"),
                    	rs.getString("resourceterm")
                    );
                }
            } catch (Exception e) {
                EBP.logError("Issue with fetching EBP data lock", e);
            }

        return null;
    }


    //LOCK SQL APIS END

    //EBPNODE SQL APIS START
    @Override
    public void createEbpNode(final String nodeId, final String ebpVersion, final Date lastHeartbeat, final String status) {
      // Inserts a node row; last_updated is always the time of this call, while last_heartbeat
      // comes from the caller. A failure is logged without the exception.
      checkAndUpdateDatabase();
      final String insertQuery = "INSERT INTO " + getEBPNodeTable() + " (node_id, ebp_version, last_heartbeat, status, last_updated) VALUES (?, ?, ?, ?,?)";
     
      try (Connection conn = this.getConnection();
        		PreparedStatement preparedStatement = conn.prepareStatement(insertQuery)){
        	  preparedStatement.setString(1, nodeId);
              preparedStatement.setString(2, ebpVersion);
              preparedStatement.setTimestamp(3, getTimeStamp(lastHeartbeat));
              preparedStatement.setString(4, status);
              preparedStatement.setTimestamp(5, getTimeStamp(new Date()));

              preparedStatement.executeUpdate();

              if (!conn.getAutoCommit()) {
                  conn.commit();
              }
      } catch (Exception e) {
          EBP.log(true, "HCI001E", new Object[]{"Issue with creating EBP node. It could not be inserted "});
      }
    }
    
    @Override
    public List<EBPNodeDTO> getNodes() {
      // Lists nodes ordered by node id. Both timestamps are copied into plain Date objects; a NULL
      // in either column makes getTime throw, which ends the loop and returns the nodes read so
      // far.
      checkAndUpdateDatabase();
      final String selectSQL = "SELECT node_id, ebp_version, last_heartbeat, status, last_updated FROM " + getEBPNodeTable() + " ORDER BY node_id";
      List<EBPNodeDTO> ebpNodes = new ArrayList<EBPNodeDTO>();
      try (Connection conn = getConnection();
    		  PreparedStatement pstmt = conn.prepareStatement(selectSQL)) 
		  {
              ResultSet rs = pstmt.executeQuery();

              while (rs.next()) {  
                  EBPNodeDTO ebpNode = new EBPNodeDTO(rs.getString("node_id"),
                		  							  rs.getString("ebp_version"),
                		  							  new Date(rs.getTimestamp("last_heartbeat").getTime()),
                		  							  rs.getString("status"),
                		  							  new Date(rs.getTimestamp("last_updated").getTime())
                		  							  );
                ebpNodes.add(ebpNode);
              }
              
          } catch (Exception e) {
              EBP.logError("Could not get the ebp node values", e);
          }
      
      return ebpNodes;
      
    }

    @Override
    public boolean doesNodeExist(final String nodeId) {
    	  // Counts rows with the node id and returns true when at least one exists. A query
    	  // failure also returns false, so false does not prove the node is absent.
    	  checkAndUpdateDatabase();
    	  final String query = "SELECT COUNT(*) FROM " + getEBPNodeTable() + " WHERE node_id = ?";
          try (Connection conn = getConnection();
                  PreparedStatement preparedStatement = conn.prepareStatement(query)) {
                  preparedStatement.setString(1, nodeId);

                  ResultSet resultSet = preparedStatement.executeQuery();
                  if (resultSet.next()) {
                      return (resultSet.getInt(1) > 0);
                  }
          } catch (Exception e) {
              EBP.logError("Could not search for node with this ID. An error occured", e);
          }
          
          return false;
    }

    @Override
    public EBPNodeDTO getNodeByNodeId(final String nodeId) {
    	// Returns the first row for the node id, or null. The loop breaks after one row, so any
    	// further rows with the same id are ignored.
    	checkAndUpdateDatabase();
        final String query = "SELECT * FROM " + getEBPNodeTable() + " WHERE node_id = ?";
        EBPNodeDTO ebpNode = null;
        try(Connection conn = getConnection();
        		PreparedStatement preparedStatement = conn.prepareStatement(query)){
        	preparedStatement.setString(1, nodeId);

            ResultSet rs = preparedStatement.executeQuery();
            
            while (rs.next()) {
                ebpNode = new EBPNodeDTO(rs.getString("node_id"),
              		  rs.getString("ebp_version"),
              		  new Date(rs.getTimestamp("last_heartbeat").getTime()),
              		  rs.getString("status"),
              		  new Date(rs.getTimestamp("last_updated").getTime())
              		  );
                break;
            }
        } catch (Exception e) {
                EBP.logError("Could not search for node with this ID. An error occured", e);
        }
        
        return ebpNode;
    }


    @Override
    public void deleteNodeByNodeId(final String nodeId) {
    	// Deletes the node row; failures are logged only.
    	checkAndUpdateDatabase();
    	final String query = "DELETE FROM " + getEBPNodeTable() + " WHERE node_id = ?";
    	
    	try(Connection conn = getConnection();
        		PreparedStatement preparedStatement = conn.prepareStatement(query)){

        	preparedStatement.setString(1, nodeId);
        	preparedStatement.executeUpdate();
        	
        } catch (Exception e) {
                EBP.logError("Could not delete node with this ID. An error occurred", e);
        }        
    }
    
    @Override
    public void updateEbpNode(final String nodeId, final String ebpVersion, final String status, final Date lastHeartbeat) {
        // Updates status, version and heartbeat, and stamps last_updated with the current time.
        // The schema check runs first, then a read-only database returns without writing.
        checkAndUpdateDatabase();
        final String updateQuery = "UPDATE " + getEBPNodeTable() + " SET status = ?, ebp_version = ?, last_heartbeat = ?, last_updated = ? WHERE node_id = ?"; 
        
        if(isDatabaseReadOnly) {
        	return;
        }
        
        try (Connection conn = getConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(updateQuery)){

                preparedStatement.setString(1, status);
                preparedStatement.setString(2, ebpVersion);
                preparedStatement.setTimestamp(3, getTimeStamp(lastHeartbeat));
                preparedStatement.setTimestamp(4, getTimeStamp(new Date()));
                preparedStatement.setString(5, nodeId);

                preparedStatement.executeUpdate();

                if (!conn.getAutoCommit()) {
                    conn.commit();
                }
        } catch (Exception e) {
            EBP.logError("Could not update EBP node, an error occured", e);
        }
        
    }

    //EBPNODE SQL APIS END
    
    
    //JOB DDCARD HISTORY START
    @Override
    public void deleteJobDDHistory(final Integer refjobinputId) {
    	// Deletes all DD history rows of one job input id. A null id fails when unboxed for
    	// setInt, and is logged like a database error.
    	checkAndUpdateDatabase();
    	final String sql = "DELETE FROM " + getJobDDHistoryTable() + " WHERE refjobinputid = ?";
    	try (Connection conn = this.getConnection();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {

               pstmt.setInt(1, refjobinputId);
               pstmt.executeUpdate();
              
           } catch (Exception e) {
               EBP.logError("Could not delete job ddcard history",  e);
           }
    }

    @Override
    public void storeJobDDHistoryEntries(final List<JobDDHistoryDTO> historyEntries) {
    	checkAndUpdateDatabase();
        // Null or empty input returns after the schema check and before any connection is opened.
        if (historyEntries == null || historyEntries.isEmpty()) {
            return;
        }
        // Each entry's id is read back through getGeneratedKeys (SQL Server has no RETURNING).
        final String insertSQL = "INSERT INTO " + getJobDDHistoryTable() + " (refjobinputid, stepname, ddname, dddsn,filepath, catalogtype, disposition, filetype)  VALUES (?, ?, ?, ?, ?,?,?, ?)";
        try (Connection conn = this.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(insertSQL, Statement.RETURN_GENERATED_KEYS)) {
            // Each entry is inserted by itself so its key can be read and written back through
            // setGeneratedID. The enum fields are stored by toString; a null enum throws, and the
            // outer catch then ends the loop with later entries unwritten.
            for (JobDDHistoryDTO entry : historyEntries) {
                pstmt.setInt(1, entry.jobId);
                pstmt.setString(2, entry.stepName);
                pstmt.setString(3, entry.ddName);
                pstmt.setString(4, entry.ddDSN);
                pstmt.setString(5, entry.filePath);
                pstmt.setString(6, entry.catalogType.toString());
                pstmt.setString(7, entry.disposition.toString());
                pstmt.setString(8, entry.fileType.toString());

                pstmt.executeUpdate();
                try (ResultSet rs = pstmt.getGeneratedKeys()){
                    if (rs.next()) {
                        long generatedId = rs.getLong(1);
                        entry.setGeneratedID(generatedId);
                    }
                }catch (Exception e) {
                    EBP.logError("Could not store job ddcard history", e);
                }
            }
        } catch (Exception e) {
            EBP.logError("Could not store job ddcard history",  e);
        }
    }

    @Override
    public List<JobDDHistoryDTO> getJobDDHistoryEntriesByJobId(final Integer jobId) {
        // Rebuilds the DD history of one job input. The jobId argument is used for every entry
        // instead of the stored refjobinputid, and the row id is restored through setGeneratedID.
        checkAndUpdateDatabase();
        List<JobDDHistoryDTO> results = new ArrayList<>();
        final String query = "SELECT id, refjobinputid, stepname, ddname,dddsn, filepath, catalogtype, disposition, filetype FROM " + getJobDDHistoryTable() + " WHERE refjobinputid = ?";

        try(Connection conn = getConnection();
        		PreparedStatement pstmt  = conn.prepareStatement(query))
        {
            pstmt.setInt(1, jobId); 

            try (ResultSet rs = pstmt.executeQuery()) {
              
                while (rs.next()) {
                    // Stored enum names are turned back with valueOf; text that matches no
                    // constant throws, which the outer catch logs, returning the entries read
                    // before it.
                    JobDDHistoryDTO historyEntry = new JobDDHistoryDTO(
                        jobId,
                        rs.getString("stepname"),
                        rs.getString("ddname"),
                        rs.getString("dddsn"),
                        rs.getString("filepath"),
                        JobDDHistoryDTO.CatalogType.valueOf(rs.getString("catalogtype")),
                        JobDDHistoryDTO.Disposition.valueOf(rs.getString("disposition")),
                        JobDDHistoryDTO.FileType.valueOf(rs.getString("filetype"))
                    );
                    historyEntry.setGeneratedID(rs.getLong("id"));
                    results.add(historyEntry);
                    
                }
            }
        } catch (Exception e) {
            EBP.logError("Could not load job ddcard history", e);
        }
        return results;
    }

    @Override
    public void changeEbpNodeId(final String oldNodeId, final String newNodeId) {
    	// Renames a node in the node table only. Job input rows keep the old id unless
    	// updateJobInputNodeIds(oldNodeId, newNodeId) is also called, and locks, classes and
    	// initiators are not touched.
    	checkAndUpdateDatabase();
        final String updateQuery = "UPDATE " + getEBPNodeTable() + " SET node_id = ? WHERE node_id = ?";

        try(Connection conn = getConnection();
        		PreparedStatement preparedStatement  = conn.prepareStatement(updateQuery)){
        	
            preparedStatement.setString(1, newNodeId);
            preparedStatement.setString(2, oldNodeId);

            preparedStatement.executeUpdate();
            
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not change EBP node id, an error occured", e);
        }
    }

    
    // Resolves the numeric id of an inserted row from the generated ROWID key
    private long getTableNameAndRowIDFromOracle(final PreparedStatement preparedStatement) throws SQLException {
    	// Reads the first generated key as text, which on this path is a ROWID, and takes the
    	// table name from the key result set's metadata. Returns 0 when no key came back.
    	ResultSet rs = preparedStatement.getGeneratedKeys();
    	if (rs.next()) {
			String rowId = rs.getString(1);
			String tableName = rs.getMetaData().getTableName(1);
			return getIdFromOracle(tableName, rowId);
    	}
		return 0;
    }
    
    /**
     * Opens a second connection and selects the row by ROWID, returning its first column as the
     * id; this depends on the id being the table's first column. Returns 0 when no row is found.
     */
    private long getIdFromOracle( final String tableName, final String rowId) throws SQLException {
    	try (Connection conn = getConnection()){
			try(PreparedStatement stmt = conn
					.prepareStatement("select * from "+tableName+" where rowid=?")){
				stmt.setString(1, rowId);
				try(ResultSet rsl = stmt.executeQuery()){
					if(rsl.next()) {
		   				return rsl.getLong(1);
					}
				}
			}
    	}
		return 0;
    }
    
    /**
     * Dialect hook, false in this class. A subclass returning true switches the id-returning
     * inserts to the ROWID lookup and builds SELECT_BY_JOB_UNIQUE_ID_QUERY with rownum; that query
     * is built during construction, when subclass fields still hold their default values.
     */
    protected boolean isOracle()
    {
    	return false;
    }
   
    /**
     * Four placeholders: job id, action, node id and new node id, bound in that order by
     * insertEbpPlexAction.
     */
    protected final String INSERT_EBP_NODE_ACTION_SQL = "INSERT INTO " + getEBPPlexActionTable() + " (jobId, action, ebpNodeId, newNodeId)"
				+ "VALUES( ?, ?, ?, ?)";
    
    @Override
    public synchronized void insertEbpPlexAction(final EBPPlexActionDTO dto ) {
    	checkAndUpdateDatabase();
    	try (Connection conn = getConnection();
    		 PreparedStatement pstmt = conn.prepareStatement(INSERT_EBP_NODE_ACTION_SQL)
    	   ){
			if(dto.jobId != null) {
				pstmt.setLong(1, dto.jobId);
			}else {
				// A null jobId is stored as SQL NULL, and read back as null.
				pstmt.setNull(1,Types.INTEGER);
			}
			// The action enum is stored by name(), which getEbpPlexActions turns back with
			// Action.valueOf, so a stored name must still match a constant to be read.
			pstmt.setString(2, dto.action.name());
			pstmt.setString(3, dto.nodeId);
			pstmt.setString(4, dto.newNodeId);
        	pstmt.executeUpdate();
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
		} catch (Exception e) {
			EBP.logError("Could not insert job action id entry",  e);
		}
    }

    @Override
    public boolean doesEBPPlexActionExist(final String nodeId, final String action) {
    	  // True when at least one action row has this node id and action text. A query failure
    	  // also gives false.
    	  checkAndUpdateDatabase();
    	  final String query = "SELECT COUNT(*) FROM " + getEBPPlexActionTable() + " WHERE ebpNodeId = ? and action = ?";
          try (Connection conn = getConnection();
                  PreparedStatement preparedStatement = conn.prepareStatement(query)) {
                  preparedStatement.setString(1, nodeId);
                  preparedStatement.setString(2, action);

                  ResultSet resultSet = preparedStatement.executeQuery();
                  if (resultSet.next()) {
                      return (resultSet.getInt(1) > 0);
                  }
          } catch (Exception e) {
              EBP.logError("Could not search for ebp plex action with this node ID. An error occured", e);
          } 
          
          return false;
    }
    
    /**
     * Ordered by id ascending, so actions come back in id order.
     */
    private final String SELECT_EBP_PLEX_ACTION_QUERY = "select * from "+getEBPPlexActionTable()+" order by id asc";
    @Override
    public synchronized List<EBPPlexActionDTO> getEbpPlexActions() {
    	 checkAndUpdateDatabase();
    	 List<EBPPlexActionDTO> actions = new ArrayList<EBPPlexActionDTO>();
    	 try (Connection conn = getConnection();
    	    PreparedStatement stmt = conn.prepareStatement(SELECT_EBP_PLEX_ACTION_QUERY)
    			){
    		ResultSet rs = stmt.executeQuery();
    		while (rs.next()) {
                // Columns are read by position, assuming the table order id, jobId, action,
                // ebpNodeId, newNodeId.
                long generatedID = rs.getLong(1);
                // getObject is checked first because getLong would turn a NULL job id into 0; null
                // is kept so it matches the NULL insertEbpPlexAction wrote for a missing job id.
                Long jobId = rs.getObject(2) == null ? null : rs.getLong(2);
                String action = rs.getString(3);
                String nodeId = rs.getString(4);
                String newNodeId = rs.getString(5);
                EBPPlexActionDTO dto = new EBPPlexActionDTO(
                		jobId, EBPPlexActionDTO.Action.valueOf(action), 
                		nodeId, 
                	    newNodeId);
                dto.id = generatedID;
                actions.add(dto);
            }
    		 if (!conn.getAutoCommit()) {
                 conn.commit();
             }
            
		} catch (Exception e) {
			// Logged with the message only, and the actions read so far are returned.
			EBP.log(false,"HCI001E", new Object[]{"Could not restore the job action values "+e.getMessage()});
		}
    	 
    	return actions;
    }
    
    private final String DELETE_EBP_PLEX_ACTION_QUERY =  "delete from "+getEBPPlexActionTable()+" WHERE id = ?";
    @Override
    public synchronized void deleteEBPPlexAction(long id) {
    	// Deletes one action by id; any affected count other than one is logged, and the commit
    	// runs either way.
    	checkAndUpdateDatabase();
    	try (Connection conn = getConnection();
    			PreparedStatement pstmt = conn.prepareStatement(DELETE_EBP_PLEX_ACTION_QUERY)
    		){
			pstmt.setLong(1, id);
			int affectedRows = pstmt.executeUpdate();
			if (affectedRows != 1) {
                EBP.log(true,"HCI001E", new Object[] {"Could not delete job action"});
            }
			if(!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not delete ebp job action", e);
		}
    }


    //JOB UNIQUE ID SQL APIS Start
     protected final String INSERT_JOB_UNIQUE_ID_SQL = "INSERT INTO " + getJobUniqueIdTable() + " (uniqueid, usedby, isavailable, updateat, state, currentjobid)"
				+ "VALUES( ?, ?, ?, ?, ?, ?)";
    
    /**
     * Fills the unique id table with every number from 10000 to 99999, 90,000 values in all,
     * skipping those listed in ignoredUniqueIds. Each new row has no user and no current job,
     * isavailable true, state AVAILABLE and the current time.
     */
    @Override
    public synchronized long insertJobUniqueId(final List<Integer> ignoredUniqueIds ) {
    	try(Connection conn = getConnection();
           PreparedStatement pstmt = 
        		   conn.prepareStatement(INSERT_JOB_UNIQUE_ID_SQL,Statement.RETURN_GENERATED_KEYS);
        ) {
    		
    		// Auto-commit is turned off so each batch is committed explicitly below.
    		conn.setAutoCommit(false);
    		
    		// Skip ids that are to be left out; commit in batches of 100
    		for( int i=10000; i<=99999; ++i )
    		    {
    		    // contains is a linear search of the list, repeated for each of the 90,000
    		    // candidates.
    		    if( ignoredUniqueIds.contains( i ) )
    		        {
    		        continue;
    		        }
    		    pstmt.setInt(1, i);
    		    pstmt.setNull(2, Types.NULL);
    		    setBoolean(pstmt, 3,  true);
    		    // The time is read afresh for every id, so rows in one run carry slightly
    		    // different timestamps.
    		    pstmt.setTimestamp(4, getTimeStamp(Calendar.getInstance().getTime()));
    		    pstmt.setString(5, "AVAILABLE");
    		    pstmt.setNull(6, Types.NULL);
                pstmt.addBatch();
                // A batch is flushed whenever i is a multiple of 100. The first flush, at 10000,
                // holds one row and later ones hold 100. An ignored multiple of 100 skips its
                // flush through continue, so the next batch grows: ignoring 10100 sends 10001 to
                // 10200 minus 10100, 199 rows, at 10200.
                if((i % 100) == 0) {
                    pstmt.executeBatch();
                	conn.commit();
                }             
    		    }
    		    // Sends and commits the rows added after the last multiple of 100: 99901 to 99999,
    		    // 99 rows when none are ignored.
    		    pstmt.executeBatch();
    		    conn.commit();
        }catch(SQLException ex) {
        	EBP.logError("Could not insert job unique id entry", ex);
        }
    	return 0;
    }
    
    /**
     * Six placeholders: usedby, isavailable, updateat, state, currentjobid, then the uniqueid in
     * the WHERE clause.
     */
    protected final String UPDATE_JOB_UNIQUE_ID_SQL =  "UPDATE "+ getJobUniqueIdTable() + " SET usedby= ?, "
    		+ "  isavailable= ?, "
    		+ " updateat= ?, "
    		+ " state= ?, "
    		+ " currentjobid= ? WHERE uniqueid=? ;";
    
    /**
     * Rewrites the state of one unique id and stamps updateat with the current time. Returns the
     * affected row count, which is 1 when the id exists, or 0 after a logged SQLException.
     */
    @Override
    public synchronized long updateJobUniqueId( final Integer uniqueId, String usedBy, Boolean isAvailable, String state ,Long currentJobId) {
    	checkAndUpdateDatabase();
    	try (Connection conn = getConnection();
           PreparedStatement pstmt = 
        		   conn.prepareStatement(UPDATE_JOB_UNIQUE_ID_SQL);        		
        ) {
		    // A null usedBy is stored as SQL NULL.
		    if(usedBy == null) {
			  pstmt.setNull(1, Types.NULL);
		    }else {
			  pstmt.setString(1, usedBy); 
		    }
		    
		    // isAvailable is unboxed for setBoolean, so a null value throws a
		    // NullPointerException; the catch takes only SQLException, so that exception reaches
		    // the caller.
		    setBoolean(pstmt, 2,  isAvailable);
		    pstmt.setTimestamp(3, getTimeStamp(Calendar.getInstance().getTime()));
		    pstmt.setString(4, state);
		    
		    if(usedBy == null) {
				pstmt.setNull(5, Types.NULL);
			} else {
				pstmt.setLong(5, currentJobId);
			}
		    pstmt.setInt(6,uniqueId );
		    int rowsAffected =  pstmt.executeUpdate();
		    // Any count but one is logged, yet the count is still returned and the commit still
		    // runs.
		    if (rowsAffected != 1) {
                EBP.log(true,"HCI001E", new Object[] {"Could not update job unique id entry"});
            }
		    if (!conn.getAutoCommit()) {
                conn.commit();
            }
		    return rowsAffected;
        }catch(SQLException ex) {
        	EBP.logError("Could not update job unique id entry", ex);
        }
        return 0;
    }
    
    /**
     * Returns a stateful filter that passes the first element for each key and rejects later ones,
     * because putIfAbsent returns null only when a key is new. Keys "1A", "1A", "2B" give true,
     * false, true. Each call creates its own seen-set, so reusing one predicate across streams
     * would carry old keys over.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        // A ConcurrentHashMap, so calls from several threads of a parallel stream share one
        // seen-set. It rejects null keys with a NullPointerException.
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
    
    /**
     * Deletes one step assign row by its row id.
     */
    private final String DELETE_STEPASSIGN_QUERY_WITH_ID =  "delete from "+ getJobStepAssignTable() +" WHERE id=?";
    /**
     * Deletes every step assign row of one job output whose dataset name matches.
     */
    private final String DELETE_STEPASSIGN_QUERY =  "delete from "+ getJobStepAssignTable() +" WHERE refjoboutputid = ? and stepdatasetname=?";
	/**
	 * Splits the DTOs in two: those with a positive generatedID are deleted by row id, those with
	 * generatedID 0 by job output id and dataset name. A negative generatedID matches neither
	 * filter and is not deleted. Each group uses its own connection and batch; a failure in the
	 * first group is logged and the second still runs.
	 */
	@Override
	public void deleteStepAssigns(List<StepAssignDTO> stepAssignDTOs) {
		List<StepAssignDTO> stepAssignsWithIdValues = stepAssignDTOs.stream().filter(dto -> dto.generatedID > 0).collect(Collectors.toList());
		if(!stepAssignsWithIdValues.isEmpty()) {
			// Repeated ids are collapsed so each row id is bound once in the batch.
			List<Long> ids = stepAssignsWithIdValues.stream().map(a->a.generatedID).distinct().collect(Collectors.toList());
			EBP.log(true, "HCI001E", new Object[] {ids.size()+" of StepAssign records will be deleted according to ID value."});
			try(Connection conn = getConnection();
					PreparedStatement stmt = conn.prepareStatement(DELETE_STEPASSIGN_QUERY_WITH_ID)){
				for(Long generatedID : ids) {
					stmt.setLong(1, generatedID);
					stmt.addBatch();
				}
				stmt.executeBatch();
				conn.commit();
			} catch (Exception e) {
				EBP.logError("Could not delete step assigns with generatedId values", e);
			}
		}
		// Repeats are dropped with distinctByKey on the job output id joined to the dataset name
		// as text: 42 with "DS1" gives the key "42DS1".
		List<StepAssignDTO> stepAssignsWithoutIdValues = stepAssignDTOs.stream().filter(dto -> dto.generatedID == 0)
	                .filter(JobPersistenceDBGeneric.distinctByKey(p -> p.jobOutputGeneratedID + p.stepDatasetName))
	    			.collect(Collectors.toList());
		if(!stepAssignsWithoutIdValues.isEmpty()) {
			EBP.log(true, "HCI001E", new Object[] {stepAssignsWithoutIdValues.size()+" of StepAssign records will be deleted according to refjoboutputid and stepdatasetname values."});
			try(Connection conn = getConnection();
					PreparedStatement stmt = conn.prepareStatement(DELETE_STEPASSIGN_QUERY)){
				for(StepAssignDTO dto : stepAssignsWithoutIdValues) {
					stmt.setLong(1, dto.jobOutputGeneratedID);
					stmt.setString(2, dto.stepDatasetName);
					stmt.addBatch();
				}
				stmt.executeBatch();
				conn.commit();
			} catch (Exception e) {
				EBP.logError("Could not delete step assigns with JobOutputId and stepDatasetName", e);
			}
		}
	}
	
	 //JOB UNIQUE ID SQL APIS End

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
                while (rs.next()) {
                    // Reads the alias total from the single count row. Any error returns 0, which
                    // executeMetadataScripts treats like a wrong count.
                    count = rs.getInt("total");
                }
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return count;
        } catch (Exception e) {
            EBP.logError("Could not select the DCBDB values", e);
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
        // Reads every unique id row by column name. A NULL currentjobid becomes 0 through getLong,
        // and isavailable goes through the getBoolean hook.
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
                    // generatedID holds the row's primary key, separate from uniqueId.
                    dto.generatedID = generatedID;
                    uniqueIds.add(dto);

                }
            } catch (SQLException ex) {
                // A query error prints its message to standard output and the rows read so far are
                // returned.
                System.out.println(ex.getMessage());
            }

            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not restore", e);
        }
        return uniqueIds;
    }

    /**
     * "top 1", or "rownum = 1" on Oracle, limits the result to a single row; if several rows
     * shared a unique id, which one comes back is not defined by the query.
     */
    private final String SELECT_BY_JOB_UNIQUE_ID_QUERY
            = "select " + (isOracle() ? "" : "top 1 ") + "* from " + getJobUniqueIdTable() + " where uniqueid = ? "
            + (isOracle() ? "and rownum = 1" : "");

    /**
     * Query the designated database for the job unique id value with the given unique id.
     *
     * @return a value describing the id or null.
     */
    @Override
    synchronized public JobUniqueIdDTO getJobUniqueId(int byUniqueId) {
        // Builds the DTO from the single row the query allows: the non-Oracle text reads "select
        // top 1 * from <table> where uniqueid = ? ", the Oracle text ends "where uniqueid = ? and
        // rownum = 1". Returns null when no row matches or on error.
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(SELECT_BY_JOB_UNIQUE_ID_QUERY)) {
            pstmt.setInt(1, byUniqueId);

            JobUniqueIdDTO dto = null;
            try (ResultSet rs = pstmt.executeQuery()) {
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

    /**
     * Six placeholders in the listed order. currentjobid is not inserted; among these statements
     * only UPDATE_JOB_INITIATOR_SQL writes it.
     */
    private final String INSERT_JOB_INITIATOR_SQL =
            "INSERT INTO " + getJobInitTable() + "("
                    + "initiatorid,"
                    + "initiatorclass,"
                    + "initstartat,"
                    + "initstopat,"
                    + "state,"
                    + "nodeid"
                    + ")VALUES(?,?,?,?,?,?)";

    /**
     * Inserts an initiator and returns its id through the same two key paths as insertJobClass.
     * All exceptions are logged and 0 is returned, so despite the throws clause nothing is
     * rethrown.
     */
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
        return 0;
    }

    /**
     * Rewrites every initiator column except nodeid, matched by the row id.
     */
    final protected String UPDATE_JOB_INITIATOR_SQL =
            "UPDATE " + getJobInitTable() + " SET "
                    + "initiatorid = ?,  "
                    + "initiatorclass = ?,  "
                    + "initstartat = ?,  "
                    + "initstopat = ?,  "
                    + "state = ?,  "
                    + "currentjobid = ? "
                    + "WHERE id = ?";

    /**
     * Rewrites the limits and names of a job class by row id; created and nodeid keep their
     * inserted values.
     */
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

    /**
     * Unlike insertJobClass, the limit fields get no defaults here and are bound as they are. A
     * row count other than one is logged; exceptions are logged and rethrown.
     */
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
            // generatedID, the row id that getAllClasses restores onto each DTO, selects the row.
            pstmt.setLong(9, dto.generatedID);
            int rowsAffected = pstmt.executeUpdate();
            if (rowsAffected != 1) {
                EBP.log(true, "HCI001E",
                        "Could not update job initiator entry");
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not insert the queue card values", e);
            throw e;
        }
    }

    /**
     * The schema check runs, then a read-only database returns without writing. Nulls in both
     * timestamps and in currentJobId are written as SQL NULL.
     */
    @Override
    synchronized public void updateJobInitiator(JobInitiatorDTO dto) throws SQLException {
        checkAndUpdateDatabase();
        if (isDatabaseReadOnly) {
            return;
        }

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(UPDATE_JOB_INITIATOR_SQL);) {

            pstmt.setInt(1, dto.initiatorId);
            pstmt.setString(2, dto.initiatorClassName);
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
                pstmt.setLong(6, dto.currentJobId.intValue());
            }
            pstmt.setLong(7, dto.generatedID);
            int rowsAffected = pstmt.executeUpdate();
            if (rowsAffected != 1) {
                EBP.log(true, "HCI001E",
                        "Could not update job initiator entry");
            }
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not update job initiator values", e);
            throw e;
        }
    }

    private final String SELECT_CLASSES_QUERY
            = "select * from " + getJobClassTable();

    /**
     * Reads every job class by column position, assuming the order id, jobclass, jobtype, the five
     * limits, partitionname, created, nodeid. The row id and node id are set after construction
     * because the constructor does not take them. Errors return the classes read so far.
     */
    @Override
    public List<JobClassPersistenceDTO> getAllClasses() throws SQLException {

        checkAndUpdateDatabase();
        List<JobClassPersistenceDTO> classes = new ArrayList<>();
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();) {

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

    /**
     * Same mapping as getAllClasses, limited to one node id.
     */
    @Override
    public List<JobClassPersistenceDTO> getClassesByNodeId(String nodeID) {
        checkAndUpdateDatabase();
        List<JobClassPersistenceDTO> classes = new ArrayList<>();
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(SELECT_CLASSES_BY_NODE_QUERY);) {

            pstmt.setString(1, nodeID);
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

    /**
     * Reads the initiators of one node by column position: id, initiatorid, initiatorclass, start,
     * stop, state, currentjobid, nodeid.
     */
    @Override
    public List<JobInitiatorDTO> getInitiatorsByNodeId(String nodeID) {
        checkAndUpdateDatabase();
        List<JobInitiatorDTO> initiators = new ArrayList<>();
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(SELECT_INITIATORS_BY_NODE_QUERY);) {

            pstmt.setString(1, nodeID);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                long generatedID = rs.getLong(1);
                int initiatorId = rs.getInt(2);
                String initiatorClassName = rs.getString(3);

                Date initStartAt = rs.getTimestamp(4);
                Date initStopAt = rs.getTimestamp(5);
                String state = rs.getString(6);
                Integer currentJobId = rs.getInt(7);
                String nodeIDFromDB = rs.getString(8);
                // getInt returns 0 for a NULL currentjobid, so 0 is mapped back to null; a stored
                // job id of 0 also comes back as null.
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

    /**
     * Same mapping as getInitiatorsByNodeId over the whole table.
     */
    @Override
    public List<JobInitiatorDTO> getAllInitiators() throws SQLException {
        checkAndUpdateDatabase();
        List<JobInitiatorDTO> initiators = new ArrayList<>();

        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();) {

            ResultSet rs = stmt.executeQuery(SELECT_INITIATORS_QUERY);
            while (rs.next()) {
                long generatedID = rs.getLong(1);
                int initiatorId = rs.getInt(2);
                String initiatorClassName = rs.getString(3);

                Date initStartAt = rs.getTimestamp(4);
                Date initStopAt = rs.getTimestamp(5);
                String state = rs.getString(6);
                Integer currentJobId = rs.getInt(7);
                String nodeID = rs.getString(8);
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

    /**
     * Twenty-one columns; insertJobInput binds them with a running index, so the order here and
     * the bind order there must stay the same.
     */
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

    /**
     * Inserts a job input and returns its id, or 0 when nothing was inserted, no key came back, or
     * an exception was logged. Nothing is rethrown.
     */
    @Override
    synchronized public long insertJobInput(JobInputDTO dto) throws SQLException {
        checkAndUpdateDatabase();

        try (Connection conn = getConnection()) {
            try (PreparedStatement pstmt = conn.prepareStatement(INSERT_JOB_INPUT_SQL,
                    Statement.RETURN_GENERATED_KEYS);) {
                // The running index i keeps binding in column order; each branch increments it
                // exactly once, so values written through setNull still advance it.
                int i = 1;
                pstmt.setInt(i++, dto.jobQId);
                pstmt.setString(i++, dto.jobQName);
                pstmt.setString(i++, dto.jobQClass);
                pstmt.setString(i++, dto.jobQType);
                pstmt.setString(i++, dto.jobQMsgClass);
                // Null queue time and debug port are written as SQL NULL; mapJobInputResultSet
                // reads NULL back as 0 and then turns 0 into null.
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
                // Messages of 250 characters or more are cut to their first 250, so a
                // 400-character message stores 250 characters. updateJobInput applies the same
                // limit.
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
                // Reached when no row was affected or no generated key came back; it logs and
                // falls through to return 0.
                EBP.log(true, "HCI001E",
                        "Could not insert job input ");

            }
        } catch (Exception e) {
            EBP.logError("Could not insert job input", e);
        }
        return 0;
    }

    /**
     * Ten placeholders; the output row links to its input through refjobinputid.
     */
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

    /**
     * Inserts a job output and returns its id. When no key comes back it still commits, then logs
     * and returns 0; an exception is logged, skips the commit, and reaches the same log line and
     * 0.
     */
    @Override
    synchronized public long insertJobOutput(JobOutputDTO dto) throws SQLException {
        checkAndUpdateDatabase();
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(INSERT_JOB_OUTPUT_SQL,
                     Statement.RETURN_GENERATED_KEYS);) {
            pstmt.setInt(1, dto.outQId);
            // jobInputGeneratedID links this output to its input row's id.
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
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            EBP.logError("Could not insert job output", e);
        }
        EBP.log(true, "HCI001E", "Could not insert job output ");
        return 0;
    }



	/**
	 * Maximum stored console message length, applied by insertMessage.
	 */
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
	    // Adds every check to one batch sent by a single executeBatch, then commits when
	    // auto-commit is off. Generated ids are not read back, so the DTOs keep whatever
	    // generatedID they had.
	    checkAndUpdateDatabase();
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_STEPSCC_SQL)) {
	        for (StepConditionCheckDTO scc : stepSCCList) {
	            pstmt.setLong(1, scc.jobOutputGeneratedID);
	            pstmt.setString(2, scc.stepName);
	            pstmt.setString(3, scc.stepConditionCheck);
	            pstmt.addBatch();  // Add to batch for batch execution
	        }
	        pstmt.executeBatch();  // Batch execute
	        
	        if (conn.getAutoCommit() == false) {
	            conn.commit();
	        }
	    } catch (Exception e) {
	        // Failures are logged and rethrown. A failed batch may leave some rows already
	        // inserted.
	        EBP.logError("Could not insert the step assign values", e);
	        throw e;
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
	
	/**
	 * Batch insert of step assigns in the fifteen-column order of INSERT_STEPASSIGN_SQL. As with
	 * the checks, generated ids are not read back.
	 */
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
	            // Start and end dates come from their getters and go through getTimeStamp like the
	            // other timestamps.
	            pstmt.setTimestamp(14, getTimeStamp(sa.getStepStartDate()));
	            pstmt.setTimestamp(15, getTimeStamp(sa.getStepEndDate()));
	            pstmt.addBatch();  // Add to batch for batch execution
	        }
	        pstmt.executeBatch();  // Batch execute
	        
	        if (conn.getAutoCommit() == false) {
	            conn.commit();
	        }
	    } catch (Exception e) {
	        // Errors are logged and rethrown. Rows written before the failure depend on the
	        // driver's batch behavior.
	        EBP.logError("Could not insert the step assign values", e);
	        throw e;
	    }
	}
	
	// **********
	// * JOBQUEUE Fields
	// **********
	private final String INSERT_JOBQUEUE_SQL = "INSERT INTO " + getJobQueueTable() + "(refjoboutputid,jobqid,type,msgclass,disposition,destination,jnm,fno,lst,priority,stepname,isDefaultCard,isInheritedCard)"
			+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * An empty list returns before the schema check or any connection, and a null list throws at
	 * isEmpty. Cards are sent as one batch and their ids are not read back.
	 */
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
		
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_JOBQUEUE_SQL)) {
	    	for (QueueCardDTO qc : queueCards) {				
				// Each card is tied to its job output row id and carries the job number separately
				// in jobqid.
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
			EBP.logError("Could not insert the queue card values", e);
			throw e;
		}
	}

	/**
	 * Changes only the destination of one queue card row.
	 */
	private final String UPDATE_JOBQUEUE_DESTINATION_SQL = "UPDATE " + getJobQueueTable() + " SET destination = ? WHERE id = ?";

	/** Sets the destination of the queue card in row generatedID. */
	@Override
	public void updateQueueCardDestination(long generatedID, String destination) throws SQLException {
		// No catch here: any exception goes straight to the caller without being logged, and a row
		// id that matches nothing passes silently.
		checkAndUpdateDatabase();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_JOBQUEUE_DESTINATION_SQL)) {
			pstmt.setString(1, destination);
			pstmt.setLong(2, generatedID);
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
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
	
	/**
	 * Updates a job input by persistID. jobqid, jobqname and jobqtype are not in the SET list, so
	 * they keep their inserted values.
	 */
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
		
		// A read-only database skips the update silently, after the schema check.
		if ( isDatabaseReadOnly ) { return; }
		
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_JOB_INPUT_SQL)) {						
			pstmt.setString(1, jobList.jobQClass);
			pstmt.setString(2, jobList.jobQMsgClass);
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
			if ( jobList.jobQLastMessage != null && jobList.jobQLastMessage.length() >= 250 ) {
				pstmt.setString(15, jobList.jobQLastMessage.substring(0, 250));
			} else {
				pstmt.setString(15, jobList.jobQLastMessage);
			}
			if ( jobList.currentJobStep != null && jobList.currentJobStep.length() >= 250 ) {
				pstmt.setString(16, jobList.currentJobStep.substring(0, 250));
			} else {
				pstmt.setString(16, jobList.currentJobStep);
			}
			pstmt.setInt(17, jobList.jobPriority);
			pstmt.setString(18, jobList.nodeID);
			pstmt.setLong(19, jobList.persistID);
			
	        int rowsAffected = pstmt.executeUpdate();
	        
	        if ( rowsAffected != 1 ) { EBP.log(true, "HCI001E", new Object[]{"Could not update job input entry"}); }
            
            if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			EBP.logError("Could not update the job input values", e);
			throw e;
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
		
		long propertyChangeLogID = 0;
		
		// Same insert-then-key pattern as insertJobClass; a null updateTimestamp is written as SQL
		// NULL.
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_PROPERTY_CHANGE_LOG_SQL, Statement.RETURN_GENERATED_KEYS)) {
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
			
	        int affectedRows = pstmt.executeUpdate();
	        
	        if (affectedRows <= 0) {
	            EBP.log(true, "HCI001E", new Object[]{"Issue with inserting property change log. It could not be inserted"});
	        } else {
	            if (isOracle()) {
	                // Attempt to get the table name and row ID from Oracle
	                propertyChangeLogID = getTableNameAndRowIDFromOracle(pstmt);
	                if (conn.getAutoCommit() == false) { conn.commit(); }
	            } else {
	                // Assume the database supports getGeneratedKeys()
	                ResultSet rs = pstmt.getGeneratedKeys();
	                if (rs.next()) {
	                	propertyChangeLogID = rs.getLong(1);
	                	if (conn.getAutoCommit() == false) { conn.commit(); }
	                }
	            } 
	        }
		} catch (Exception e) {
			EBP.logError("Could not insert the property change log values", e);
			throw e;
		}
		// A return of 0 means the row was not inserted or no key came back.
		return propertyChangeLogID;
	}
			
	/**
	 * Six SET columns, with the row id bound as parameter 7.
	 */
	protected final String UPDATE_PROPERTY_CHANGE_LOG_SQL = "UPDATE " + getPropertyChangeLogTable() + " SET "
			+ "userName = ?, "
			+ " userGroups = ?, "
			+ " propertyName = ?, "
			+ " oldValue = ?, "
			+ " newValue = ?, "
			+ " updateTimestamp = ?"
			+ " WHERE id = ?";
	
	/**
	 * Rewrites every field of the log entry selected by generatedID.
	 */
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
	        
	        // No match on generatedID is logged only. Database errors are rethrown.
	        if ( rowsAffected != 1 ) { EBP.log(true, "HCI001E", new Object[]{"Could not update property change log entry"}); }
            
            if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			EBP.logError("Could not insert the property change log values", e);
			throw e;
		}
	}
	
	/**
	 * Rows match created_at at or after begin and before end, so one whole day takes that day as
	 * begin and the next day as end, and equal dates select nothing. A NULL created_at makes
	 * getTime throw, ending the loop with the messages read so far.
	 */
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
	    String selectSQL = "SELECT id, nodeid, text_column, created_at FROM " + getConsoleLogMessagesTable()
	            + " WHERE created_at >= ? AND created_at < ? ORDER BY created_at DESC";
	    
	    List<ConsoleMessageDTO> consoleMessages = new ArrayList<>();
	    
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectSQL)) {
	        // Convert the LocalDate bounds to SQL dates
	        pstmt.setDate(1, java.sql.Date.valueOf(begin));
	        pstmt.setDate(2, java.sql.Date.valueOf(end));
	        
	        ResultSet rs = pstmt.executeQuery();
	        
	        while (rs.next()) {
	            // The constructor takes the text before the node id while the SELECT lists nodeid
	            // first; values are read by name, so the SELECT order does not matter.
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
	    
	    return consoleMessages;
	}
	
	/**
	 * Uses the same date window as getConsoleMessagesBetweenDates, adds optional contains-filters
	 * on text and node id, and pages with OFFSET and FETCH NEXT. countConsoleMessages builds the
	 * same WHERE clause, so its total matches the set paged here.
	 */
	@Override
	public List<ConsoleMessageDTO> searchConsoleMessages(LocalDate startDate, LocalDate endDate, String message, String nodeId, Integer start, Integer size) {
	    String selectSQL = "SELECT id, nodeid, text_column, created_at FROM " + getConsoleLogMessagesTable() +
	                       " WHERE created_at >= ? AND created_at < ?";
	    
	    // Append optional filters
	    if (message != null && !message.isEmpty()) {
	        // Filters are appended here and bound below in the same order; an empty string counts
	        // as absent in both places, which keeps the placeholder count and the bindings equal.
	        selectSQL += " AND text_column LIKE ?";
	    }
	    
	    if (nodeId != null && !nodeId.isEmpty()) {
	        selectSQL += " AND nodeid LIKE ?";
	    }
	    
	    // Pagination support
	    selectSQL += " ORDER BY created_at DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

	    List<ConsoleMessageDTO> consoleMessages = new ArrayList<>();
	    
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectSQL)) {
	        int index = 1;
	        pstmt.setDate(index++, java.sql.Date.valueOf(startDate));
	        pstmt.setDate(index++, java.sql.Date.valueOf(endDate));

	        if (message != null && !message.isEmpty()) {
	            // Wrapped in % on both sides for a contains match: "fail" binds as "%fail%".
	            pstmt.setString(index++, "%" + message + "%");
	        }
	        
	        if (nodeId != null && !nodeId.isEmpty()) {
	            pstmt.setString(index++, "%" + nodeId + "%");
	        }

	        // OFFSET takes start and FETCH takes size, unboxed from Integer. A null size or start
	        // throws here, which the catch below logs, returning an empty list.
	        pstmt.setInt(index++, start);  // OFFSET
	        pstmt.setInt(index++, size);  // FETCH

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

	    return consoleMessages;
	}
	
	/**
	 * Counts the messages that searchConsoleMessages would page through for the same filters, with
	 * no paging or ordering.
	 */
	@Override
	public Long countConsoleMessages(LocalDate startDate, LocalDate endDate, String message, String nodeId) {
	    // Stays 0 when the query fails, the same result as an empty match.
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
		
		// Nothing is written while the database is read-only; the schema check still runs first.
		if ( isDatabaseReadOnly ) { return; }
		
	    // Truncate the message if it's too long
	    if (message != null && message.length() > CONSOLE_MESSAGE_MAX_LEN) {
	        // Messages over CONSOLE_MESSAGE_MAX_LEN keep their first 996 characters plus "...",
	        // 999 in all, so a 1,500-character message stores 999 characters. A message of exactly
	        // 1,000 is kept whole, since the test is strictly greater. A null message is inserted
	        // as NULL.
	        message = message.substring(0, CONSOLE_MESSAGE_MAX_LEN - 1 - 3) + "...";
	    }
	    
	    try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_CONSOLE_MESSAGE_SQL)) {
	        pstmt.setString(1, message);
	        // The node id is taken from EBPConfig for every message; callers cannot set it.
	        pstmt.setString(2, EBPConfig.getNodeID());
	        pstmt.executeUpdate();
	        
	        if (conn.getAutoCommit() == false) { conn.commit(); }
	        
	    } catch (Exception e) {
	        // Log the error
	    	EBP.logError("Could not insert the console message values", e);
	    }
	}
	
	/**
	 * Eight placeholders, jobId first and shouldReply last, bound in this order by
	 * insertOperatorMessage.
	 */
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
		
		long operatorMessageID = 0;
		
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_OPERATOR_MESSAGE_SQL, Statement.RETURN_GENERATED_KEYS)) {
			// jobId is bound with setLong; the rest follows the insert-then-key pattern of
			// insertPropertyChangeLog, returning 0 when no key is read.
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
	                if (rs.next()) {
	                	operatorMessageID = rs.getLong(1);
	                	if (conn.getAutoCommit() == false) { conn.commit(); }
	                }
	            } 
	        }
		} catch (Exception e) {
			EBP.logError("Could not insert the operator message values", e);
			// Rethrown so callers see the failure.
			throw e;
		}
		return operatorMessageID;
	}
			
	/**
	 * Eight SET columns, with the row id bound as parameter 9.
	 */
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
	
	/**
	 * Rewrites every field of the operator message with row id generatedID; null timestamps are
	 * written as SQL NULL.
	 */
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
	        
	        if ( rowsAffected != 1 ) { EBP.log(true, "HCI001E", new Object[]{"Could not update operator message entry"}); }
            
            if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			EBP.logError("Could not insert the operator message values", e);
			// Rethrown after logging.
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
			// A null id throws when unboxed, and like a database error is logged and rethrown.
			stmt.setLong(1, operatorMessageId);
			
			operatorMessages = mapOperatorMessageResultSet(stmt);
									
            if (conn.getAutoCommit() == false) { conn.commit(); }
		} catch (Exception e) {
			EBP.logError("Could not restore the operator message values", e);
			throw e;
		}
		// Returns the first mapped row, or null when no row has the id.
		return operatorMessages.size() > 0 ? operatorMessages.get(0) : null;
	}

    private final String SELECT_OPERATOR_MESSAGES_QUERY = "select * from " + getOperatorMessageTable() + " order by id asc";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<OperatorMessageDTO> getAllOperatorMessages() throws SQLException {
        // Reads all operator messages in id order; failures are logged and rethrown rather than
        // turned into an empty list.
        checkAndUpdateDatabase();
        List<OperatorMessageDTO> operatorMessages = new ArrayList<OperatorMessageDTO>();
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(SELECT_OPERATOR_MESSAGES_QUERY); ) {
            operatorMessages = mapOperatorMessageResultSet(stmt);
            if(!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not restore the operator message values", e);
            throw e;
        }
        return operatorMessages;
    }

    /**
     * Runs the query and maps rows by position: id, jobId, messageContent, operatorResponse,
     * message and response timestamps, descriptorCode, routingCode, shouldReply. The result set is
     * not closed here; it closes with the statement the caller owns.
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

    private final String DELETE_JOBINPUT_QUERY = "delete from " + getJobInputTable() + " WHERE id = ?";

    /**
     * Deletes one job input row by id, without a schema check. Failures are logged only, so the
     * declared SQLException never leaves the method.
     */
    @Override
    public synchronized void deleteJobInput(long jobId) throws SQLException {
        try (Connection conn = getConnection();
                PreparedStatement pstmt = conn.prepareStatement(DELETE_JOBINPUT_QUERY); ){
            pstmt.setLong(1, jobId);
            int affectedRows = pstmt.executeUpdate();
            if ( affectedRows != 1 ) {
                EBP.log(true, "HCI001E", new Object[]{"Could not delete job input entry with id " + jobId});
            }
            if (!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not delete job input values", e);
        }
    }

    private final String DELETE_JOBOUTPUT_QUERY = "delete from " + getJobOutputTable() + " WHERE id = ?";

    /**
     * Same as deleteJobInput for the output table; the argument is matched against the output row
     * id.
     */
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
     * Selects inputs completed at or before the given time whose status is one of the four listed.
     * Rows with a NULL completion time never match, since a comparison with NULL is not true.
     */
    private final String SELECT_JOBINPUTS_FOR_COMPLETED_QUERY = "select * from " + getJobInputTable()
            + " WHERE jobQCompletedTimestamp <= ?  and status in('TERMINATED','ABORTED','CANCELED','ERROR')";

    @Override
    public List<JobInputDTO> findJobInputsForCompletedTimestamp(long completedTimestamp) throws SQLException {
        try (Connection conn = getConnection();
                PreparedStatement pstmt = conn.prepareStatement(SELECT_JOBINPUTS_FOR_COMPLETED_QUERY);) {
            // The long is taken as milliseconds since the epoch, as the Timestamp constructor
            // expects.
            pstmt.setTimestamp(1, new Timestamp( completedTimestamp ));
            List<JobInputDTO> result = mapJobInputResultSet( pstmt );

            if(!conn.getAutoCommit())
                conn.commit();
            return result;
        } catch ( Exception e ) {
            EBP.logError("Could not filter job input values", e);
            // Errors give an empty list rather than an exception.
            return Collections.emptyList();
        }
    }

    /**
     * Limited to the current node's inputs, in id order.
     */
    private final String SELECT_JOBINPUTS_QUERY = "select * from " + getJobInputTable() + "  where nodeid = ? order by id asc";

    /**
     * Restore the JobInputTable data of the current node from db
     */
    @Override
    public List<JobInputDTO> restoreJobInputs() throws SQLException {
        // The node id comes from EBPConfig at call time.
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
            // Failures are logged without the stack trace, and rethrown.
            EBP.log(false, "HCI001E", new Object[]{"Could not restore the job input values " + e.getMessage()});
            throw e;
        }
        return jobInputs;
    }

    /**
     * IS NULL is needed here; nodeid = NULL would match no row.
     */
    protected final String SET_JOB_INPUT_NODEID_SQL = "UPDATE " + getJobInputTable() + " SET nodeid = ? WHERE nodeid is null";

    @Override
    //we are updating the job input table records as per the current node
    public synchronized void updateJobInputNodeIds() throws SQLException{
        // Claims every input that has no node id for the current node. A read-only database is
        // skipped after the schema check.
        checkAndUpdateDatabase();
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
            throw e;
        }
    }

    protected final String UPDATE_JOB_INPUT_NODEID_SQL = "UPDATE " + getJobInputTable() + " SET nodeid = ? WHERE nodeid = ?";

    @Override
    //mapping different job input ids with new node id
    public synchronized void updateJobInputNodeIds(String oldNodeId, String newNodeId) throws SQLException{
        // Moves every input from oldNodeId to newNodeId; inputs of other nodes are untouched.
        // There is no read-only check, unlike the no-argument overload.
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
     * DISTINCT removes the repeated output rows produced when an output has several queue cards or
     * step assigns. Although both joins are left joins, the WHERE conditions on their columns drop
     * outputs lacking a matching queue card and step assign, since NULL never equals a parameter.
     * Newest outputs come first.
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
        List<JobOutputDTO> jobOutputs = new ArrayList<>();

        try (Connection conn = getConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(SELECT_JOBOUTPUT_BY_JOBQUEUE_FILTER_QUERY); ) {
            preparedStatement.setString(1, jobName);
            preparedStatement.setString(2, messageClass);
            preparedStatement.setString(3, type);
            // Flags go through the setBoolean hook, the same one used when the cards were stored.
            setBoolean(preparedStatement, 4, isInheritedCard);
            setBoolean(preparedStatement, 5, isDefaultCard);

            ResultSet rs = preparedStatement.executeQuery();
            while (rs.next()) {
                // Columns are read by position, assuming the job output table order: id, jobqid,
                // refjobinputid, outqname, outqreturncode, outqmessageclass, outqlastmessage,
                // status, isspoolfile, outqlastcompletedstep, outqcreatetimestamp.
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

    /**
     * %s is filled with one placeholder per job id by String.format before the statement is
     * prepared.
     */
    private final String SELECT_JOBOUTPUT_BY_JOB_ID_LIST_QUERY = "select DISTINCT joboutput.* from "
            + getJobOutputTable() + " joboutput where joboutput.jobqid in (%s)";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<JobOutputDTO> filterJobOutputByJobIdList(List<Integer> jobIdList) {
            // Makes one placeholder per id: ids [5, 7, 9] give "jobqid in (?, ?, ?)", and each id
            // is then bound in list order with setObject. Errors return the outputs read so far.
            String filterQuery = String.format(SELECT_JOBOUTPUT_BY_JOB_ID_LIST_QUERY, jobIdList.stream().map(v -> "?").collect(Collectors.joining(", ")));
        List<JobOutputDTO> jobOutputs = new ArrayList<>();
        try (Connection conn = getConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(filterQuery); ) {
            int index = 1;
            for (Integer jobId : jobIdList) {
                preparedStatement.setObject(index++, jobId);
            }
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
            // Builds its placeholders as filterJobOutputByJobIdList does and maps rows through
            // mapJobInputResultSet. Errors return an empty list.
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

    /**
     * Base query; the alias ji is what the join and the filter condition refer to.
     */
    private final String SELECT_JOBINPUTS_FILTER_QUERY = "select ji.* from " + getJobInputTable() + " ji ";

    /**
     * Counts input ids under the same alias and filter text, with no ordering or paging.
     */
    private final String COUNT_JOBINPUTS_FILTER_QUERY = "select count (ji.id) from " + getJobInputTable() + " ji ";
    
    /**
     * Default order when no sort is requested: newest submission first.
     */
    private final String ORDER_JOBINPUTS_SUBMIT = " order by jobQSubmitTimestamp desc";

    /**
     * {@inheritDoc}
     */
    @Override
    public List<JobInputDTO> filterJobInputs(JobListFilter filter) throws SQLException {

        String joinClause = "";
        // The job output table is joined only when a status-code filter is set or the sort is by
        // queue or statuscode; otherwise inputs are read alone.
        if ( (filter.statuscode != null) || (filter.sortBy != null && ("queue".equals(filter.sortBy) || "statuscode".equals( filter.sortBy )) ))
            joinClause += " left join " + getJobOutputTable() + " jo on ji.id = jo.refjobinputid ";

        // getJobInputFilterCondition supplies the WHERE text, and the bindings below must follow
        // its placeholders in this order: id, name, each property class, initiator, disposition,
        // user, status, status message, added, started, finished, priority, node id, status code.
        String filterQuery = SELECT_JOBINPUTS_FILTER_QUERY + joinClause + filter.getJobInputFilterCondition();
        if (filter.sortBy != null && filter.sortDirection != null) {
            // A custom order needs both sortBy and sortDirection; the column text comes from
            // getJobInputFilterSortBy and the direction passes through SqlAllowlist.direction.
            filterQuery += " order by " + filter.getJobInputFilterSortBy() + " " + SqlAllowlist.direction(filter.sortDirection);
        }
        else {
            filterQuery += ORDER_JOBINPUTS_SUBMIT;
        }

        // The pagination text comes from the JobPersistenceDB singleton rather than from this
        // object, and is appended only when both start and size are set.
        JobPersistenceDB instance = JobPersistenceDB.getInstance();
        if (filter.start != null && filter.size != null) {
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
                // Name, user and status message are contains-matches wrapped in %; the other text
                // filters are bound as they are.
                stmt.setString(indexOfFilter++, '%' + filter.name + '%');
            }
            if (filter.propertyClass != null && !filter.propertyClass.isEmpty()) {
                // Comma-separated classes bind one placeholder each: "A,B" fills two placeholders
                // with "A" and "B".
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
                // Date filters are bound as Timestamps built from the filter's Date getters.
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
            if (filter.statuscode != null) {
                stmt.setInt(indexOfFilter++, filter.statuscode);
            }
            // start and size fill the last two placeholders, start first, after every filter
            // value.
            if (filter.start != null && filter.size != null) {
                stmt.setInt(indexOfFilter++, filter.start);
                stmt.setInt(indexOfFilter++, filter.size);
            }
            // mapJobInputResultSet runs the query and reads by position; that works with the join
            // because only ji columns are selected.
            list = mapJobInputResultSet(stmt);
            
            if(!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not filter jobinputs values", e);
            throw e;
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long countJobInputs(JobListFilter filter) throws SQLException {
        // Mirrors filterJobInputs without sort or paging; a change to one filter's binding must be
        // made in both methods.
        Long count = 0L;
        String joinClause = "";
        // Only the status-code filter needs the join here, since there is no sort.
        if (filter.statuscode != null)
            joinClause += " left join " + getJobOutputTable() + " jo on ji.id = jo.refjobinputid ";

        String filterQuery = COUNT_JOBINPUTS_FILTER_QUERY  + joinClause + filter.getJobInputFilterCondition() ;
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(filterQuery); ) {
            int indexOfFilter = 1;
            if (filter.hasId()) {
                stmt.setInt(indexOfFilter++, filter.id);
            }
            if (filter.name != null) {
                stmt.setString(indexOfFilter++, '%' + filter.name + '%');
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
            if (filter.statuscode != null) {
                stmt.setInt(indexOfFilter++, filter.statuscode);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    count = rs.getLong( 1 );
                }
            } catch (SQLException ex) {
                // The query error is printed, rethrown, then logged and rethrown again by the
                // outer catch.
                System.out.println(ex.getMessage());
                throw ex;
            }
            if (!conn.getAutoCommit())
                conn.commit();
        } catch (Exception e) {
            EBP.logError("Could not filter jobinputs values", e);
            throw e;
        }
        return count;
    }

    /**
     * Maps job input rows by position, assuming the table order id, jobqid, jobqname, jobqclass,
     * jobqtype, jobqmsgclass, jobqtime, jobqdataset, status, jobfilename, isspoolfilejob,
     * jobdisposition, jobdebugport, jobowneruser, jobownergroups, the submit, initiated and
     * completed timestamps, jobqlastmessage, resources, jobpriority, nodeid.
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
            // getInt returns 0 for NULL, so 0 becomes null for queue time and debug port; a stored
            // 0 also reads as null.
            Integer jobQTime =  rs.getInt(7);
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

            // The constructor's argument order differs from the column order: jobfileName goes
            // after resources. persistID then carries the row id that updateJobInput matches on.
            JobInputDTO dto = new JobInputDTO(jobQId, jobQName, jobQClass, jobQType, jobQMsgClass, jobQTime, jobQDataset, status,
                    isSpoolFileJob, jobDisposition, jobDebugPort, jobOwnerUser, jobOwnerGroups, 
                    jobQSubmitTimestamp, jobQInitiatedTimestamp, jobQCompletedTimestamp, jobQLastMessage,
                    resources, jobfileName, jobPriority, nodeID);
            dto.persistID = generatedID;
            jobInputs.add(dto);
        }
        return jobInputs;
    }

	private final String SELECT_JOBOUTPUT_QUERY = "select * from " + getJobOutputTable() + " order by id asc";

	/**
	 * Reads all job outputs in id order, with the positions used by
	 * filterJobOutputByJobQueueFilter. Errors are logged with the message only and the outputs
	 * read so far are returned, not thrown.
	 */
	@Override
	public List<JobOutputDTO> restoreJobOutputs() throws SQLException {
		checkAndUpdateDatabase();
		List<JobOutputDTO> jobOutputs = new ArrayList<>();
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement();) {
			ResultSet rs = stmt.executeQuery(SELECT_JOBOUTPUT_QUERY);

			while (rs.next()) {
				long generatedID = rs.getLong(1);
				int outQId = rs.getInt(2);
				long refId = rs.getLong(3);
				String outQName = rs.getString(4);
				int outQReturnCode = rs.getInt(5);
				String outQMessageClass = rs.getString(6);
				String outQLastMessage = rs.getString(7);
				String status = rs.getString(8);
				boolean isSpoolFile = getBoolean(rs, 9);
				String outQlastCompletedStep = rs.getString(10);
				Date outQCreateTimestamp = rs.getTimestamp(11);

				JobOutputDTO dto = new JobOutputDTO(outQId, outQName, outQReturnCode, outQMessageClass, outQLastMessage,
						status, isSpoolFile, outQlastCompletedStep, outQCreateTimestamp);
				dto.generatedID = generatedID;
				dto.jobInputGeneratedID = refId;
				jobOutputs.add(dto);
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.log(false, "HCI001E", new Object[] {"Could not restore the job output values " + e.getMessage()});
		}

		return jobOutputs;
	}

	private final String SELECT_STEPSCC_QUERY = "select * from " + getJobSCCTable() + " order by id asc";

	/**
	 * Reads all step condition checks in id order by position: id, refjoboutputid, stepname,
	 * stepconditioncheck. Errors return the checks read so far.
	 */
	@Override
	public List<StepConditionCheckDTO> restoreStepConditionChecks() throws SQLException {
		checkAndUpdateDatabase();
		List<StepConditionCheckDTO> stepConditionChecks = new ArrayList<>();
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
			try (ResultSet rs = stmt.executeQuery(SELECT_STEPSCC_QUERY)) {

				while (rs.next()) {
					long generatedID = rs.getLong(1);
					long refId = rs.getLong(2);
					String stepName = rs.getString(3);
					String stepConditionCheck = rs.getString(4);

					StepConditionCheckDTO dto = new StepConditionCheckDTO(refId, stepName, stepConditionCheck);
					dto.generatedID = generatedID;
					stepConditionChecks.add(dto);
				}

			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not restore the step assign values", e);
		}

		return stepConditionChecks;
	}

	private final String SELECT_STEPSCC_BY_REFJOBOUTPUTID_QUERY = "SELECT * FROM " + getJobSCCTable() + " WHERE refjoboutputid = ? ORDER BY id ASC";

	/**
	 * Same mapping as restoreStepConditionChecks for one job output.
	 */
	@Override
	public List<StepConditionCheckDTO> restoreStepConditionCheckByRefJobOutputId(long refJobOutputId) {
		checkAndUpdateDatabase();
		List<StepConditionCheckDTO> stepConditionChecks = new ArrayList<>();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(SELECT_STEPSCC_BY_REFJOBOUTPUTID_QUERY)) {
			pstmt.setLong(1, refJobOutputId);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					long generatedID = rs.getLong(1);
					long refId = rs.getLong(2);
					String stepName = rs.getString(3);
					String stepConditionCheck = rs.getString(4);
					StepConditionCheckDTO dto = new StepConditionCheckDTO(refId, stepName, stepConditionCheck);
					dto.generatedID = generatedID;
					stepConditionChecks.add(dto);
				}
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not restore the step condition checks by refJobOutputId", e);
		}
		return stepConditionChecks;
	}

	private final String SELECT_STEPASSIGN_QUERY = "select * from " + getJobStepAssignTable() + " order by id asc";

	/**
	 * Reads all step assigns in id order by position: id, refjoboutputid, the four flags,
	 * stepname, stepdname, stepmsgclass, stepwriter, steprc, stepdatasetname, stepform,
	 * stepcommentname, start date, end date.
	 */
	@Override
	public List<StepAssignDTO> restoreStepAssigns() throws SQLException {
		checkAndUpdateDatabase();
		List<StepAssignDTO> stepAssigns = new ArrayList<>();
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
			try (ResultSet rs = stmt.executeQuery(SELECT_STEPASSIGN_QUERY)) {
			while (rs.next()) {
				long generatedID = rs.getLong(1);
				long refId = rs.getLong(2);
				boolean failure = getBoolean(rs, 3);
				boolean stepinput = getBoolean(rs, 4);
				boolean stepappend = getBoolean(rs, 5);
				boolean stepclean = getBoolean(rs, 6);
				String stepName = rs.getString(7);
				String stepddName = rs.getString(8);
				String stepmsgclass = rs.getString(9);
				String stepWriter = rs.getString(10);
				int steprc = rs.getInt(11);
				String stepdatasetname = rs.getString(12);
				String stepForm = rs.getString(13);
				String stepCommentName = rs.getString(14);
				// Dates, row id and job output id are set after construction, as the constructor
				// does not take them. deleteStepAssigns deletes by row id only when this
				// generatedID is positive.
				Date stepstartdate = rs.getTimestamp(15);
				Date stependdate = rs.getTimestamp(16);

				StepAssignDTO dto = new StepAssignDTO(failure, stepinput, stepappend, stepclean, stepName, stepddName,
						stepmsgclass, stepWriter, steprc, stepdatasetname, stepForm, stepCommentName);
				dto.setStepStartDate(stepstartdate);
				dto.setStepEndDate(stependdate);
				dto.generatedID = generatedID;
				dto.jobOutputGeneratedID = refId;
				stepAssigns.add(dto);
			}

			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not restore the step assign values", e);
		}
		return stepAssigns;
	}

	private final String SELECT_QUEUECARD_QUERY = "select * from " + getJobQueueTable() + " order by id asc";

	/**
	 * Reads all queue cards in id order by position: id, refjoboutputid, jobqid, type, msgclass,
	 * disposition, destination, jnm, fno, lst, priority, stepname, isDefaultCard, isInheritedCard.
	 */
	@Override
	public List<QueueCardDTO> restoreQueueCards() throws SQLException {
		checkAndUpdateDatabase();
		List<QueueCardDTO> queueCards = new ArrayList<>();
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement();) {
			ResultSet rs = stmt.executeQuery(SELECT_QUEUECARD_QUERY);
			while (rs.next()) {
				long generatedID = rs.getLong(1);
				long refId = rs.getLong(2);
				int jobQId = rs.getInt(3);
				String type = rs.getString(4);
				String msgclass = rs.getString(5);
				String disposition = rs.getString(6);
				String destination = rs.getString(7);
				String jnm = rs.getString(8);
				String fno = rs.getString(9);
				String lst = rs.getString(10);
				int priority = rs.getInt(11);
				String stepName = rs.getString(12);
				boolean isDefaultCard = getBoolean(rs, 13);
				boolean isInheritedCard = getBoolean(rs, 14);

				QueueCardDTO dto = new QueueCardDTO(stepName, type, msgclass, disposition, destination, jnm, fno, lst,
						priority, isDefaultCard, isInheritedCard);

				dto.generatedID = generatedID;
				dto.jobOutputGeneratedID = refId;
				dto.jobId = jobQId;
				queueCards.add(dto);
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not restore the queue cards values", e);
		}

		return queueCards;
	}

	private final String SELECT_ALL_DTRSETP_QUERY = "select * from " + getDTRSETPTable() ;

	/**
	 * Loads the key/value pairs into a map; a key stored twice keeps the value of the row read
	 * last.
	 */
	@Override
	public Map<String, String> restoreDTRSETP() throws SQLException {
		checkAndUpdateDatabase();
		Map<String, String> dtrsetp = new HashMap<>();
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement();) {
			ResultSet rs = stmt.executeQuery(SELECT_ALL_DTRSETP_QUERY);
			while (rs.next()) {
				String key = rs.getString(1);
				String value = rs.getString(2);
				dtrsetp.put(key, value);
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not restore the DTRSETP values", e);
		}

		return dtrsetp;
	}
	/**
	 * Shared by both storeDTRSETP overloads.
	 */
	private final String INSERT_DTRSETP_SQL = "INSERT INTO " + getDTRSETPTable() + "(keyval,value)"
			+ " VALUES(?,?)";

	/**
	 * Inserts every pair in one batch and never updates a key already stored, so replacing the
	 * whole set takes deleteDTRSETP first. No schema check is made here.
	 */
	@Override
	public synchronized void storeDTRSETP(Map<String, String> dtrsetpValues) {
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_DTRSETP_SQL)) {
			for (Map.Entry<String, String> entry : dtrsetpValues.entrySet()) {
				pstmt.setString(1, entry.getKey());
				pstmt.setString(2, entry.getValue());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not store the DTRSETP values", e);
		}
	}	

	private final String DELETE_ALL_DTRSETP_QUERY = "delete from " + getDTRSETPTable() ;

	/**
	 * Deletes every row of the table.
	 */
	@Override
	public synchronized void deleteDTRSETP() {
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(DELETE_ALL_DTRSETP_QUERY);
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not delete the DTRSETP values", e);
		}
	}

	private final String DELETE_JOBCLASS_QUERY = "delete from " + getJobClassTable()
			+ " WHERE id = ?";

	/**
	 * Deletes one job class by id, logging when not exactly one row went.
	 */
	@Override
	public synchronized void deleteJobClass(long classID) {
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(DELETE_JOBCLASS_QUERY);) {

			pstmt.setLong(1, classID);
			int affectedRows = pstmt.executeUpdate();
			if (affectedRows != 1) {
				EBP.log(true, "HCI001E", new Object[] {"Could not delete job class"});
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {

			EBP.logError("Could not delete the job class values", e);
		}
	}

	private final String DELETE_JOBINIT_QUERY = "delete from " + getJobInitTable() + " WHERE id = ?";

	/**
	 * Deletes one initiator by id, logging when not exactly one row went.
	 */
	@Override
	public synchronized void deleteJobInit(long initID) {
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(DELETE_JOBINIT_QUERY);) {

			pstmt.setLong(1, initID);
			int affectedRows = pstmt.executeUpdate();
			if (affectedRows != 1) {
				EBP.log(true, "HCI001E", new Object[] {"Could not delete job input"});
			}

			if (!conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {
			EBP.logError("Could not delete the job initiator values", e);
		}
	}

	/**
	 * Deletes several initiators in one batch; null or empty input returns before any connection.
	 */
	@Override
	public void deleteJobInitsBatch(List<Long> initIDs) {
		if (initIDs == null || initIDs.isEmpty()) return;

		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(DELETE_JOBINIT_QUERY)) {
			for (Long initID : initIDs) {
				pstmt.setLong(1, initID);
				pstmt.addBatch();
			}
			int[] affectedRows = pstmt.executeBatch();
			int totalDeleted = 0;
			// Only positive update counts are added, so entries reported as
			// Statement.SUCCESS_NO_INFO (-2) or EXECUTE_FAILED (-3) count as zero. Ids 4, 5 and 6
			// with counts 1, 0, 1 total 2 and log the mismatch against 3.
			for (int rows : affectedRows) {
				if (rows > 0) {
					totalDeleted += rows;
				}
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
			// Compared after the commit, so a mismatch is only reported, not rolled back.
			if (totalDeleted != initIDs.size()) {
				EBP.log(true, "HCI001E", new Object[] {"Expected to delete " + initIDs.size() + " initiators but deleted " + totalDeleted});
			}
		} catch (Exception e) {
			EBP.logError("Could not delete job initiators in batch", e);
		}
	}

	/**
	 * Only the outcome columns change; jobqid, the input link, the name and the create time keep
	 * their inserted values.
	 */
	private final String UPDATE_JOB_OUTPUT_SQL = "UPDATE " + getJobOutputTable() + " SET "
			+ "outqreturncode = ?, "
			+ " outqmessageclass = ?, "
			+ " outqlastmessage = ?, "
			+ " status = ?, "
			+ " isspoolfile = ?, "
			+ " outqlastcompletedstep = ? "

			+ "WHERE id = ?";

	/**
	 * Not synchronized, and failures are logged but not rethrown despite the throws clause.
	 */
	@Override
	public void updateJobOutput(JobOutputDTO dto) throws SQLException {
		checkAndUpdateDatabase();

		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_JOB_OUTPUT_SQL);) {
			pstmt.setInt(1, dto.outQReturnCode);
			pstmt.setString(2, dto.outQMessageClass);
			pstmt.setString(3, dto.outQLastMessage);
			pstmt.setString(4, dto.status);
			setBoolean(pstmt,5, dto.isSpoolFile);
			pstmt.setString(6, dto.outQlastCompletedStep);
			// generatedID selects the output row to rewrite.
			pstmt.setLong(7, dto.generatedID);
			int rowsAffected = pstmt.executeUpdate();
			if (rowsAffected != 1) {
				EBP.log(true, "HCI001E", new Object[] {"Could not update job output"});
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not update job output", e);
		}
	}

	/**
	 * Single-pair insert; unlike the batch overload it runs the schema check first.
	 */
	@Override
	public synchronized void storeDTRSETP(String key, String value) {
		checkAndUpdateDatabase();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_DTRSETP_SQL);) {
			pstmt.setString(1, key);
			pstmt.setString(2, value);
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {

			EBP.logError("Could not store single DTRSETP value", e);
		}


	}

	/**
	 * Keyed by keyval; only the value column changes.
	 */
	private final String UPDATE_DTRSETP_SQL = "UPDATE " + getDTRSETPTable() + " SET " + "value = ? " + " WHERE keyval = ? ";

	/**
	 * Updates the value for a key; a key with no row stays absent, without notice.
	 */
	@Override
	public void updateDTRSETP(String key, String value) {
		checkAndUpdateDatabase();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_DTRSETP_SQL);) {
			pstmt.setString(1, value);
			pstmt.setString(2, key);
			pstmt.executeUpdate();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not update single DTRSETP value", e);
		}


	}
	private final String SELECT_KEY_DTRSETP_QUERY = "select value from " + getDTRSETPTable() + " WHERE keyval = ? ";

	/**
	 * Returns the value of the first row with the key, or null when none exists or the query
	 * fails. No schema check is made.
	 */
	@Override
	public String findDTRSETP(String keyval) {
		try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(SELECT_KEY_DTRSETP_QUERY);) {
			stmt.setString(1, keyval);
			try (ResultSet rs = stmt.executeQuery();) {
				if (rs.next()) {
					return rs.getString(1);
				}
			} catch (SQLException ex) {
				EBP.logError("Could not select the DTRSETP values", ex);
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {
			EBP.logError("Could not select the DTRSETP values", e);
		}

		return null;
	}

    /**
     * Twenty-five columns in a fixed order; getGDGFiles reads them by position, so this list and
     * those positions must change together. The table name is double-quoted, which in standard SQL
     * keeps its exact case.
     */
    protected final String SELECT_ROOT_GDG_DCB_DATA = "SELECT DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, " +
            "RECFM, RECMIN, RECAVG, CHARSET, BLKSIZE," +
            " GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, ALTKEYDUPS, ALTKEYGROUPS," +
            " LABEL, EXPDT, REUSE, RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS from \"" + getDCBDBTable() + "\" ";
    /**
     * Sort columns accepted for the root listing; the requested sortBy is passed with this set to
     * SqlAllowlist.column.
     */
    private static final java.util.Set<String> GDG_SORT_COLUMNS = new java.util.HashSet<>(java.util.Arrays.asList(
        "dsname", "gdg_limit", "lrecl", "update_user", "update_ts"));

    /**
     * Builds the root listing: only DSORG 'GDG' rows, an optional name-prefix placeholder, and the
     * allowlisted order. It adds no paging; executeSelectRootGDGdcbQuery binds two paging values,
     * so the text passed there must end with two more placeholders.
     */
    protected StringBuilder prepareRootGdgDcbQuery(String gdgName, String sortBy, String sortDirection) {
        StringBuilder sb = new StringBuilder(SELECT_ROOT_GDG_DCB_DATA);
        sb.append(" where DSORG='GDG' ");
        if (gdgName != null && !gdgName.trim().isEmpty()) {
            sb.append(" and DSNAME like ? ");
        }

        sb.append(" order by ").append(SqlAllowlist.column(sortBy, GDG_SORT_COLUMNS)).append(" ").append(SqlAllowlist.direction(sortDirection));
        return sb;
    }

    /**
     * Binds the optional name prefix, then the row offset and page size, and maps rows with
     * getGDGFiles. Returns null on any error rather than an empty list.
     */
    protected java.util.List<com.welbenex.api.dto.GDGDataDTO> executeSelectRootGDGdcbQuery(String gdgName, int pageSize, int pageIndex, String selectQuery) {
        int parameterIndex = 1;
        try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(selectQuery);) {
            if (gdgName != null && !gdgName.trim().isEmpty()) {
                // The name is upper-cased and given a trailing %, so "my.gdg" matches rows
                // starting with "MY.GDG". The blank test matches the one in
                // prepareRootGdgDcbQuery, which keeps placeholder positions aligned.
                stmt.setString(parameterIndex++, gdgName.toUpperCase() + "%");
            }
            // paging parameters: row offset, then page size
            stmt.setInt(parameterIndex++, pageSize * pageIndex);
            // The offset bound just before this is pageSize times pageIndex, so page size 20 at
            // index 3 skips 60 rows.
            stmt.setInt(parameterIndex++, pageSize);

            java.util.List<com.welbenex.api.dto.GDGDataDTO> list = getGDGFiles(stmt);
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return list;
        } catch (Exception e) {
            EBP.logError("Could not select the DCBDB values", e);
        }

        return null;
    }

    /**
     * Lists generation rows with the optional upper-cased name prefix, oldest update first.
     * Returns null on error.
     */
    @Override
    public java.util.List<com.welbenex.api.dto.GDGDataDTO> getGenerationGDGdcbData(String gdgName) {
        StringBuilder sb = new StringBuilder(SELECT_ROOT_GDG_DCB_DATA);
        // DSORG other than 'GDG' excludes the root rows, and a non-null GDG_LIMIT keeps only rows
        // that carry a limit.
        sb.append(" where DSORG!='GDG' and GDG_LIMIT is not null");
        if (gdgName != null && !gdgName.trim().isEmpty()) {
            sb.append(" and DSNAME like ? ");
        }
        sb.append(" order by update_ts ");
        String selectQuery = sb.toString();

        try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(selectQuery)) {
            if (gdgName != null && !gdgName.trim().isEmpty()) {
                stmt.setString(1, gdgName.toUpperCase() + "%");
            }

            java.util.List<com.welbenex.api.dto.GDGDataDTO> list = getGDGFiles(stmt);
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return list;
        } catch (Exception e) {
            EBP.logError("Could not select the DTRSETP values", e);
        }

        return null;
    }

    /**
     * Maps each row into a GDGDataDTO by column position. NULL text columns become the literal
     * string "null", while a NULL update timestamp stays null. Columns 12 to 17 and 20 to 23 are
     * not read.
     */
    protected java.util.List<com.welbenex.api.dto.GDGDataDTO> getGDGFiles(PreparedStatement preparedStatement) throws Exception {
        try {
            java.util.List<com.welbenex.api.dto.GDGDataDTO> dtoList =new java.util.ArrayList<>();
            try (java.sql.ResultSet rs = preparedStatement.executeQuery()) {
                while (rs.next()) {
                    com.welbenex.api.dto.GDGDataDTO gdg = new com.welbenex.api.dto.GDGDataDTO();
                    gdg.setDsname(java.util.Objects.toString(rs.getString(1), "null"));
                    gdg.setLrecl(java.util.Objects.toString(rs.getString(2), "null"));
                    gdg.setDsorg(java.util.Objects.toString(rs.getString(3), "null"));
                    gdg.setOrientation(java.util.Objects.toString(rs.getString(4), "null"));
                    gdg.setPrototype(java.util.Objects.toString(rs.getString(5), "null"));
                    gdg.setRecfm(java.util.Objects.toString(rs.getString(6), "null"));
                    gdg.setRecmin(java.util.Objects.toString(rs.getString(7), "null"));
                    gdg.setRecavg(java.util.Objects.toString(rs.getString(8), "null"));
                    gdg.setCharset(java.util.Objects.toString(rs.getString(9), "null"));
                    gdg.setBlksize(java.util.Objects.toString(rs.getString(10), "null"));
                    gdg.setLimit(java.util.Objects.toString(rs.getString(11), "null"));
                    // column numbers follow the SELECT_ROOT_GDG_DCB_DATA select list
                    gdg.setLabel(java.util.Objects.toString(rs.getString(18), "null"));
                    gdg.setExpdt(java.util.Objects.toString(rs.getString(19), "null"));
                    gdg.setUpdate_user(java.util.Objects.toString(rs.getString(24), "null"));
                    Timestamp ts = rs.getTimestamp(25);
                    gdg.setUpdate_ts(ts == null ? null : new Date(ts.getTime()));
                    dtoList.add(gdg);
                }
            }
            return dtoList;
        } catch (Exception ex) {
            // Any failure is rethrown as a plain Exception carrying only the message, so the
            // original type and stack trace are not passed on.
            throw new Exception(ex.getMessage());
        }
    }
	/**
	 * Counts root rows; countRootGDGdcbData appends the optional name prefix.
	 */
	protected final String COUNT_ROOT_GDG_DCB_DATA = "SELECT count(*) total from \""+getDCBDBTable()+"\" where DSORG='GDG' ";

	/**
	 * Counts root rows matching the optional upper-cased prefix, so "abc" binds "ABC%". Returns
	 * the count from inside the try, or 0 when the query fails.
	 */
	@Override
	public int countRootGDGdcbData(String gdgName){
		StringBuilder sb = new StringBuilder(COUNT_ROOT_GDG_DCB_DATA);

		if (gdgName != null && !gdgName.trim().isEmpty()) {
			sb.append(" and DSNAME like ? ");
		}
		String selectQuery = sb.toString();

		int parameterIndex = 1;

		try (Connection conn = getConnection();
			 PreparedStatement stmt = conn.prepareStatement(selectQuery)){

			if (gdgName != null && !gdgName.trim().isEmpty()) {
				stmt.setString(parameterIndex++, gdgName.toUpperCase() + '%');
			}

			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					// Returning here leaves the commit below unreached; it runs only when the
					// count query returns no row.
					return rs.getInt("total");
				}
			}

			if ( !conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {
			EBP.logError("Could not select the DCBDB values", e);
		}
		return 0;
	}

	/**
	 * Runs the caller's SQL text as given, with no parameters, and maps the first row into a
	 * JobUniqueIdDTO by column name. Returns null when there is no row or on error; a query
	 * SQLException is printed to standard output.
	 */
	public JobUniqueIdDTO executeSelectAcquireJobUniqueIdQuery(String jobUniqueIdQuery) {
		try (Connection conn = getConnection();
			 Statement stmt = conn.createStatement()){
			try (ResultSet rs = stmt.executeQuery(jobUniqueIdQuery)) {
				// Process the result set
				if (rs.next()) {
					long generatedID = rs.getLong("id");
					int uniqueId = rs.getInt("uniqueid");
					String usedBy = rs.getString("usedby");
					Boolean isAvailable = getBoolean(rs,"isavailable");
					Date updateat = rs.getTimestamp("updateat");
					String state = rs.getString("state");
					long currentjobid = rs.getLong("currentjobid");
					JobUniqueIdDTO dto = new JobUniqueIdDTO(usedBy, state, uniqueId, currentjobid, isAvailable, updateat);
					dto.generatedID = generatedID;
					return dto;
				}
			} catch (SQLException ex) {
				System.out.println(ex.getMessage());
			}

			if ( !conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not acquire job id", e);
		}
		return null;
	}

	/**
	 * Runs the caller's sequence query and returns the int in its nextval column, read by that
	 * label, or null when there is no row or the query fails.
	 */
	public Integer executeSelectAcquireJobUniqueIdFromSequence(String jobUniqueIdFromSequenceQuery) {
		checkAndUpdateDatabase();
		try (Connection conn = getConnection();
			 Statement stmt = conn.createStatement()){
			try (ResultSet rs = stmt.executeQuery(jobUniqueIdFromSequenceQuery)) {
				// Process the result set
				if (rs.next()) {
					return rs.getInt("nextval");
				}
			} catch (SQLException ex) {
				System.out.println(ex.getMessage());
			}

			if ( !conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not acquire job id from sequence", e);
		}
		return null;
	}

	private final String SELECT_STEPASSIGN_SELECT_QUERY = "select * from " + getJobStepAssignTable() + " where refjoboutputid=? order by id asc";

	/**
	 * Reads the step assigns of one job output, matching the argument against refjoboutputid, in
	 * id order, with the positions used by restoreStepAssigns().
	 */
	@Override
	public List<StepAssignDTO> restoreStepAssigns(long jobId) throws SQLException {
		checkAndUpdateDatabase();
		List<StepAssignDTO> stepAssigns = new ArrayList<>();
		try (Connection conn = getConnection();
			 PreparedStatement stmt = conn.prepareStatement(SELECT_STEPASSIGN_SELECT_QUERY)){
			stmt.setLong(1, jobId);
			try (ResultSet rs = stmt.executeQuery()) {

				while (rs.next()) {
					long generatedID = rs.getLong(1);
					long refId = rs.getLong(2);
					boolean failure = getBoolean(rs, 3);
					boolean stepinput = getBoolean(rs, 4);
					boolean stepappend = getBoolean(rs, 5);
					boolean stepclean = getBoolean(rs, 6);
					String stepName = rs.getString(7);
					String stepddName = rs.getString(8);
					String stepmsgclass = rs.getString(9);
					String stepWriter = rs.getString(10);
					int steprc = rs.getInt(11);
					String stepdatasetname = rs.getString(12);
					String stepForm = rs.getString(13);
					String stepCommentName = rs.getString(14);
					Date stepstartdate = rs.getTimestamp(15);
					Date stependdate = rs.getTimestamp(16);

					StepAssignDTO dto = new StepAssignDTO(failure, stepinput, stepappend, stepclean, stepName, stepddName,
							stepmsgclass, stepWriter, steprc, stepdatasetname, stepForm, stepCommentName);
					dto.setStepStartDate(stepstartdate);
					dto.setStepEndDate(stependdate);
					dto.generatedID = generatedID;
					dto.jobOutputGeneratedID = refId;
					stepAssigns.add(dto);
				}
			}

			if ( !conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {
			EBP.logError("Could not restore the step assign values", e);
		}

		return stepAssigns;
	}

	private final String SELECT_QUEUECARD_SELECT_QUERY = "select * from " + getJobQueueTable() + " where refjoboutputid=? order by id asc";

	/**
	 * Reads the queue cards of one job output, matching the argument against refjoboutputid, with
	 * the positions used by restoreQueueCards().
	 */
	@Override
	public List<QueueCardDTO> restoreQueueCards(long jobId) throws SQLException {
		checkAndUpdateDatabase();
		List<QueueCardDTO> queueCards = new ArrayList<>();
		try (Connection conn = getConnection();
			 PreparedStatement stmt = conn.prepareStatement(SELECT_QUEUECARD_SELECT_QUERY)){
			stmt.setLong(1, jobId);

			try (ResultSet rs = stmt.executeQuery()) {

				while (rs.next()) {
					long generatedID = rs.getLong(1);
					long refId = rs.getLong(2);
					int jobQId = rs.getInt(3);
					String type = rs.getString(4);
					String msgclass = rs.getString(5);
					String disposition = rs.getString(6);
					String destination = rs.getString(7);
					String jnm = rs.getString(8);
					String fno = rs.getString(9);
					String lst = rs.getString(10);
					int priority = rs.getInt(11);
					String stepName = rs.getString(12);
					boolean isDefaultCard = getBoolean(rs, 13);
					boolean isInheritedCard = getBoolean(rs, 14);

					QueueCardDTO dto = new QueueCardDTO(stepName, type, msgclass, disposition, destination, jnm,
							fno, lst, priority, isDefaultCard, isInheritedCard);
					dto.generatedID = generatedID;
					dto.jobOutputGeneratedID = refId;
					dto.jobId = jobQId;
					queueCards.add(dto);
				}
			}

			if ( !conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {
			EBP.logError("Could not store the queue card values", e);
		}

		return queueCards;
	}

	/**
	 * Inserts one config action row with the action enum stored by name. Failures are logged with
	 * the message only.
	 */
	@Override
	public void insertEBPPlexConfigAction(EBPPlexConfigActionDTO dto) {
		String insertSQL = "INSERT INTO " + getEBPPlexConfigActionTable()
				+ " (ACTION, ACTIONID, NODEID, KEYCONFIG, VALUECONFIG) VALUES (?, ?, ?, ?, ?)";

		try (Connection conn = getConnection();
			 PreparedStatement stmt = conn.prepareStatement(insertSQL)) {
			stmt.setString(1, dto.action.name());
			stmt.setString(2, dto.actionID);
			stmt.setString(3, dto.nodeId);
			stmt.setString(4, dto.keyconfig);
			stmt.setString(5, dto.valueconfig);

			stmt.executeUpdate();

			if ( !conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {
			EBP.log(false,"HCI001E", new Object[]{"Could not store the ebp plex config action " + e.getMessage()});
		}
	}

	/**
	 * Deletes a config action by id; an id with no row deletes nothing, silently.
	 */
	@Override
	public void deleteEBPPlexConfigAction(long id) {
		String deleteSQL = "DELETE FROM " + getEBPPlexConfigActionTable() + " WHERE ID = ?";

		try (Connection conn = getConnection();
			 PreparedStatement stmt = conn.prepareStatement(deleteSQL)) {
			stmt.setLong(1, id);

			stmt.executeUpdate();

			if ( !conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {
			EBP.log(false,"HCI001E", new Object[]{"Could not delete the ebp plex config action " + e.getMessage()});
		}
	}

	/**
	 * Reads every config action by column name, passing the action to the DTO constructor as text.
	 * The query has no ORDER BY, so row order is whatever the database returns.
	 */
	@Override
	public List<EBPPlexConfigActionDTO> getAllEBPPlexConfigActions() {
		String selectSQL = "SELECT * FROM " + getEBPPlexConfigActionTable();
		List<EBPPlexConfigActionDTO> results = new ArrayList<>();

		try (Connection conn = getConnection();
			 PreparedStatement stmt = conn.prepareStatement(selectSQL);
			 ResultSet rs = stmt.executeQuery()) {

			while (rs.next()) {
				EBPPlexConfigActionDTO dto = new EBPPlexConfigActionDTO(
						rs.getLong("ID"),
						rs.getString("ACTION"),
						rs.getString("ACTIONID"),
						rs.getString("NODEID"),
						rs.getString("KEYCONFIG"),
						rs.getString("VALUECONFIG")
				);
				results.add(dto);
			}

		} catch (Exception e) {
			EBP.log(false,"HCI001E", new Object[]{"Could fetch the ebp plex config actions " + e.getMessage()});
		}

		return results;
	}

	/**
	 * Maps each dataset name to a two-element array, DSORG then LRECL. Rows with a null name are
	 * skipped and a repeated name keeps the row read last. The table name is built from "DCBDB"
	 * and tableExt rather than through getDCBDBTable.
	 */
	@Override
	public Map<String, String[]> getDcbMetaMap() {
		Map<String, String[]> map = new HashMap<>();

		try (Connection conn = getConnection();
			 PreparedStatement ps = conn.prepareStatement(
					 "SELECT DSNAME, DSORG, LRECL FROM \"DCBDB" + tableExt + "\"");
			 ResultSet rs = ps.executeQuery()) {

			while (rs.next()) {
				String dsName = rs.getString("DSNAME");
				if (dsName != null)
					map.put(dsName, new String[]{ rs.getString("DSORG"),
												  rs.getString("LRECL") });
			}
		} catch (Exception e) {
			EBP.logError("getDcbMetaMap failed", e);
		}
		return map;
	}

	/** The case-insensitive match of a column against one LIKE pattern parameter. */
	protected String ilike(String column) {
		// ilike("DSNAME") gives "DSNAME ILIKE ?". The catalog queries build every contains-filter
		// through this hook, so a subclass can substitute its own case-insensitive match.
		return column + " ILIKE ?";
	}

	/** A condition every row meets, so each filter can be appended as " AND ...". */
	protected String alwaysTrue() {
		return "TRUE";
	}

	/**
	 * Load DCB metadata
	 */
	@Override
	public List<DCBDBPersistenceDTO> loadAllDCB(CatalogListFilter filter) {

		// Builds the catalog query from the filter, binds each value, pages with OFFSET and FETCH
		// NEXT, and maps rows into DTOs. On a SQL error the DTOs built so far are returned.
		List<DCBDBPersistenceDTO> response = new ArrayList<>();
		// Next, perform select
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection = getConnection();
			// A null connection is reported on standard error and gives an empty list.
			if (connection == null) {
				System.err.println("Failed to make connection!");
				return response;
			}

			// The tape flag picks the table with the "_TAPE" suffix: with tableExt "X" the table
			// is "DCBDBX_TAPE" instead of "DCBDBX".
			String sql = "SELECT DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, RECFM, CHARSET, GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYLENS, ALTKEYOFFS, ALTKEYGROUPS, ALTKEYDUPS, UPDATE_USER, UPDATE_TS FROM \"DCBDB"
					+ tableExt + (filter.getIsTape() ? "_TAPE" : "") + "\" WHERE " + alwaysTrue();

			// Each condition appended here needs a binding in the same order below;
			// getAllDCBUnpaginatedCount repeats this list, and both must change together.
			if (filter.getDsName() != null) {
				sql += " AND " + ilike("DSNAME");
			}

			if (filter.getRecordLength() != null) {
				sql += " AND LRECL = ?";
			}

			if (filter.getDsOrg() != null) {
				sql += " AND DSORG = ?";
			}

			if (filter.getOrientation() != null) {
				sql += " AND ORIENTATION = ?";
			}

			if (filter.getPrototype() != null) {
				sql += " AND " + ilike("PROTOTYPE");
			}

			if (filter.getRecordFormat() != null) {
				sql += " AND RECFM = ?";
			}

			if (filter.getCharset() != null) {
				sql += " AND " + ilike("CHARSET");
			}

			if (filter.getGdgLimit() != null) {
				sql += " AND " + ilike("GDG_LIMIT");
			}

			if (filter.getKeylen() != null) {
				sql += " AND " + ilike("KEYLEN");
			}

			if (filter.getKeyoff() != null) {
				sql += " AND " + ilike("KEYOFF");
			}

			if (filter.getAltkeylens() != null) {
				sql += " AND " + ilike("ALTKEYLENS");
			}

			if (filter.getAltkeyoffs() != null) {
				sql += " AND " + ilike("ALTKEYOFFS");
			}

			if (filter.getAltkeygroups() != null) {
				sql += " AND " + ilike("ALTKEYGROUPS");
			}

			if (filter.getAltkeydups() != null) {
				sql += " AND " + ilike("ALTKEYDUPS");
			}

			if (filter.getUpdateUser() != null) {
				sql += " AND " + ilike("UPDATE_USER");
			}

			if (filter.getMinUpdateTime() != null) {
				sql += " AND UPDATE_TS >= ?";
			}

			sql += " ORDER BY DSNAME ASC";

			// Paging always applies here, and its two placeholders come after every filter
			// placeholder.
			sql += " OFFSET ? ROWS";
			sql += " FETCH NEXT ? ROWS ONLY";

			ps = connection.prepareStatement(sql);

			// Binds in the order the conditions were appended. Contains-filters are wrapped in %,
			// equality filters are bound as they are, and LRECL is bound as text.
			int indexOfFilter = 1;

			if (filter.getDsName() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getDsName() + "%");
			}

			if (filter.getRecordLength() != null) {
				ps.setString(indexOfFilter++, filter.getRecordLength());
			}

			if (filter.getDsOrg() != null) {
				ps.setString(indexOfFilter++, filter.getDsOrg());
			}

			if (filter.getOrientation() != null) {
				ps.setString(indexOfFilter++, filter.getOrientation());
			}

			if (filter.getPrototype() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getPrototype() + "%");
			}

			if (filter.getRecordFormat() != null) {
				ps.setString(indexOfFilter++, filter.getRecordFormat());
			}

			if (filter.getCharset() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getCharset() + "%");
			}

			if (filter.getGdgLimit() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getGdgLimit() + "%");
			}

			if (filter.getKeylen() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getKeylen() + "%");
			}

			if (filter.getKeyoff() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getKeyoff() + "%");
			}

			if (filter.getAltkeylens() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getAltkeylens() + "%");
			}

			if (filter.getAltkeyoffs() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getAltkeyoffs() + "%");
			}

			if (filter.getAltkeygroups() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getAltkeygroups() + "%");
			}

			if (filter.getAltkeydups() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getAltkeydups() + "%");
			}

			if (filter.getUpdateUser() != null) {
				ps.setString(indexOfFilter++, "%" + filter.getUpdateUser() + "%");
			}

			if (filter.getMinUpdateTime() != null) {
				// The minimum update time is bound with setTimestamp as the filter provides it.
				ps.setTimestamp(indexOfFilter++, filter.getMinUpdateTime());
			}

			// These must always be last in the query!
			ps.setInt(indexOfFilter++, filter.getPageSize() * filter.getPageIndex());
			// Offset first, then page size: page size 50 at index 2 skips 100 rows and returns
			// rows 101 to 150.
			ps.setInt(indexOfFilter++, filter.getPageSize());

			// execute returns true when the statement produced a result set, as a SELECT does.
			boolean hasResultSet = ps.execute();
			if (hasResultSet == true) {
				ResultSet rs = ps.getResultSet();
				while (rs.next()) {
					DCBDBPersistenceDTO dto = new DCBDBPersistenceDTO();

					// A NULL or empty column leaves the matching setter uncalled, so the DTO keeps
					// whatever default it has. UPDATE_TS is read as text.
					if (rs.getString(1) != null && rs.getString(1).length() > 0)
						dto.setDsName(rs.getString(1));
					if (rs.getString(2) != null && rs.getString(2).length() > 0)
						dto.setRecordLength(rs.getString(2));
					if (rs.getString(3) != null && rs.getString(3).length() > 0)
						dto.setDsOrg(rs.getString(3));
					if (rs.getString(4) != null && rs.getString(4).length() > 0)
						dto.setOrientation(rs.getString(4));
					if (rs.getString(5) != null && rs.getString(5).length() > 0)
						dto.setPrototype(rs.getString(5));
					if (rs.getString(6) != null && rs.getString(6).length() > 0)
						dto.setRecordFormat(rs.getString(6));
					if (rs.getString(7) != null && rs.getString(7).length() > 0)
						dto.setCharset(rs.getString(7));
					if (rs.getString(8) != null && rs.getString(8).length() > 0)
						dto.setGdgLimit(rs.getString(8));
					if (rs.getString(9) != null && rs.getString(9).length() > 0)
						dto.setKeylen(rs.getString(9));
					if (rs.getString(10) != null && rs.getString(10).length() > 0)
						dto.setKeyoff(rs.getString(10));
					if (rs.getString(11) != null && rs.getString(11).length() > 0)
						dto.setAltkeylens(rs.getString(11));
					if (rs.getString(12) != null && rs.getString(12).length() > 0)
						dto.setAltkeyoffs(rs.getString(12));
					if (rs.getString(13) != null && rs.getString(13).length() > 0)
						dto.setAltkeygroups(rs.getString(13));
					if (rs.getString(14) != null && rs.getString(14).length() > 0)
						dto.setAltkeydups(rs.getString(14));
					if (rs.getString(15) != null && rs.getString(15).length() > 0)
						dto.setUpdateUser(rs.getString(15));
					if (rs.getString(16) != null && rs.getString(16).length() > 0)
						dto.setUpdateTime(rs.getString(16));

					response.add(dto);
				}
			}
		} catch (SQLException e) {
			EBP.logError("JobPersistenceDBGeneric loadAllDCB query failed", e);
		} finally {
			// clean up and return the response.
			try {
				if (connection != null)
					connection.close();
				if (ps != null)
					ps.close();
			} catch (Exception se) {
				EBP.logError("JobPersistenceDBGeneric loadAllDCB close failed", se);
			}
		}
		return response;
	}
	/**
	 * Renames a dataset and every name below it in one UPDATE, replacing only the leading old
	 * name. With old "A.B" and new "X.Y", "A.B" becomes "X.Y" and "A.B.C" becomes "X.Y.C"; "A.BC"
	 * matches neither condition and is untouched. The tape flag chooses the "_TAPE" table as in
	 * loadAllDCB.
	 */
	@Override
    public void renameDCB(String oldDSName, String newDSName, Boolean isTape) {
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            connection = getConnection();
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return;
            }

            // Only the dataset and the names below it (members, generations) are renamed, and only
            // their leading old name is replaced.
            String updateQuery = "UPDATE \"DCBDB" + tableExt + (isTape ? "_TAPE" : "")+ "\"" +
                                 "SET DSNAME = CONCAT(?, SUBSTRING(DSNAME, ?, 255)) WHERE DSNAME = ? OR DSNAME LIKE ?;";
            ps = connection.prepareStatement(updateQuery);
            // String.valueOf turns a null name into the text "null", so a null still binds as a
            // string.
            ps.setString(1, String.valueOf(newDSName));
            // SUBSTRING is one-based, so the tail starts one past the old name's length: for "A.B"
            // that is 4, and "A.B.C" keeps ".C". At most 255 tail characters are kept.
            ps.setInt(2, String.valueOf(oldDSName).length() + 1);
            ps.setString(3, String.valueOf(oldDSName));
            // The dot before % keeps the prefix match at a name boundary, so only names below the
            // old one are caught.
            ps.setString(4, oldDSName + ".%");
            ps.executeUpdate();
            if (!connection.getAutoCommit()) {
				connection.commit();
            }
        } catch (SQLException e) {
        	EBP.logError("JobPersistenceDBGeneric renameDCB failed", e);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception se) {
            	EBP.logError("JobPersistenceDBGeneric renameDCB close failed", se);
            }
        }
    }
    
	/**
	 * Deletes from the table without the tape suffix only. exactMatch true deletes the row whose
	 * name equals dsname; false binds dsname + ".%", deleting the names below it but not dsname
	 * itself.
	 */
	@Override
    public void deleteDCB(String dsname, Boolean exactMatch) {
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            connection = getConnection();
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return;
            }

            String deleteQuery = "DELETE FROM \"DCBDB" + tableExt + "\" " +
                                 "WHERE DSNAME LIKE ?;";
            ps = connection.prepareStatement(deleteQuery);
            ps.setString(1, dsname + (exactMatch ? "" : ".%"));
            ps.executeUpdate();
            if (!connection.getAutoCommit()) {
				connection.commit();
            }
        } catch (SQLException e) {
        	EBP.logError("JobPersistenceDBGeneric deleteDCB failed", e);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception se) {
            	EBP.logError("JobPersistenceDBGeneric deleteDCB close failed", se);
            }
        }
    }
	
	/**
	 * Counts rows under the same conditions as loadAllDCB, without paging or ordering. Returns 0
	 * on error or when no connection is available.
	 */
	@Override
	public int getAllDCBUnpaginatedCount(CatalogListFilter filter) {
	    int count = 0;
	    PreparedStatement ps = null;
	    Connection connection = null;
	    try {
	        connection = getConnection();
	        if (connection == null) {
	            System.err.println("Failed to make connection!");
	            return count;
	        }

	        String sql = "SELECT COUNT(*) " +
	                             " FROM \"DCBDB" + tableExt + (filter.getIsTape() ? "_TAPE" : "") + "\" WHERE " + alwaysTrue();

	        if (filter.getDsName() != null)
	            sql += " AND " + ilike("DSNAME");
	        if (filter.getRecordLength() != null)
	            sql += " AND LRECL = ?";
	        if (filter.getDsOrg() != null)
	            sql += " AND DSORG = ?";
	        if (filter.getOrientation() != null)
	            sql += " AND ORIENTATION = ?";
	        if (filter.getPrototype() != null)
	            sql += " AND " + ilike("PROTOTYPE");
	        if (filter.getRecordFormat() != null)
	            sql += " AND RECFM = ?";	        
	        if (filter.getCharset() != null)
	            sql += " AND " + ilike("CHARSET");
	        if (filter.getGdgLimit() != null)
	            sql += " AND " + ilike("GDG_LIMIT");
	        if (filter.getKeylen() != null)
	            sql += " AND " + ilike("KEYLEN");
	        if (filter.getKeyoff() != null)
	            sql += " AND " + ilike("KEYOFF");
	        if (filter.getAltkeylens() != null)
	            sql += " AND " + ilike("ALTKEYLENS");
	        if (filter.getAltkeyoffs() != null)
	            sql += " AND " + ilike("ALTKEYOFFS");
	        if (filter.getAltkeygroups() != null)
	            sql += " AND " + ilike("ALTKEYGROUPS");
	        if (filter.getAltkeydups() != null)
	            sql += " AND " + ilike("ALTKEYDUPS");
	        if (filter.getUpdateUser() != null)
	            sql += " AND " + ilike("UPDATE_USER");
	        if (filter.getMinUpdateTime() != null)
	            sql += " AND UPDATE_TS >= ?";

	        // Bindings follow the append order above, exactly as in loadAllDCB.
	        ps = connection.prepareStatement(sql);

	        int indexOfFilter = 1;
	        if (filter.getDsName() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getDsName() + "%");
	        if (filter.getRecordLength() != null)
	            ps.setString(indexOfFilter++, filter.getRecordLength());
	        if (filter.getDsOrg() != null)
	            ps.setString(indexOfFilter++, filter.getDsOrg());
	        if (filter.getOrientation() != null)
	            ps.setString(indexOfFilter++, filter.getOrientation());
	        if (filter.getPrototype() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getPrototype() + "%");
	        if (filter.getRecordFormat() != null)
	            ps.setString(indexOfFilter++, filter.getRecordFormat());
	        if (filter.getCharset() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getCharset() + "%");
	        if (filter.getGdgLimit() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getGdgLimit() + "%");
	        if (filter.getKeylen() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getKeylen() + "%");
	        if (filter.getKeyoff() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getKeyoff() + "%");
	        if (filter.getAltkeylens() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getAltkeylens() + "%");
	        if (filter.getAltkeyoffs() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getAltkeyoffs() + "%");
	        if (filter.getAltkeygroups() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getAltkeygroups() + "%");
	        if (filter.getAltkeydups() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getAltkeydups() + "%");
	        if (filter.getUpdateUser() != null)
	            ps.setString(indexOfFilter++, "%" + filter.getUpdateUser() + "%");
	        if (filter.getMinUpdateTime() != null)
	            ps.setTimestamp(indexOfFilter++, filter.getMinUpdateTime());

	        boolean hasCountResult = ps.execute();
	        if (hasCountResult) {
	            ResultSet rs = ps.getResultSet();
	            // A COUNT(*) query always yields exactly one row, so the result of next() is not
	            // checked.
	            rs.next();
	            count = rs.getInt(1);
	        }
	    } catch (SQLException e) {
	        EBP.logError("JobPersistenceDBGeneric countDCB query failed", e);
	    } finally {
	        try {
	            if (connection != null) {
	                connection.close();
	            }
	            if (ps != null) {
	                ps.close();
	            }
	        } catch (Exception se) {
	            EBP.logError("JobPersistenceDBGeneric countDCB close failed", se);
	        }
	    }
	    return count;
	}
	
	/**
	 * Creates each table whose name is not found, then its constraint script if one is keyed by
	 * the same name, refills the unique id table when its size is off, and then creates missing
	 * sequences. Commits after the tables and again after the sequences when auto-commit is off.
	 */
	protected void executeMetadataScripts(boolean isUpperCase,
										  Map<String, String> tableCreateScripts,
			  							  Map<String, String> tableConstraintScripts,
			  							  Map<String, String> sequenceCreateScripts)
			 throws ClassNotFoundException,
			 		SQLException {
		try (Connection con = getConnection()) {
			// Loads the configured driver class by name when one is set.
			if (driver != null) {
				Class.forName(driver);
			}

			for (Map.Entry<String, String> tablesAndScripts : tableCreateScripts.entrySet()) {
				String tableKey = tablesAndScripts.getKey();
				// Only the existence lookup uses the upper-cased name; the constraint map is still
				// read with the original key.
				String searchKey = isUpperCase ? tableKey.toUpperCase() : tableKey;
				
				try {
					
					// Scripts run only for a table that is not found, so an existing table is
					// never touched by its create or constraint script.
					if (!doesTableExist(con, searchKey)) {
						Statement stmt = con.createStatement();
						stmt.executeUpdate(tablesAndScripts.getValue());
						stmt.close();
						
						if (tableConstraintScripts.containsKey(tableKey)) {
						    Statement constraintStatement = con.createStatement();
						    constraintStatement.executeUpdate(tableConstraintScripts.get(tableKey));
						    constraintStatement.close();
						}
					}

					
					// Refill the job unique id table when it doesn't hold exactly 90,000 ids.
					if (tableKey.equals(getJobUniqueIdTable())) {
						long totalUniqueIds = countJobUniqueIds();
						// 10000 to 99999 is 90,000 ids. This check runs whether or not the table
						// was just created. Any other count, including 0 from a failed count,
						// reloads the stored ids and passes them to insertJobUniqueId as the ones
						// to skip, so only absent ids are added: with 100 in-range ids already
						// stored, 89,900 rows are inserted.
						if (totalUniqueIds != 90000) {
							List<JobUniqueIdDTO> jobUniqueIds = restoreJobUniqueIds();
							// Only the uniqueId of each stored row is kept to form the skip list.
							List<Integer> uniqueIds = jobUniqueIds.stream().map(juid -> juid.uniqueId).collect(Collectors.toList());
							insertJobUniqueId(uniqueIds);
						}
					}

				} catch (Exception e) {
					// A failure on one table is ignored so the remaining tables are still set up.
				}
			}
			
			if (!con.getAutoCommit())
				con.commit();

			// Sequences have no per-item catch: the first failure skips the remaining sequences
			// and the second commit, and is logged by the outer catch.
			for (Map.Entry<String, String> sequencesAndScripts : sequenceCreateScripts.entrySet()) {
				String sequenceKey = sequencesAndScripts.getKey();
				String searchKey = isUpperCase ? sequenceKey.toUpperCase() : sequenceKey;

				if (!doesSequenceExist(con, searchKey)) {
					Statement stmt = con.createStatement();
					stmt.executeUpdate(sequencesAndScripts.getValue());
					stmt.close();
				}
			}

			if (!con.getAutoCommit())
				con.commit();

		} catch (Exception	e) {
			EBP.logError("Could not create tables", e);
		}
	}
	
	/**
	 * Boolean binding hook that a subclass can override. Most boolean columns written here go
	 * through it; the gdgprops statements call setBoolean on the statement directly.
	 */
	protected void setBoolean(PreparedStatement ps, int parameterIndex, boolean value) throws SQLException {
		ps.setBoolean(parameterIndex, value);
	}

	/**
	 * Read hook matching setBoolean, by column name; JDBC's getBoolean returns false for a NULL.
	 * The gdgprops readers call getBoolean on the result set directly.
	 */
	protected boolean getBoolean(ResultSet set, String column) throws SQLException {
		return set.getBoolean(column);

	}

	/**
	 * The same read hook by column index, used by the position-based mappers.
	 */
	protected boolean getBoolean(ResultSet set, int index) throws SQLException {
		return set.getBoolean(index);
	}
}
