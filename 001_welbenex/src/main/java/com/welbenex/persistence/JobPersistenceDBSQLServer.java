/*
 * Builds the SQL Server flavour of the job persistence layer. The constructor fills three
 * insertion-ordered maps: table names to CREATE TABLE scripts, table names to unique-constraint
 * scripts, and the job id sequence name to its CREATE SEQUENCE script. It also builds the two
 * queries used to hand out job ids. checkAndUpdateDatabase passes those maps to the inherited
 * executeMetadataScripts at most once per instance. The remaining overrides supply SQL Server
 * syntax (OFFSET/FETCH paging, UPPER-based LIKE, the 1=1 term) and pass the finished SQL to
 * inherited executors.
 */
package com.welbenex.persistence;

import com.welbenex.api.dto.GDGDataDTO;
import com.welbenex.ebp.EBP;
import com.welbenex.persistence.dto.JobUniqueIdDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Database service implementation for Microsoft SQL Server.
 */
public class JobPersistenceDBSQLServer extends JobPersistenceDBGeneric {

    /**
     * Instance field initializers run right after super() returns and before this body. So every
     * script string and the tablesAndTheirCreateScripts map already exist here, even though they
     * are declared further down the file.
     */
    protected JobPersistenceDBSQLServer() {
        super();
        // init the required tables.
        tablesAndTheirCreateScripts.put(getJobClassTable(), CREATE_JOB_CLASS_SCRIPT);
        // The LinkedHashMap keeps this insertion order. Job input comes before job output and job
        // properties, which reference it with ON DELETE CASCADE. Job output comes before step
        // assign, queue cards and step condition checks, which reference it in turn.
        tablesAndTheirCreateScripts.put(getJobInitTable(), CREATE_JOB_INIT_SCRIPT);
        tablesAndTheirCreateScripts.put(getJobInputTable(), CREATE_JOB_INPUT_SCRIPT);
        tablesAndTheirCreateScripts.put(getJobOutputTable(), CREATE_JOB_OUTPUT_SCRIPT);
        tablesAndTheirCreateScripts.put(getJobStepAssignTable(), CREATE_STEP_ASSIGN_SCRIPT);
        tablesAndTheirCreateScripts.put(getJobQueueTable(), CREATE_QUECARD_SCRIPT);
        tablesAndTheirCreateScripts.put(getDTRSETPTable(), CREATE_DTRSETP_TABLE);
        tablesAndTheirCreateScripts.put(getJobSCCTable(), CREATE_STEPCC_SCRIPT);
        tablesAndTheirCreateScripts.put(getPropertyChangeLogTable(), CREATE_PROPERTY_CHANGE_LOG_SCRIPT);
        tablesAndTheirCreateScripts.put(getOperatorMessageTable(), CREATE_OPERATOR_MESSAGE_SCRIPT);
        tablesAndTheirCreateScripts.put(getConsoleLogMessagesTable(), CREATE_LOG_MESSAGE_SCRIPT);
        tablesAndTheirCreateScripts.put(getEBPPlexActionTable(), CREATE_EBP_PLEX_ACTION_SCRIPT);
        tablesAndTheirCreateScripts.put(getEBPNodeTable(), CREATE_EBP_NODE_SCRIPT);
        tablesAndTheirCreateScripts.put(getEBPPlexConfigActionTable(), CREATE_EBP_PLEX_CONFIG_ACTION_SCRIPT);
        tablesAndTheirCreateScripts.put(getJobPropertiesTable(), CREATE_JOB_PROPERTIES_SCRIPT);
        tablesAndTheirCreateScripts.put(getGDGPropsTable(), CREATE_GDG_PROPS_SCRIPT);
        tablesAndTheirCreateScripts.put(getTapeDatasetsTable(), CREATE_TAPE_DATASETS_MSSQL);
        tablesAndTheirCreateScripts.put(getEBPDataLockingTable(), CREATE_EBP_DATA_LOCKING_SCRIPT);
        tablesAndTheirCreateScripts.put(getJobDDHistoryTable(), CREATE_JOB_DD_HISTORY_SCRIPT);
        tablesAndTheirCreateScripts.put(getJobUniqueIdTable(), CREATE_JOB_UNIQUE_ID_SCRIPT);
        // Constraints are kept apart from the table scripts. Each one adds a UNIQUE constraint to
        // a table created above: jobqid on job input and on job output, and uniqueid on the
        // unique-id table.
        tablesAndTheirConstraintScripts = new LinkedHashMap<>();
        tablesAndTheirConstraintScripts.put(getJobInputTable(), CREATE_JOBINPUT_CONSTRAINT);
        tablesAndTheirConstraintScripts.put(getJobOutputTable(), CREATE_JOBOUTPUT_CONSTRAINT);
        tablesAndTheirConstraintScripts.put(getJobUniqueIdTable(), CREATE_JOBUNIQUE_CONSTRAINT);
        // Only one sequence is registered: the job id sequence, whose script declares an INT range
        // starting at 100000.
        sequencesAndTheirCreateScripts = new LinkedHashMap<>();
        sequencesAndTheirCreateScripts.put(getJobIDSequence(), CREATE_JOB_ID_SEQUENCE_SCRIPT);
        // Picks the single oldest row still marked available, ordered by updateat and then by id.
        // For example, two available rows with the same updateat and ids 7 and 9 yield row 7.
        this.SELECT_JOB_UNIQUE_ID_QUERY = "select top 1 *  from " + getJobUniqueIdTable() + " where isavailable = 1 " +
                " order by updateat asc, id asc  ";
        // Each execution of NEXT VALUE FOR advances the sequence, so every call returns a new
        // value, even when the caller discards it.
        this.SELECT_JOB_UNIQUE_ID_FROM_SEQUENCE_QUERY = "SELECT NEXT VALUE FOR " + getJobIDSequence() + ";";
    }

//language=SQL
    private final String CREATE_JOB_CLASS_SCRIPT =
            "CREATE TABLE " + getJobClassTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   jobclass NVARCHAR(255) NOT NULL,"
                    + "   jobtype NVARCHAR(255) NOT NULL,"
                    + "   jobmaxcputime INTEGER, "
                    + "   jobmaxmemorysize INTEGER, "
                    + "   jobmaxnetworksize INTEGER, "
                    + "   jobmaxfilesize INTEGER, "
                    + "   jobmaxwalltime INTEGER, "
                    + "   partitionname NVARCHAR(255), "
                    + "   created DATETIME, "
                    + "   nodeid VARCHAR(50)"
                    + ");";

