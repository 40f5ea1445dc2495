package com.welbenex.persistence;

import com.welbenex.api.dto.catalogs.CatalogListFilter;
import com.welbenex.ebp.EBP;
import com.welbenex.persistence.dto.JobUniqueIdDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {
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

            // REPLACE substitutes oldDSName wherever it appears inside DSNAME, not only as a whole
            // name, and the update has no WHERE clause, so every row in the table is scanned.
            String updateQuery = "UPDATE \"DCBDB" + tableExt + (isTape ? "_TAPE" : "")+ "\"" +
                                 "SET DSNAME = REPLACE(DSNAME, ?, ?);";
            ps = connection.prepareStatement(updateQuery);
            // String.valueOf turns a null argument into the four-character text "null" rather than
            // binding SQL NULL.
            ps.setString(1, String.valueOf(oldDSName));
            ps.setString(2, String.valueOf(newDSName));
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
            // With exactMatch false the pattern becomes dsname + ".%", so "A.B" deletes "A.B.C"
            // and "A.B.X.Y" but not "A.B" itself; LIKE wildcards already in dsname are also
            // honoured.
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

	        // WHERE TRUE lets every optional condition be appended uniformly as " AND ...".
	        String sql = "SELECT COUNT(*) " +
	                             " FROM \"DCBDB" + tableExt + (filter.getIsTape() ? "_TAPE" : "") + "\" WHERE TRUE";

	        if (filter.getDsName() != null)
	            sql += " AND DSNAME ILIKE ?";
	        if (filter.getRecordLength() != null)
	            sql += " AND LRECL = ?";
	        if (filter.getDsOrg() != null)
	            sql += " AND DSORG = ?";
	        if (filter.getOrientation() != null)
	            sql += " AND ORIENTATION = ?";
	        if (filter.getPrototype() != null)
	            sql += " AND PROTOTYPE ILIKE ?";
	        if (filter.getRecordFormat() != null)
	            sql += " AND RECFM = ?";	        
	        if (filter.getCharset() != null)
	            sql += " AND CHARSET ILIKE ?";
	        if (filter.getGdgLimit() != null)
	            sql += " AND GDG_LIMIT ILIKE ?";
	        if (filter.getKeylen() != null)
	            sql += " AND KEYLEN ILIKE ?";
	        if (filter.getKeyoff() != null)
	            sql += " AND KEYOFF ILIKE ?";
	        if (filter.getAltkeylens() != null)
	            sql += " AND ALTKEYLENS ILIKE ?";
	        if (filter.getAltkeyoffs() != null)
	            sql += " AND ALTKEYOFFS ILIKE ?";
	        if (filter.getAltkeygroups() != null)
	            sql += " AND ALTKEYGROUPS ILIKE ?";
	        if (filter.getAltkeydups() != null)
	            sql += " AND ALTKEYDUPS ILIKE ?";
	        if (filter.getUpdateUser() != null)
	            sql += " AND UPDATE_USER ILIKE ?";
	        if (filter.getMinUpdateTime() != null)
	            sql += " AND UPDATE_TS >= ?";

	        ps = connection.prepareStatement(sql);

	        // Parameters must be bound in exactly the same order and under the same null checks as
	        // the conditions above; adding a filter means changing both lists together or the
	        // placeholders shift.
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
	            // COUNT(*) always yields exactly one row, so next() is not checked.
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
	 * Creates each missing table (and its constraint script, keyed by the same unmixed-case key)
	 * and then each missing sequence. Existing objects are left untouched, so the method can be
	 * run repeatedly.
	 */
	protected void executeMetadataScripts(boolean isUpperCase,
										  Map<String, String> tableCreateScripts,
			  							  Map<String, String> tableConstraintScripts,
			  							  Map<String, String> sequenceCreateScripts)
			 throws ClassNotFoundException,
			 		SQLException {
		try (Connection con = getConnection()) {
			if (driver != null) {
				Class.forName(driver);
			}

			for (Map.Entry<String, String> tablesAndScripts : tableCreateScripts.entrySet()) {
				String tableKey = tablesAndScripts.getKey();
				// The lookup name is upper-cased when the database stores identifiers that way,
				// while tableKey keeps its original case for the constraint map lookup and the job
				// unique id comparison.
				String searchKey = isUpperCase ? tableKey.toUpperCase() : tableKey;
				
				try {
					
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
						if (totalUniqueIds != 90000) {
							List<JobUniqueIdDTO> restoreJobUniqueIds = restoreJobUniqueIds();
							List<Integer> uniqueIds = restoreJobUniqueIds.stream().map(juid -> juid.uniqueId).collect(Collectors.toList());
							insertJobUniqueId(uniqueIds);
						}
					}

				} catch (Exception e) {
					// A failure on one table is ignored so the remaining tables are still set up.
				}
			}
			
			// Table creation is committed before sequences are created, so tables persist even if
			// a sequence script later fails.
			if (!con.getAutoCommit())
				con.commit();

			for (Map.Entry<String, String> sequencesAndScripts : sequenceCreateScripts.entrySet()) {
				String sequenceKey = sequencesAndScripts.getKey();
				String searchKey = isUpperCase ? sequenceKey.toUpperCase() : sequenceKey;

				// Unlike the table loop, a failure here is not caught per sequence; it ends the
				// method through the outer catch and skips the remaining sequences.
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
	 * Boolean binding and reading go through these hooks so a subclass can map booleans
	 * differently for its database.
	 */
	protected void setBoolean(PreparedStatement ps, int parameterIndex, boolean value) throws SQLException {
		ps.setBoolean(parameterIndex, value);
	}

	protected boolean getBoolean(ResultSet set, String column) throws SQLException {
		return set.getBoolean(column);

	}

	protected boolean getBoolean(ResultSet set, int index) throws SQLException {
		return set.getBoolean(index);
	}
}
