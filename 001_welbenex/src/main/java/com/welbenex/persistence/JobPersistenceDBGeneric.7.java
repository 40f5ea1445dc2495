package com.welbenex.persistence;
import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.dto.catalogs.CatalogListFilter;
import com.welbenex.ebp.EBP;
import com.welbenex.persistence.dto.DCBDBPersistenceDTO;
import com.welbenex.persistence.dto.JobUniqueIdDTO;
import com.welbenex.persistence.dto.QueueCardDTO;
import com.welbenex.persistence.dto.StepAssignDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {

	/**
	 * The table name is quoted, so the database matches its case exactly. This field is built when
	 * the instance is created, so getDCBDBTable must already give the right value at that point.
	 */
	protected final String COUNT_ROOT_GDG_DCB_DATA = "SELECT count(*) total from \""+getDCBDBTable()+"\" where DSORG='GDG' ";

	@Override
	public int countRootGDGdcbData(String gdgName){
		StringBuilder sb = new StringBuilder(COUNT_ROOT_GDG_DCB_DATA);

		// A null or blank name counts every GDG row; otherwise the name is upper-cased and used as
		// a prefix, so "pay.x" matches DSNAME values starting with "PAY.X".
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
					// Returning here skips the commit below; it only runs when the query yields no
					// row.
					return rs.getInt("total");
				}
			}

			if ( !conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (Exception e) {
			EBP.logError("Could not select the DCBDB values", e);
		}
		// Zero stands for both "no GDG rows" and "the query failed"; the two cases can only be
		// told apart from the log.
		return 0;
	}

	/**
	 * Runs the given SQL as is and maps its first row only. The result must have columns id,
	 * uniqueid, usedby, isavailable, updateat, state and currentjobid. Returns null when there is
	 * no row or the query fails.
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
				// A query error is only printed here; the method then commits and returns null.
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
	 * The query must return a column named nextval. Returns null on an empty result or any
	 * failure, so callers must check for null before unboxing.
	 */
	public Integer executeSelectAcquireJobUniqueIdFromSequence(String jobUniqueIdFromSequenceQuery) {
		checkAndUpdateDatabase();
		try (Connection conn = getConnection();
			 Statement stmt = conn.createStatement()){
			try (ResultSet rs = stmt.executeQuery(jobUniqueIdFromSequenceQuery)) {
				// Process the result set
				if (rs.next()) {
					Integer id = rs.getInt("nextval");
					return id;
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

	/**
	 * Read with "select *" and mapped by column position below, so the table's column order must
	 * match the mapping in restoreStepAssigns.
	 */
	private final String SELECT_STEPASSIGN_SELECT_QUERY = "select * from " + getJobStepAssignTable() + " where refjoboutputid=? order by id asc";

	@Override
	public List<StepAssignDTO> restoreStepAssigns(long jobId) throws SQLException {
		checkAndUpdateDatabase();
		List<StepAssignDTO> stepAssigns = new ArrayList<>();
		try (Connection conn = getConnection();
			 PreparedStatement stmt = conn.prepareStatement(SELECT_STEPASSIGN_SELECT_QUERY)){
			stmt.setLong(1, jobId);
			try (ResultSet rs = stmt.executeQuery()) {

				while (rs.next()) {
					// Positions 1 to 16 follow the table's column order; adding or reordering
					// columns in the table shifts every value after that point.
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

		// Failures are logged rather than thrown, so a failed read returns the rows gathered so
		// far, possibly an empty list.
		return stepAssigns;
	}

	/**
	 * Read with "select *" and mapped by position below, so the queue table's column order must
	 * match restoreQueueCards.
	 */
	private final String SELECT_QUEUECARD_SELECT_QUERY = "select * from " + getJobQueueTable() + " where refjoboutputid=? order by id asc";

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
					// The third column is the job's own id, kept separately from the row id and
					// from the job output reference in column 2.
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

	@Override
	public void insertEBPPlexConfigAction(EBPPlexConfigActionDTO dto) {
		String insertSQL = "INSERT INTO " + getEBPPlexConfigActionTable()
				+ " (ACTION, ACTIONID, NODEID, KEYCONFIG, VALUECONFIG) VALUES (?, ?, ?, ?, ?)";

		try (Connection conn = getConnection();
			 PreparedStatement stmt = conn.prepareStatement(insertSQL)) {
			// The action is stored by its enum constant name, so renaming a constant breaks rows
			// that were already stored.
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
			// Insert failures are logged and not thrown; callers cannot tell from the return
			// whether the row was stored.
			EBP.log(false,"HCI001E", new Object[]{"Could not store the ebp plex config action " + e.getMessage()});
		}
	}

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

	@Override
	public List<EBPPlexConfigActionDTO> getAllEBPPlexConfigActions() {
		// No ORDER BY is given, so the order of the returned actions is up to the database.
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
			// On failure the map holds whatever was read before the error, possibly nothing.
			EBP.logError("getDcbMetaMap failed", e);
		}
		return map;
	}

	/**
	 * Load DCB metadata
	 */
	@Override
	public List<DCBDBPersistenceDTO> loadAllDCB(CatalogListFilter filter) {

		List<DCBDBPersistenceDTO> response = new ArrayList<>();
		// Next, perform select
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection = getConnection();
			// A null connection returns an empty list right away instead of failing while the
			// query is prepared.
			if (connection == null) {
				System.err.println("Failed to make connection!");
				return response;
			}

			String sql = "SELECT DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, RECFM, CHARSET, GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYLENS, ALTKEYOFFS, ALTKEYGROUPS, ALTKEYDUPS, UPDATE_USER, UPDATE_TS FROM \"DCBDB"
					+ tableExt + (filter.getIsTape() ? "_TAPE" : "") + "\" WHERE TRUE";

			if (filter.getDsName() != null) {
				sql += " AND DSNAME ILIKE ?";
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
				sql += " AND PROTOTYPE ILIKE ?";
			}

			if (filter.getRecordFormat() != null) {
				sql += " AND RECFM = ?";
			}

			if (filter.getCharset() != null) {
				sql += " AND CHARSET ILIKE ?";
			}

			if (filter.getGdgLimit() != null) {
				sql += " AND GDG_LIMIT ILIKE ?";
			}

			if (filter.getKeylen() != null) {
				sql += " AND KEYLEN ILIKE ?";
			}

			if (filter.getKeyoff() != null) {
				sql += " AND KEYOFF ILIKE ?";
			}

			if (filter.getAltkeylens() != null) {
				sql += " AND ALTKEYLENS ILIKE ?";
			}

			if (filter.getAltkeyoffs() != null) {
				sql += " AND ALTKEYOFFS ILIKE ?";
			}

			if (filter.getAltkeygroups() != null) {
				sql += " AND ALTKEYGROUPS ILIKE ?";
			}

			if (filter.getAltkeydups() != null) {
				sql += " AND ALTKEYDUPS ILIKE ?";
			}

			if (filter.getUpdateUser() != null) {
				sql += " AND UPDATE_USER ILIKE ?";
			}

			if (filter.getMinUpdateTime() != null) {
				sql += " AND UPDATE_TS >= ?";
			}

			sql += " ORDER BY DSNAME ASC";

			// Paging is appended after every filter clause, so its two placeholders are always the
			// last two parameters; new filters must be added above these lines and bound above the
			// paging binds.
			sql += " OFFSET ? ROWS";
			sql += " FETCH NEXT ? ROWS ONLY";

			ps = connection.prepareStatement(sql);

			// Each filter bound below must follow the same order and the same null checks as the
			// clauses appended above, or values land on the wrong placeholders.
			int indexOfFilter = 1;

			if (filter.getDsName() != null) {
				// The value is wrapped in wildcards, so "PAY" matches any name containing PAY;
				// ILIKE makes the match case-insensitive. Exact-match filters such as LRECL and
				// DSORG are bound as given.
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
				ps.setTimestamp(indexOfFilter++, filter.getMinUpdateTime());
			}

			// These must always be last in the query!
			ps.setInt(indexOfFilter++, filter.getPageSize() * filter.getPageIndex());
			// Offset is pageSize times pageIndex, so pageIndex is zero-based: page size 50 with
			// index 2 skips 100 rows and returns rows 101 to 150.
			ps.setInt(indexOfFilter++, filter.getPageSize());

			boolean hasResultSet = ps.execute();
			if (hasResultSet == true) {
				ResultSet rs = ps.getResultSet();
				while (rs.next()) {
					DCBDBPersistenceDTO dto = new DCBDBPersistenceDTO();

					// Columns that are null or empty are never passed to the setter, so the DTO
					// keeps its default value for that field.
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
			// On a query failure the method returns whatever rows were read before the error,
			// which may be an empty list.
			EBP.logError("JobPersistenceDBGeneric loadAllDCB query failed", e);
		} finally {
			// clean up and return the response.
			try {
				// The connection is closed before the statement; any failure while closing is
				// logged and the collected rows are still returned.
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
}