    /**
     * dataset_name is the primary key, so the table holds at most one retention record per dataset
     * name.
     */
    private final String CREATE_TAPE_DATASETS_MSSQL =
        "CREATE TABLE " + getTapeDatasetsTable() + "(" +
        " dataset_name VARCHAR(255) PRIMARY KEY," +
        " retention_type VARCHAR(50) NOT NULL," +
        " retention_days INT," +
        " expiration_date DATE" +
        ");";
    
        //language=SQL
    private final String CREATE_EBP_NODE_SCRIPT =
            "CREATE TABLE " + getEBPNodeTable() + " ("
                    + "node_id VARCHAR(255) PRIMARY KEY, "
                    + "ebp_version VARCHAR(255), "
                    + "last_heartbeat DATETIME, "
                    + "status VARCHAR(50), "
                    + "last_updated DATETIME DEFAULT GETDATE()"
                    + ");";

        //language=SQL
    private final String CREATE_LOG_MESSAGE_SCRIPT =
            "CREATE TABLE " + getConsoleLogMessagesTable() + "(" +
                    "id BIGINT IDENTITY(1,1) PRIMARY KEY," +
                    "nodeid VARCHAR(50)," +
                    "text_column VARCHAR(1000)," +
                    "created_at DATETIME DEFAULT GETDATE()" +
                    ")";

    /**
     * filename is limited to 44 characters. A row inserted with only a filename gets gdg_limit
     * 255, empty_flag 0, scratch_flag 1 and created_date set to the insert time.
     */
    private final String CREATE_GDG_PROPS_SCRIPT =
        "CREATE TABLE " + getGDGPropsTable() + "(" +
                "   filename VARCHAR(44) PRIMARY KEY," +
                "   gdg_limit INTEGER NOT NULL DEFAULT 255," +
                "   empty_flag BIT NOT NULL DEFAULT 0," +
                "   scratch_flag BIT NOT NULL DEFAULT 1," +
                "   created_date DATETIME NOT NULL DEFAULT GETDATE()," +
                "   last_modified DATETIME DEFAULT GETDATE()," +
                "   expiration_date DATETIME" +
                ");";

