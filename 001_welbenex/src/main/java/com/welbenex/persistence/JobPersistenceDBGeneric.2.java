package com.welbenex.persistence;

import com.welbenex.api.dto.EBPPlexActionDTO;
import com.welbenex.api.dto.JobDDHistoryDTO;
import com.welbenex.ebp.EBP;
import com.welbenex.persistence.dto.EBPNodeDTO;
import com.welbenex.persistence.dto.ResourceLockDTO;
import com.welbenex.persistence.dto.StepAssignDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class JobPersistenceDBGeneric extends JobPersistenceDB {
    
    //LOCK SQL APIS START

    @Override
    public ResourceLockDTO getResourceByDDSN(String ddsn) {
        // Looks up at most one lock row per dataset name. If several rows match, only the first
        // returned is used. Returns null both when there is no lock and when the query fails.
        String selectQuery = "SELECT * FROM " + getEBPDataLockingTable() + " WHERE resourcedsn = ?";
        try (Connection conn = getConnection();
        		PreparedStatement pstmt = conn.prepareStatement(selectQuery)) 
			{
                pstmt.setString(1, ddsn);
                // The ResultSet is not in the try-with-resources, so it is closed when the
                // statement closes.
                ResultSet rs = pstmt.executeQuery();

                if (rs.next()) {
                    ResourceLockDTO resource = new ResourceLockDTO(
                    	rs.getString("resourcedsn"),
                    	rs.getInt("resourcejobid"),
                    	rs.getString("nodeid"),
                    	rs.getString("resourceintent"),
                    	rs.getInt("resourceusecount"),
                    	rs.getString("resourceterm")
                    );
                    return resource;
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
      // Every node method calls checkAndUpdateDatabase first, so the node table is prepared before
      // any SQL runs against it.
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
          // Only a fixed message is logged and the exception itself is dropped. A duplicate node
          // id fails quietly in the same way as any other insert error.
          EBP.log(true, "HCI001E", new Object[]{"Issue with creating EBP node. It could not be inserted "});
      }
    }
    
    @Override
    public List<EBPNodeDTO> getNodes() {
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
          
          // Also returns false when the query fails, so a database error looks the same as a
          // missing node.
          return false;
    }

    @Override
    public EBPNodeDTO getNodeByNodeId(final String nodeId) {
    	checkAndUpdateDatabase();
        final String query = "SELECT * FROM " + getEBPNodeTable() + " WHERE node_id = ?";
        EBPNodeDTO ebpNode = null;
        try(Connection conn = getConnection();
        		PreparedStatement preparedStatement = conn.prepareStatement(query)){
        	preparedStatement.setString(1, nodeId);

            ResultSet rs = preparedStatement.executeQuery();
            
            // Uses only the first matching row; the break ends the loop. Returns null when no row
            // matches or the query fails.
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
    	checkAndUpdateDatabase();
    	final String query = "DELETE FROM " + getEBPNodeTable() + " WHERE node_id = ?";
    	
    	try(Connection conn = getConnection();
        		PreparedStatement preparedStatement = conn.prepareStatement(query)){

        	preparedStatement.setString(1, nodeId);
        	// There is no commit here. On a connection with auto-commit off, the delete is not
        	// committed by this method.
        	preparedStatement.executeUpdate();
        	
        } catch (Exception e) {
                EBP.logError("Could not delete node with this ID. An error occurred", e);
        }        
    }
    
    @Override
    public void updateEbpNode(final String nodeId, final String ebpVersion, final String status, final Date lastHeartbeat) {
        checkAndUpdateDatabase();
        final String updateQuery = "UPDATE " + getEBPNodeTable() + " SET status = ?, ebp_version = ?, last_heartbeat = ?, last_updated = ? WHERE node_id = ?"; 
        
        // In read-only mode the update is skipped without any log entry, after the schema check
        // has already run.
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
        if (historyEntries == null || historyEntries.isEmpty()) {
            return;
        }
        // RETURNING id is why executeQuery is used below instead of executeUpdate. This syntax
        // requires a database that supports RETURNING on INSERT.
        final String insertSQL = "INSERT INTO " + getJobDDHistoryTable() + " (refjobinputid, stepname, ddname, dddsn,filepath, catalogtype, disposition, filetype)  VALUES (?, ?, ?, ?, ?,?,?, ?) RETURNING id";
        try (Connection conn = this.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(insertSQL)) {
            for (JobDDHistoryDTO entry : historyEntries) {
                pstmt.setInt(1, entry.jobId);
                pstmt.setString(2, entry.stepName);
                pstmt.setString(3, entry.ddName);
                pstmt.setString(4, entry.ddDSN);
                pstmt.setString(5, entry.filePath);
                // catalogType, disposition and fileType must be non-null. A null one throws, is
                // caught by the outer handler, and stops the loop, so the remaining entries are
                // neither stored nor given ids.
                pstmt.setString(6, entry.catalogType.toString());
                pstmt.setString(7, entry.disposition.toString());
                pstmt.setString(8, entry.fileType.toString());

                try (ResultSet rs = pstmt.executeQuery()){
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
        checkAndUpdateDatabase();
        List<JobDDHistoryDTO> results = new ArrayList<>();
        final String query = "SELECT id, refjobinputid, stepname, ddname,dddsn, filepath, catalogtype, disposition, filetype FROM " + getJobDDHistoryTable() + " WHERE refjobinputid = ?";

        try(Connection conn = getConnection();
        		PreparedStatement pstmt  = conn.prepareStatement(query))
        {
            pstmt.setInt(1, jobId); 

            try (ResultSet rs = pstmt.executeQuery()) {
              
                while (rs.next()) {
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
    	checkAndUpdateDatabase();
        // Only the node table is renamed. Rows in other tables that refer to the old id keep it.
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
    	// Gets the key as a ROWID and the table name from the key metadata, then looks up the
    	// numeric id. Returns 0 when no key is returned.
    	ResultSet rs = preparedStatement.getGeneratedKeys();
    	if (rs.next()) {
			String rowId = rs.getString(1);
			String tableName = rs.getMetaData().getTableName(1);
			return getIdFromOracle(tableName, rowId);
    	}
		return 0;
    }
    
    private long getIdFromOracle( final String tableName, final String rowId) throws SQLException {
    	try (Connection conn = getConnection()){
			try(PreparedStatement long_stmt = conn
					.prepareStatement("select * from "+tableName+" where rowid=?")){
				long_stmt.setString(1, rowId);
				try(ResultSet rsl = long_stmt.executeQuery()){
					if(rsl.next()) {
		   				long generatedId = rsl.getLong(1);
		   				return generatedId;
					}
				}
			}
    	}
		return 0;
    }
    
    protected boolean isOracle()
    {
    	return false;
    }
   
    /**
     * Built from getEBPPlexActionTable() while the instance is being created, so the table name
     * has to be available before subclass fields are set.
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
				// A null jobId is stored as SQL NULL. On reading back, getLong turns that NULL
				// into 0.
				pstmt.setNull(1,Types.INTEGER);
			}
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
    
    private final String SELECT_EBP_PLEX_ACTION_QUERY = "select * from "+getEBPPlexActionTable()+" order by id asc";
    @Override
    public synchronized List<EBPPlexActionDTO> getEbpPlexActions() {
    	 checkAndUpdateDatabase();
    	 List<EBPPlexActionDTO> actions = new ArrayList<EBPPlexActionDTO>();
    	 try (Connection conn = getConnection();
    	    PreparedStatement stmt = conn.prepareStatement(SELECT_EBP_PLEX_ACTION_QUERY)
    			){
    		ResultSet rs = stmt.executeQuery();
    		// Columns are read by position, so the table's column order must be id, jobId, action,
    		// ebpNodeId, newNodeId. An action string that is not an Action constant throws and
    		// ends the read, and actions collected so far are returned.
    		while (rs.next()) {
                long generatedID = rs.getLong(1);
                long jobId = rs.getLong(2);
                String action = rs.getString(3);
                String nodeId = rs.getString(4);
                String newNodeId = rs.getString(5);;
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
			EBP.log(false,"HCI001E", new Object[]{"Could not restore the job action values "+e.getMessage()});
		}
    	 
    	return actions;
    }
    
    private final String DELETE_EBP_PLEX_ACTION_QUERY =  "delete from "+getEBPPlexActionTable()+" WHERE id = ?";
    @Override
    public synchronized void deleteEBPPlexAction(long id) {
    	checkAndUpdateDatabase();
    	try (Connection conn = getConnection();
    			PreparedStatement pstmt = conn.prepareStatement(DELETE_EBP_PLEX_ACTION_QUERY)
    		){
			pstmt.setLong(1, id);
			int affectedRows = pstmt.executeUpdate();
			// No matching row (for example, one already deleted) is logged, but this does not stop
			// the commit.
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
    
    @Override
    public synchronized long insertJobUniqueId(final List<Integer> ignoredUniqueIds ) {
    	try(Connection conn = getConnection();
           PreparedStatement pstmt = 
        		   conn.prepareStatement(INSERT_JOB_UNIQUE_ID_SQL,Statement.RETURN_GENERATED_KEYS);
        ) {
    		
    		conn.setAutoCommit(false);
    		
    		// Skip ids that are to be left out; commit in batches of 100
    		for( int i=10000; i<=99999; ++i )
    		    {
    		    // ignoredUniqueIds must not be null. List.contains is a linear scan, so a long
    		    // ignore list costs once per candidate id across the whole 90,000-id range.
    		    if( ignoredUniqueIds.contains( i ) )
    		        {
    		        continue;
    		        }
    		    pstmt.setInt(1, i);
    		    pstmt.setNull(2, Types.NULL);
    		    setBoolean(pstmt, 3,  true);
    		    pstmt.setTimestamp(4, getTimeStamp(Calendar.getInstance().getTime()));
    		    pstmt.setString(5, "AVAILABLE");
    		    pstmt.setNull(6, Types.NULL);
                pstmt.addBatch();
                // The flush is keyed to the id value, not to how many rows were added. A skipped
                // id still moves i on, so a batch can hold fewer than 100 rows. For example, with
                // 10050 ignored, the batch flushed at 10100 holds 99 rows.
                if((i % 100) == 0) {
                    pstmt.executeBatch();
                	conn.commit();
                }             
    		    }
    		    // Flushes the rows added after the last multiple of 100. The range ends at 99999,
    		    // so the rows from 99901 to 99999 are only written here.
    		    pstmt.executeBatch();
    		    conn.commit();
        }catch(SQLException ex) {
        	EBP.logError("Could not insert job unique id entry", ex);
        }
    	// Always returns 0, whether the insert succeeded or failed. Callers cannot learn the
    	// outcome from the return value.
    	return 0;
    }
    
    protected final String UPDATE_JOB_UNIQUE_ID_SQL =  "UPDATE "+ getJobUniqueIdTable() + " SET usedby= ?, "
    		+ "  isavailable= ?, "
    		+ " updateat= ?, "
    		+ " state= ?, "
    		+ " currentjobid= ? WHERE uniqueid=? ;";
    
    @Override
    public synchronized long updateJobUniqueId( final Integer uniqueId, String usedBy, Boolean isAvailable, String state ,Long currentJobId) {
    	checkAndUpdateDatabase();
    	try (Connection conn = getConnection();
           PreparedStatement pstmt = 
        		   conn.prepareStatement(UPDATE_JOB_UNIQUE_ID_SQL);        		
        ) {
		    if(usedBy == null) {
			  pstmt.setNull(1, Types.NULL);
		    }else {
			  pstmt.setString(1, usedBy); 
		    }
		    
		    // isAvailable is passed to setBoolean as it stands; how a null is written depends on
		    // that helper.
		    setBoolean(pstmt, 2,  isAvailable);
		    pstmt.setTimestamp(3, getTimeStamp(Calendar.getInstance().getTime()));
		    pstmt.setString(4, state);
		    
		    // currentjobid is set only when usedBy is non-null, so a currentJobId passed with a
		    // null usedBy is dropped. When usedBy is non-null, currentJobId must also be non-null,
		    // or unboxing it throws before the update runs.
		    if(usedBy == null) {
				pstmt.setNull(5, Types.NULL);
			} else {
				pstmt.setLong(5, currentJobId);
			}
		    pstmt.setInt(6,uniqueId );
		    int rowsAffected =  pstmt.executeUpdate();
		    if (rowsAffected != 1) {
                EBP.log(true,"HCI001E", new Object[] {"Could not update job unique id entry"});
            }
		    if (!conn.getAutoCommit()) {
                conn.commit();
            }
		    // Returns the number of rows changed, normally 1. A different count is logged above
		    // but still returned and committed. Returns 0 when a SQLException is caught.
		    return rowsAffected;
        }catch(SQLException ex) {
        	EBP.logError("Could not update job unique id entry", ex);
        }
        return 0;
    }
    
    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        // The set of seen keys lives inside the returned predicate. Each predicate keeps the first
        // element per key and must not be reused across streams. putIfAbsent returns null only on
        // the first sighting, which keeps the check correct under parallel streams. Keys must be
        // non-null, because ConcurrentHashMap rejects null keys.
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
    
    private final String DELETE_STEPASSIGN_QUERY_WITH_ID =  "delete from "+ getJobStepAssignTable() +" WHERE id=?";
    private final String DELETE_STEPASSIGN_QUERY =  "delete from "+ getJobStepAssignTable() +" WHERE refjoboutputid = ? and stepdatasetname=?";
	@Override
	public void deleteStepAssigns(List<StepAssignDTO> stepAssignDTOs) {
		// Rows that carry a database id are deleted by id. Rows without one (generatedID == 0) are
		// deleted below by output id plus dataset name. Rows with a negative generatedID fall into
		// neither group and are not deleted.
		List<StepAssignDTO> stepAssignsWithIdValues = stepAssignDTOs.stream().filter(dto -> dto.generatedID > 0).collect(Collectors.toList());
		if(!stepAssignsWithIdValues.isEmpty()) {
			List<Long> ids = stepAssignsWithIdValues.stream().map(a->a.generatedID).distinct().collect(Collectors.toList());
			EBP.log(true, "HCI001E", new Object[] {ids.size()+" of StepAssign records will be deleted according to ID value."});
			try(Connection conn = getConnection();
					PreparedStatement stmt = conn.prepareStatement(DELETE_STEPASSIGN_QUERY_WITH_ID)){
				for(Long generatedID : ids) {
					stmt.setLong(1, generatedID);
					stmt.addBatch();
				}
				stmt.executeBatch();
				// commit is called without checking auto-commit, unlike the other write methods
				// here. Each of the two batches commits on its own connection, so a failure in the
				// second leaves the first committed.
				conn.commit();
			} catch (Exception e) {
				EBP.logError("Could not delete step assigns with generatedId values", e);
			}
		}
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
	
	 private final String COUNT_JOB_UNIQUE_IDS_QUERY = "select count(*) total from "+getJobUniqueIdTable();
	 //JOB UNIQUE ID SQL APIS End
}
