package com.welbenex.persistence;
import com.welbenex.api.dto.GDGDataDTO;
import com.welbenex.ebp.EBP;
import com.welbenex.persistence.dto.JobOutputDTO;
import com.welbenex.persistence.dto.QueueCardDTO;
import com.welbenex.persistence.dto.StepAssignDTO;
import com.welbenex.persistence.dto.StepConditionCheckDTO;
import com.welbenex.security.SqlAllowlist;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Table names come from overridable getters called in field initializers, so they run before any
 * subclass constructor body and must not depend on subclass instance fields. All select queries
 * use "select *" and read columns by position, so column order in each table must match the
 * indexes used below.
 */
public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {
	/**
	 * Ordering by id returns job outputs in insertion order of their generated keys.
	 */
	private final String SELECT_JOBOUTPUT_QUERY = "select * from " + getJobOutputTable() + " order by id asc";

	@Override
	public List<JobOutputDTO> restoreJobOutputs() throws SQLException {
		checkAndUpdateDatabase();
		List<JobOutputDTO> jobOutputs = new ArrayList<>();
		// Any failure is logged and not rethrown, so the caller gets an empty or partial list
		// instead of an exception.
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
				// Boolean columns go through getBoolean so the subclass can map whatever column
				// type its database stores.
				boolean isSpoolFile = getBoolean(rs, 9);
				String outQlastCompletedStep = rs.getString(10);
				Date outQCreateTimestamp = rs.getTimestamp(11);

				JobOutputDTO dto = new JobOutputDTO(outQId, outQName, outQReturnCode, outQMessageClass, outQLastMessage,
						status, isSpoolFile, outQlastCompletedStep, outQCreateTimestamp);
				dto.generatedID = generatedID;
				dto.jobInputGeneratedID = refId;
				jobOutputs.add(dto);
			}
			// When auto-commit is off, the read transaction is committed before the connection
			// closes, even though nothing was changed.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.log(false, "HCI001E", new Object[] {"Could not restore the job output values " + e.getMessage()});
		}

		return jobOutputs;
	}

	private final String SELECT_STEPASCC_QUERY = "select * from " + getJobSCCTable() + " order by id asc";

	@Override
	public List<StepConditionCheckDTO> restoreStepConditionChecks() throws SQLException {
		checkAndUpdateDatabase();
		List<StepConditionCheckDTO> stepConditionChecks = new ArrayList<>();
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
			// If the query fails, rows read so far are kept and returned after the error is
			// logged.
			try (ResultSet rs = stmt.executeQuery(SELECT_STEPASCC_QUERY)) {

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

	/**
	 * The bound parameter keeps the id out of the SQL text, and rows come back in id order.
	 */
	private final String SELECT_STEPASCC_BY_REFJOBOUTPUTID_QUERY = "SELECT * FROM " + getJobSCCTable() + " WHERE refjoboutputid = ? ORDER BY id ASC";

	@Override
	public List<StepConditionCheckDTO> restoreStepConditionCheckByRefJobOutputId(long refJobOutputId) {
		checkAndUpdateDatabase();
		List<StepConditionCheckDTO> stepConditionChecks = new ArrayList<>();
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(SELECT_STEPASCC_BY_REFJOBOUTPUTID_QUERY)) {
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
				// Column positions 3 to 16 must line up with the StepAssignDTO constructor order;
				// a shifted column silently fills the wrong field.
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
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not restore the step assign values", e);
		}
		return stepAssigns;
	}

	private final String SELECT_QUEUECARD_QUERY = "select * from " + getJobQueueTable() + " order by id asc";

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

				// Column 3 is set as jobId after construction, since the constructor does not take
				// it.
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

	@Override
	public Map<String, String> restoreDTSETP() throws SQLException {
		checkAndUpdateDatabase();
		Map<String, String> dtrsetp = new HashMap<>();
		try (Connection conn = getConnection(); Statement stmt = conn.createStatement();) {
			ResultSet rs = stmt.executeQuery(SELECT_ALL_DTRSETP_QUERY);
			// If a key appears in several rows, the last row read wins, and HashMap does not keep
			// row order.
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
	private final String INSERT_DTRSETP_SQL = "INSERT INTO " + getDTRSETPTable() + "(keyval,value)"
			+ " VALUES(?,?)";

	@Override
	public synchronized void storeDTRSETP(Map<String, String> dtrsetpValues) {
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_DTRSETP_SQL)) {
			for (Map.Entry<String, String> entry : dtrsetpValues.entrySet()) {
				pstmt.setString(1, entry.getKey());
				pstmt.setString(2, entry.getValue());
				pstmt.addBatch();
			}
			// The whole map goes to the database in one batch, so a failure is logged once for the
			// batch and no further entries are tried.
			pstmt.executeBatch();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			EBP.logError("Could not store the DTRSETP values", e);
		}
	}	

	private final String DELETE_ALL_DTRSETP_QUERY = "delete from " + getDTRSETPTable() ;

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

	@Override
	public synchronized void deleteJobClass(long classID) {
		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(DELETE_JOBCLASS_QUERY);) {

			pstmt.setLong(1, classID);
			int affectedRows = pstmt.executeUpdate();
			// A result other than one row is logged, but the commit still runs.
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

	@Override
	public void deleteJobInitsBatch(List<Long> initIDs) {
		// A null or empty list returns at once, without taking a connection.
		if (initIDs == null || initIDs.isEmpty()) return;

		try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(DELETE_JOBINIT_QUERY)) {
			for (Long initID : initIDs) {
				pstmt.setLong(1, initID);
				pstmt.addBatch();
			}
			int[] affectedRows = pstmt.executeBatch();
			int totalDeleted = 0;
			// Negative batch counts, such as the driver's "success, no info" value, are not added,
			// so a batch that succeeded can still log a mismatch. A duplicate id counts once,
			// because its second delete finds no row.
			for (int rows : affectedRows) {
				if (rows > 0) {
					totalDeleted += rows;
				}
			}
			// The commit comes before the count check, so a mismatch is only logged and never
			// undoes the deletes.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
			if (totalDeleted != initIDs.size()) {
				EBP.log(true, "HCI001E", new Object[] {"Expected to delete " + initIDs.size() + " initiators but deleted " + totalDeleted});
			}
		} catch (Exception e) {
			EBP.logError("Could not delete job initiators in batch", e);
		}
	}

	private final String UPDATE_JOB_OUTPUT_SQL = "UPDATE " + getJobOutputTable() + " SET "
			+ "outqreturncode = ?, "
			+ " outqmessageclass = ?, "
			+ " outqlastmessage = ?, "
			+ " status = ?, "
			+ " isspoolfile = ?, "
			+ " outqlastcompletedstep = ? "

			+ "WHERE id = ?";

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
			pstmt.setLong(7, dto.generatedID);
			int rowsAffected = pstmt.executeUpdate();
			// Zero rows means no job output has dto.generatedID, so generatedID must come from a
			// restored or stored row.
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

	private final String UPDATE_DTRSETP_SQL = "UPDATE " + getDTRSETPTable() + " SET " + "value = ? " + " WHERE keyval = ? ";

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

	@Override
	public String findDTRSETP(String keyval) {
		try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(SELECT_KEY_DTRSETP_QUERY);) {
			stmt.setString(1, keyval);
			try (ResultSet rs = stmt.executeQuery();) {
				// When a row is found, the method returns before the commit below. A null return
				// means the key is missing or the lookup failed.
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
     * The table name is double-quoted, which makes it a case-sensitive identifier in standard SQL.
     * Column positions in this list are what getGDGFiles reads by index.
     */
    protected final String SELECT_ROOT_GDG_DCB_DATA = "SELECT DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, " +
            "RECFM, RECMIN, RECAVG, CHARSET, BLKSIZE," +
            " GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, ALTKEYDUPS, ALTKEYGROUPS," +
            " LABEL, EXPDT, REUSE, RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS from \"" + getDCBDBTable() + "\" ";
    /**
     * Sort columns cannot be bound as parameters, so only names in this set may be appended to the
     * ORDER BY clause.
     */
    private static final java.util.Set<String> GDG_SORT_COLUMNS = new java.util.HashSet<>(java.util.Arrays.asList(
        "dsname", "gdg_limit", "lrecl", "update_user", "update_ts"));

    protected StringBuilder prepareRootGdgDcbQuery(String gdgName, String sortBy, String sortDirection) {
        StringBuilder sb = new StringBuilder(SELECT_ROOT_GDG_DCB_DATA);
        // Root GDG entries are the rows whose DSORG is 'GDG'.
        sb.append(" where DSORG='GDG' ");
        if (gdgName != null && !gdgName.trim().isEmpty()) {
            // The name filter is a prefix match bound as a parameter; see
            // executeSelectRootGDGdcbQuery for the value.
            sb.append(" and DSNAME like ? ");
        }

        // The caller must append a paging clause with two placeholders, offset first and then
        // size, because executeSelectRootGDGdcbQuery binds them in that order after the optional
        // name.
        sb.append(" order by ").append(SqlAllowlist.column(sortBy, GDG_SORT_COLUMNS)).append(" ").append(SqlAllowlist.direction(sortDirection));
        return sb;
    }

    /**
     * The placeholder count depends on gdgName in the same way as prepareRootGdgDcbQuery, so both
     * must be called with the same name. On failure the method logs and returns null, not an empty
     * list.
     */
    protected java.util.List<com.welbenex.api.dto.GDGDataDTO> executeSelectRootGDGdcbQuery(String gdgName, int pageSize, int pageIndex, String selectQuery) {
        int parameterIndex = 1;
        try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(selectQuery);) {
            if (gdgName != null && !gdgName.trim().isEmpty()) {
                // The name is upper-cased and given a trailing %, so "abc" matches every DSNAME
                // starting with "ABC". A % or _ inside the name also acts as a wildcard.
                stmt.setString(parameterIndex++, gdgName.toUpperCase() + "%");
            }
            // paging parameters: row offset, then page size
            stmt.setInt(parameterIndex++, pageSize * pageIndex);
            // The offset is pageSize times a zero-based pageIndex; for example, pageSize 20 and
            // pageIndex 3 skip 60 rows.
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

    @Override
    public java.util.List<com.welbenex.api.dto.GDGDataDTO> getGenerationGDGdcbData(String gdgName) {
        StringBuilder sb = new StringBuilder(SELECT_ROOT_GDG_DCB_DATA);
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
     * Any failure is rethrown as a plain Exception carrying only the message, so the original type
     * and stack are lost to callers.
     */
    protected java.util.List<com.welbenex.api.dto.GDGDataDTO> getGDGFiles(PreparedStatement preparedStatement) throws Exception {
        try {
            java.util.List<com.welbenex.api.dto.GDGDataDTO> dtoList =new java.util.ArrayList<>();
            try (java.sql.ResultSet rs = preparedStatement.executeQuery()) {
                while (rs.next()) {
                    com.welbenex.api.dto.GDGDataDTO gdg = new com.welbenex.api.dto.GDGDataDTO();
                    // A SQL NULL becomes the four-letter string "null" in every text field, so
                    // callers cannot tell it apart from a stored "null".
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
                    // The update timestamp stays a real null when the column is NULL, unlike the
                    // text fields.
                    gdg.setUpdate_ts(ts == null ? null : new Date(ts.getTime()));
                    dtoList.add(gdg);
                }
            }
            return dtoList;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }
	/**
	 * This counts root GDG rows with the same DSORG condition as the paged query, but without its
	 * name filter.
	 */
	protected final String COUNT_ROOT_GDG_DCB_DATA = "SELECT count(*) total from \"" + getDCBDBTable() + "\" where DSORG='GDG' ";

}