    //language=SQL
    private final String CREATE_JOB_INIT_SCRIPT =
            "CREATE TABLE " + getJobInitTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   initiatorid INTEGER NOT NULL,"
                    + "   initiatorclass NVARCHAR(255) NOT NULL,"
                    + "   initstartat DATETIME, "
                    + "   initstopat DATETIME, "
                    + "   state NVARCHAR(255), "
                    + "   currentjobid INTEGER, "
                    + "   nodeid VARCHAR(50)"
                    +");";

    //language=SQL
    private final String CREATE_JOB_INPUT_SCRIPT =
            "CREATE TABLE " + getJobInputTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   jobqid INTEGER,"
                    + "   jobqname NVARCHAR(255),"
                    + "   jobqclass NVARCHAR(255), "
                    + "   jobqtype NVARCHAR(255), "
                    + "   jobqmsgclass NVARCHAR(255), "
                    + "   jobqtime INTEGER, "
                    + "   jobqdataset NVARCHAR(255), "
                    + "   status NVARCHAR(255), "
                    + "   jobfileName NVARCHAR(255), "
                    + "   isspoolfilejob bit, "
                    + "   jobdisposition NVARCHAR(255), "
                    + "   jobdebugport INTEGER, "
                    + "   jobowneruser NVARCHAR(255), "
                    + "   jobownergroups NVARCHAR(255), "
                    + "   jobqsubmittimestamp DATETIME, "
                    + "   jobqinitiatedtimestamp DATETIME, "
                    + "   jobqcompletedtimestamp DATETIME, "
                    + "   jobqlastmessage NVARCHAR(255), "
                    + "   resources NVARCHAR(255), "
                    + "   jobpriority INTEGER, "
                    + "   nodeid NVARCHAR(255) "
                    + ");";

    //language=SQL
    private final String CREATE_JOB_PROPERTIES_SCRIPT =
            "CREATE TABLE "
            + getJobPropertiesTable()
            + "("
            + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
            + "   refjobinputid BIGINT REFERENCES " + getJobInputTable() + " ON DELETE CASCADE,"
            + "   propname NVARCHAR(255),"
            + "   propvalue NVARCHAR(255)"
            + ")";

    //language=SQL
    private final String CREATE_JOB_OUTPUT_SCRIPT =
            "CREATE TABLE " + getJobOutputTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   jobqid INTEGER,"
                    + "   refjobinputid BIGINT REFERENCES " + getJobInputTable() + " ON DELETE CASCADE," // parent.
                    + "   outqname NVARCHAR(255),"
                    + "   outqreturncode INTEGER,"
                    + "   outqmessageclass NVARCHAR(255),"
                    + "   outqlastmessage NVARCHAR(255),"
                    + "   status NVARCHAR(255),"
                    + "   isspoolfile bit,"
                    + "   outqlastcompletedstep NVARCHAR(255),"
                    + "   outqcreatetimestamp DATETIME"
                    + ");";

    //language=SQL
    private final String CREATE_STEP_ASSIGN_SCRIPT =
            "CREATE TABLE " + getJobStepAssignTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   refjoboutputid BIGINT REFERENCES " + getJobOutputTable() + " ON DELETE CASCADE," // parent.
                    + "   failure bit,"
                    + "   stepinput bit,"
                    + "   stepappend bit,"
                    + "   stepclean bit,"
                    + "   stepname NVARCHAR(255),"
                    + "   stepdname NVARCHAR(255),"
                    + "   stepmsgclass NVARCHAR(255),"
                    + "   stepwriter NVARCHAR(255),"
                    + "   steprc INTEGER,"
                    + "   stepdatasetname NVARCHAR(255),"
                    + "   stepform NVARCHAR(255),"
                    + "   stepcommentname NVARCHAR(255),"
                    + "   stepstartdate DATETIME,"
                    + "   stependdate DATETIME"
                    +");";

    //language=SQL
    private final String CREATE_STEPCC_SCRIPT =
            "CREATE TABLE " + getJobSCCTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   refjoboutputid BIGINT REFERENCES " + getJobOutputTable() + " ON DELETE CASCADE," // parent.
                    + "   stepname NVARCHAR(255),"
                    + "   stepconditioncheck NVARCHAR(255)"
                    + ");";

    //language=SQL
    private final String CREATE_EBP_PLEX_ACTION_SCRIPT =
            "CREATE TABLE " + getEBPPlexActionTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   jobId BIGINT,"
                    + "   action NVARCHAR(255),"
                    + "   ebpNodeId NVARCHAR(255),"
                    + "   newNodeId NVARCHAR(255)"
                    + ");";

    //language=SQL
    private final String CREATE_EBP_PLEX_CONFIG_ACTION_SCRIPT =
            "CREATE TABLE " + getEBPPlexConfigActionTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   action NVARCHAR(255),"
                    + "   actionid NVARCHAR(255),"
                    + "   nodeid NVARCHAR(255),"
                    + "   keyconfig NVARCHAR(255),"
                    + "   valueconfig NVARCHAR(255)"
                    + ");";

    //language=SQL
    private final String CREATE_EBP_DATA_LOCKING_SCRIPT =
            "CREATE TABLE " + getEBPDataLockingTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   resourcedsn NVARCHAR(255),"
                    + "   resourcejobid INTEGER,"
                    + "   nodeid VARCHAR(50),"
                    + "   resourceintent NVARCHAR(255),"
                    + "   resourceusecount INTEGER,"
                    + "   resourceterm NVARCHAR(255)"
                    + ");";

    //language=SQL
    private final String CREATE_JOB_DD_HISTORY_SCRIPT =
            "CREATE TABLE " + getJobDDHistoryTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   refjobinputid INTEGER,"
                    + "   stepname NVARCHAR(255),"
                    + "   ddname NVARCHAR(255),"
                    + "   dddsn NVARCHAR(255),"
                    + "   filepath NVARCHAR(1000),"
                    + "   catalogtype NVARCHAR(50),"
                    + "   disposition NVARCHAR(50),"
                    + "   filetype NVARCHAR(50)"
                    + ");";

    //language=SQL
    private final String CREATE_JOB_UNIQUE_ID_SCRIPT =
            "CREATE TABLE " + getJobUniqueIdTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   uniqueid INTEGER NOT NULL,"
                    + "   usedby NVARCHAR(255),"
                    + "   isavailable bit,"
                    + "   updateat DATETIME,"
                    + "   state NVARCHAR(255),"
                    + "   currentjobid BIGINT"
                    + ");";

    //language=SQL
    private final String CREATE_QUECARD_SCRIPT =
            "CREATE TABLE " + getJobQueueTable() + "("
                    + "   id BIGINT IDENTITY(1,1) PRIMARY KEY,"
                    + "   refjoboutputid BIGINT REFERENCES " + getJobOutputTable() + " ON DELETE CASCADE," // parent.
                    + "   jobqid INTEGER,"
                    + "   type NVARCHAR(255),"
                    + "   msgclass NVARCHAR(255),"
                    + "   disposition NVARCHAR(255),"
                    + "   destination NVARCHAR(255),"
                    + "   jnm NVARCHAR(255),"
                    + "   fno NVARCHAR(255),"
                    + "   lst NVARCHAR(255),"
                    + "   priority INTEGER,"
                    + "   stepname NVARCHAR(255),"
                    + "   isDefaultCard bit,"
                    + "   isInheritedCard bit"
                    +");";

    //language=SQL
    private final String CREATE_DTRSETP_TABLE =
            "CREATE TABLE "  + getDTRSETPTable() + "(" +
                    "keyval NVARCHAR(255) PRIMARY KEY," +
                    "value NVARCHAR(255)" +
                    ");";

    /**
     * Each row records one property change: who made it (user name and groups), the old and new
     * value, and when it was made.
     */
    private final String CREATE_PROPERTY_CHANGE_LOG_SCRIPT =
            "CREATE TABLE " + getPropertyChangeLogTable() + "(" +
                    "   id BIGINT IDENTITY(1,1) PRIMARY KEY," +
                    "   username NVARCHAR(255)," +
                    "   usergroups NVARCHAR(255)," +
                    "   propertyname NVARCHAR(255)," +
                    "   oldvalue NVARCHAR(255)," +
                    "   newvalue NVARCHAR(255)," +
                    "   updatetimestamp DATETIME" +
                    ");";

    /**
     * The message and response columns allow 4000 characters, and shouldReply marks rows that
     * expect an operator answer.
     */
    private final String CREATE_OPERATOR_MESSAGE_SCRIPT =
            "CREATE TABLE " + getOperatorMessageTable() + "(" +
                    "   id BIGINT IDENTITY(1,1) PRIMARY KEY," +
                    "   jobId INTEGER," +
                    "   messageContent NVARCHAR(4000)," +
                    "   operatorResponse NVARCHAR(4000)," +
                    "   messageTimestamp DATETIME," +
                    "   responseTimestamp DATETIME," +
                    "   descriptorCode NVARCHAR(255)," +
                    "   routingCode NVARCHAR(255)," +
                    "   shouldReply bit" +
                    ");";

    /**
     * With CYCLE, the value after 2147483647 wraps back to MINVALUE 100000, so ids repeat after a
     * full cycle. CACHE 1 keeps at most one pre-allocated value in memory.
     */
    private final String CREATE_JOB_ID_SEQUENCE_SCRIPT =
                            "CREATE SEQUENCE " + getJobIDSequence() +
                                    "   AS INT                   START WITH 100000        INCREMENT BY 1           MINVALUE 100000          MAXVALUE 2147483647      CYCLE                    CACHE 1;";

    //language=SQL
    private final String CREATE_JOBINPUT_CONSTRAINT = "ALTER TABLE " + getJobInputTable() + " ADD CONSTRAINT " +
            "ji_unique_id_constraint UNIQUE (jobqid);";
    //language=SQL
    private final String CREATE_JOBOUTPUT_CONSTRAINT = "ALTER TABLE " + getJobOutputTable() + " ADD CONSTRAINT " +
            "jo_unique_id_constraint UNIQUE (jobqid);";
    //language=SQL
    private final String CREATE_JOBUNIQUE_CONSTRAINT = "ALTER TABLE " + getJobUniqueIdTable() + " ADD CONSTRAINT " +
            "unique_constraint UNIQUE (uniqueid);";

    /**
     * Created at declaration because the constructor puts into it without creating it. The two
     * maps below are created inside the constructor instead.
     */
    Map<String, String> tablesAndTheirCreateScripts = new LinkedHashMap<>();
    Map<String, String> tablesAndTheirConstraintScripts;
    Map<String, String> sequencesAndTheirCreateScripts;

    /**
     * Both queries are blank finals, assigned exactly once in the constructor from the table and
     * sequence names.
     */
    private final String SELECT_JOB_UNIQUE_ID_QUERY;
    private final String SELECT_JOB_UNIQUE_ID_FROM_SEQUENCE_QUERY;

    /**
     * Does the DB exist and reachable?
     * Does the required table exist? If not, create.
     *
     */
    @Override
    public void checkAndUpdateDatabase() {
        // Returns at once after the first call on this instance, so the metadata scripts run at
        // most once per object.
        if (hasCheckedForTables) {
            return;
        }
        // The flag is set before the scripts run. If they fail, the error is logged and later
        // calls still return early without retrying.
        hasCheckedForTables = true;
        try {

            // The maps are passed as tables, then constraints, then sequences, so the constraint
            // scripts can only target tables named in the first map.
            executeMetadataScripts(false, tablesAndTheirCreateScripts, tablesAndTheirConstraintScripts, sequencesAndTheirCreateScripts);
            hasCheckedForTables = true;
        } catch (SQLException e) {
            // Failures are logged and not rethrown, so callers carry on against whatever schema
            // exists.
            EBP.logError("JobPersistenceDBSQLServer query failed", e);
        } catch (ClassNotFoundException e) {
            EBP.logError("JobPersistenceDBSQLServer statement close failed", e);
        }

    }

    /**
     * Synchronized on this instance, so concurrent GDG page queries through the same object run
     * one at a time.
     */
    @Override
    public synchronized List<GDGDataDTO> selectRootGDGdcbData(String gdgName, int pageSize, int pageIndex, String sortBy, String sortDirection) {

        // The inherited builder supplies the SELECT with its filter and ORDER BY. SQL Server
        // accepts OFFSET/FETCH only after an ORDER BY.
        StringBuilder sb = prepareRootGdgDcbQuery(gdgName, sortBy, sortDirection);
        // Adds two placeholders after those of the base query: first the number of rows to skip,
        // then the number of rows to return. Both are bound by executeSelectRootGDGdcbQuery from
        // pageSize and pageIndex.
        sb.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
        String selectQuery = sb.toString();
        return executeSelectRootGDGdcbQuery(gdgName, pageSize, pageIndex, selectQuery);
    }

    @Override
    public synchronized JobUniqueIdDTO acquireJobUniqueId() {
        // Synchronized on this instance, so two threads using the same object do not run the
        // oldest-available-row query at the same time.
        return executeSelectAcquireJobUniqueIdQuery(SELECT_JOB_UNIQUE_ID_QUERY);
    }

    @Override
    public Integer acquireJobUniqueIdFromSequence() {
        // Not synchronized: the database sequence itself gives each call its own value, until the
        // cycle wraps at 2147483647.
        return executeSelectAcquireJobUniqueIdFromSequence(SELECT_JOB_UNIQUE_ID_FROM_SEQUENCE_QUERY);
    }

    @Override
    public void setNodesToInactive() {

    }

    @Override
    protected boolean doesSequenceExist(Connection connection, String actualSequenceName) throws SQLException {
        // Searches the sys.sequences catalog view by bare name, without a schema, so a sequence
        // with that name in any schema counts.
        String sql = "SELECT COUNT(*) FROM sys.sequences WHERE name = ?";
        try (Connection con = getConnection();
             PreparedStatement stmt = connection.prepareStatement(sql)) {
            // The name is bound as a parameter rather than joined into the SQL text.
            stmt.setString(1, actualSequenceName);
            try (ResultSet rs = stmt.executeQuery()) {
                // COUNT(*) always returns one row, so the result depends on the count. It is true
                // for one or more matches and false for zero.
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    @Override
    public Integer executeSelectAcquireJobUniqueIdFromSequence(String jobUniqueIdFromSequenceQuery)
    {
        // Makes sure tables and the sequence have been created (first call only) before the
        // sequence is read.
        checkAndUpdateDatabase();
        try {
            try (Connection conn = getConnection();
                 Statement stmt = conn.createStatement()) {
                // The caller's query runs as-is through a plain Statement. A SQLException raised
                // here is printed to standard output, and execution falls through to the commit
                // check.
                try (ResultSet rs = stmt.executeQuery(jobUniqueIdFromSequenceQuery)) {
                    // Reads only the first column of the first row. With SELECT NEXT VALUE FOR
                    // that is the freshly drawn INT.
                    if (rs.next()) {
                        // A successful read returns from inside the try-with-resources blocks. The
                        // connection is still closed, but the commit below is not reached.
                        return rs.getInt(1);
                    }
                } catch (SQLException ex) {
                    System.out.println(ex.getMessage());
                }
                // When auto-commit is off, this ends the open transaction on the path where no
                // value was returned.
                if (!conn.getAutoCommit())
                    conn.commit();
            }
        } catch (Exception e) {
            // Any other failure, including failing to open the connection, is logged. The method
            // then returns null.
            EBP.logError("Could not acquire job id from sequence", e);
        }
        // null means no value was obtained: the query produced no row, or an error occurred.
        return null;
    }

    @Override
    public String getPaginationFilter() {
        // Matches the clause appended in selectRootGDGdcbData: the first placeholder is rows to
        // skip, the second is rows to return.
        return " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
    }

    /** SQL Server has no ILIKE: both sides are upper-cased, whatever the column's collation. */
    @Override
    protected String ilike(String column) {
        // For example, ilike("jobqname") yields "UPPER(jobqname) LIKE UPPER(?)". The caller binds
        // the pattern, including any % or _ wildcards.
        return "UPPER(" + column + ") LIKE UPPER(?)";
    }

    /** SQL Server has no boolean literal in a WHERE clause. */
    @Override
    protected String alwaysTrue() {
        // Gives a WHERE term that matches every row, so further conditions can be joined to it
        // with AND.
        return "1=1";
    }
}
