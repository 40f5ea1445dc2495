/*
 * Keeps JCL dataset attributes as rows of a SQL catalog table keyed by the uppercased dataset
 * name, in a disk table or its _TAPE twin chosen by the tape flag. loadDCB qualifies the name from
 * the file path, copies the row's non-empty columns into '<name>-<attr>' properties, hands them to
 * merge, applies defaults and inserts a default row when none exists. saveDCB mirrors the fields
 * back into such properties, groups them per name into FS-separated key=value records and runs an
 * UPDATE or INSERT. Catalog methods connect through getConnection, which prefers a JNDI pool, else
 * one shared DriverManager connection, and records the source in a thread-local flag that gates
 * closing. The import methods insert the same key format read from a properties file.
 */
package com.welbenex.jcl;

import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.persistence.JobPersistenceDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**  Implementation of a JCL DCB ( Dataset Control Block ) that persists in a SQL database */
public class DCBDB extends DCB {

    /**
     * The DriverManager connection shared by every thread and every instance; getConnection
     * creates it once, replaces it when isValid fails, and setConnection assigns it. Callers never
     * close it, because their close is gated on the thread-local pool flag, and that flag is false
     * whenever this connection is the one returned.
     */
    private static Connection conn = null;

    /** Whether the calling thread's last getConnection() handed out a pooled connection. */
    private static final ThreadLocal<Boolean> connectionPoolEnabled = ThreadLocal.withInitial(() -> false);

    /**
     * Clears every attribute field to null and the flags to false, so a DCBDB built with no
     * arguments starts with no dataset, no properties and no lock. Only the no-argument
     * constructor calls it; the other constructors leave field setup to the DCB constructors.
     */
    private void init() {
        datasetName = null; // Dataset name
        datasetNamePath = null; // Default dataset path
        organization = null; // DSORG
        orientation = null; // ORIENT
        recordFormat = null; // RECFM
        protocols = null; // Protocols (RR, WW, RU, WU, ...)
        recordMinimum = null; // RECMIN
        recordAverage = null; // RECAVG
        lrecl = null; // LRECL
        blksize = null; // BLKSIZE
        bufno = null; // BUFNO
        bufsize = null; // BUFSIZE
        limit = null; // LIMIT
        keyOffset = null; // KEYOFF
        keyLength = null; // KEYLEN
        altKeyOffsets = null;
        altKeyLengths = null;
        altKeyDuplicates = null;
        altKeyGroups = null;
        dcbPath = null; // Path to DCB file
        properties = null; // Attribute properties
        label = null; // LABEL
        expdt = null; // EXPDT
        reuse = null; // REUSE
        relate = null;
        associates = null;
        path = null;
        fileLock = null;
        onDisk = false;
        isDamaged = false;
        changed = false; // Track if the record changed
        charset = null; // Charset for dataset

        notSticky = 0; // Items not to make sticky
    }

    /**
     * datasetNamePath stays null here, so loadDCB returns at once without touching the database
     * until a path is set.
     */
    public DCBDB() {
        init();
    }

    /**
     * init is not run; which fields are carried over is decided by the DCB copy constructor.
     */
    public DCBDB(DCB cpy) {
        super(cpy);
    }

    /**
     * Load or create DCB as needed - for regular dataset
     *
     * @param dsn      Dataset name
     * @param dsnPath  OS file path
     */
    public DCBDB(String dsn, String dsnPath) {
        super(dsn, dsnPath);
    }

    /**
     * Load or create DCB as needed - for regular dataset
     *
     * @param dsn       Dataset name
     * @param dsnPath   OS file path
     * @param forupdate Open for update?
     */
    public DCBDB(String dsn, String dsnPath, boolean forupdate) {
        super(dsn, dsnPath, forupdate);
    }

    /**
     * Load or create DCB as needed
     *
     * @param dsn           Dataset name
     * @param dsnPath       OS file path
     * @param forupdate     Open for update?
     * @param istapecatalog Is a tape catalog?
     */
    public DCBDB(String dsn, String dsnPath, boolean forupdate, boolean istapecatalog) {
        // The tape flag is handed to DCB; every statement in this class picks the _TAPE table from
        // isTapeDCB().
        super(dsn, dsnPath, forupdate, istapecatalog);
    }

    /**
     * The catalog is chosen by this instance's tape flag, not by the name: a tape DCB deletes from
     * the _TAPE table and any other from the disk table. The dsn argument is used as given, so it
     * need not equal datasetName.
     */
    @Override
    public void removeDCB(String dsn) {
        if (isTapeDCB()) {
            DCBDB.removeDcbEntry(dsn, true);
        } else {
            DCBDB.removeDcbEntry(dsn);
        }
    }

    /**
     * Deletes the inline and output catalog rows of one job number in a single statement. Errors
     * are logged and swallowed, and a missing connection only prints a message, so the caller
     * cannot tell a failed delete from one that matched no rows.
     */
    public static void removeDcbEntry(int jobid) {
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            connection = DCBDB.getConnection();
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return;
            }
            // The table extension here comes from the dcb.dcb.db.table property rather than
            // DCBFactory.getDcbTableNameExt(); a null property means no extension, giving the base
            // table DCBDB.
            String tableExt = EBPConfig.getPropertyString("dcb.dcb.db.table");
            if (tableExt == null) {
                tableExt = "";
            }
            // The job's inline and output entries are deleted by name pattern. For job 42 the
            // patterns are 'JOB42\_%\_INLINE%' and 'OUT42.%.TXT'. Backslash is named as the LIKE
            // escape, so \_ matches a literal underscore, not any single character.
            String sql = "DELETE FROM \"DCBDB"+tableExt+"\" WHERE DSNAME LIKE 'JOB"+jobid+"\\_%\\_INLINE%' ESCAPE '\\' OR DSNAME like 'OUT"+jobid+".%.TXT'";
            // The statement has no parameters: jobid is an int, so only its digits are placed into
            // the SQL text.
            ps = connection.prepareStatement(sql);
            ps.executeUpdate();
            // Commit is issued only when auto-commit is off; getConnection forces auto-commit on
            // for the shared connection when a JNDI name is set, while a pooled connection keeps
            // the pool's setting.
            if( ! connection.getAutoCommit() ) connection.commit();
        } catch (SQLException e) {
            EBP.logError("DCBDB store failed", e);
        } finally {
            try {
                // Only a pooled connection is closed: the flag was set by this thread's
                // getConnection call, and a non-pooled result is the shared static connection,
                // which has to stay open for the next caller.
                if(connectionPoolEnabled.get() && connection!=null) connection.close();
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException se) {
                EBP.logError("DCBDB store failed", se);
            }
        }
    }

    /**
     * Remove DCB entry from the table
     * @param dsn            Fully qualified dataset name to remove
     */
    public static void removeDcbEntry(String dsn, boolean istapecatalog) {
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            connection = DCBDB.getConnection();
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return;
            }
            // The disk or tape table is picked by the istapecatalog argument, and the name is
            // uppercased to match rows stored through the uppercased DSNAME binds of the save and
            // import paths.
            String sql = "DELETE FROM \"DCBDB" + DCBFactory.getDcbTableNameExt() + (istapecatalog ? "_TAPE" : "") + "\" WHERE DSNAME = ? and DSORG != ?";
            ps = connection.prepareStatement(sql);
            ps.setString(1, dsn.toUpperCase());
            ps.setString(2, "VS"); // don't remove VSAM
            // Under SQL's three-valued logic a row whose DSORG is NULL fails the != test as well,
            // so such rows are kept along with VS rows. A name with no row is not an error;
            // executeUpdate just returns zero.
            ps.executeUpdate();
            if( ! connection.getAutoCommit() ) connection.commit();
        } catch (SQLException e) {
            EBP.logError("DCBDB retrieve failed", e);
        } finally {
            try {
                if(connectionPoolEnabled.get() && connection!=null) connection.close();
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception se) {
                EBP.logError("DCBDB retrieve failed", se);
            }
        }
    }

    /**
     * Removes the disk-catalog entry only; a tape entry needs the two-argument form with true.
     */
    public static void removeDcbEntry(String dsn) {
        removeDcbEntry( dsn, false ) ;
    }

    /**
     * Walks a file tree depth first, children before their directory, and deletes the disk-catalog
     * row for each file and directory by its simple name. Nothing is removed from the file system.
     * Because the key is the bare file name, a member file MEMBER1 under directory MY.PDS removes
     * a row named MEMBER1, not MY.PDS.MEMBER1.
     */
    public static void rm_rf(File ford) {
        if (ford.isDirectory()) {
            for (File child : ford.listFiles()) {
                rm_rf(child);
            }
        }
        removeDcbEntry(ford.getName());
    }

    @Override
    public synchronized RandomAccessFile loadDCB() {
        // The database store has no DCB file to hand back: the load runs without write-back and
        // null is always returned.
        loadDCB(false);
        return null;
    }

    /**
     * Load the DCB properties from the DCB table
     *
     * @param forupdate Load for update - when the merged attributes changed, write them back to the table.
     */
    @Override
    public synchronized void loadDCB(boolean forupdate) {
        // A damaged DCB or one without a path is left as it is; properties is not reset in that
        // case.
        if (isDamaged || datasetNamePath == null) return;
        // Properties are reset before the device test, so a /dev path or NUL: still ends with an
        // empty property set and no database access.
        properties = new Properties();
        if (datasetNamePath.startsWith("/dev") || datasetNamePath.equalsIgnoreCase("NUL:"))
            return; // no file to load
        File dsnFile = new File(datasetNamePath);
        // Without an explicit name the file's own name is used, e.g. /data/MY.PDS/MEMBER1 gives
        // MEMBER1 before the qualification below.
        if (datasetName == null) {
            datasetName = dsnFile.getName();
        }
        // Qualification applies to plain files only. A generation name such as G0001V00
        // (String.matches anchors both ends, so the whole name must match) gets its parent
        // directory's name prefixed when that parent exists, giving MY.GDG.G0001V00. A dotless
        // name is treated as a member only when its parent directory's name contains a dot, so
        // MEMBER1 under MY.PDS becomes MY.PDS.MEMBER1 and stays MEMBER1 under a dotless directory.
        if ( ! dsnFile.isDirectory() ) {
            if (datasetName.matches("^G[0-9]{4}V00")) {
                File dsnParentDir = dsnFile.getParentFile();
                if (dsnParentDir != null && dsnParentDir.isDirectory()) {
                    String baseName = dsnParentDir.getName();
                    if (baseName != null) {
                        datasetName = baseName + "." + datasetName;
                    }
                }
            } else if (!datasetName.contains(".")) { // handle members of a PDS
                File dsnParentDir = dsnFile.getParentFile();
                if (dsnParentDir != null && dsnParentDir.isDirectory()) {
                    String baseName = dsnParentDir.getName();
                    if (baseName.contains(".")) {
                        datasetName = baseName + "." + datasetName;
                    }
                }
            }
        }
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            connection = DCBDB.getConnection();
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return;
            }
            // Column positions below follow this select list: DSNAME is column 1 and is not read
            // back, columns 2 to 23 map to property suffixes, and UPDATE_USER and UPDATE_TS are
            // fetched but not used.
            String sql = "SELECT DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, RECFM, RECMIN, RECAVG, CHARSET, BLKSIZE, GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, ALTKEYDUPS, ALTKEYGROUPS, LABEL, EXPDT, REUSE, RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS  FROM \"DCBDB"+DCBFactory.getDcbTableNameExt()+(isTapeDCB()?"_TAPE":"")+"\" WHERE DSNAME = ?";
            ps = connection.prepareStatement(sql);
            // The lookup uses the uppercased name, matching how every write path stores DSNAME,
            // while the property keys built below keep datasetName's own case.
            ps.setString(1, datasetName.toUpperCase());
            boolean hasResultSet = ps.execute();
            if (hasResultSet) {
                ResultSet rs = ps.getResultSet();
                // rs.next() makes the current row pointer to the next row(first row) of the table.
                if (rs.next()) {
                    // Each non-empty column becomes a property '<datasetName>-<suffix>', so LRECL
                    // '80' on MY.PDS.MEMBER1 becomes MY.PDS.MEMBER1-lrecl=80. NULL and empty
                    // columns add nothing, leaving those attributes to merge and the defaults.
                    // ORIENTATION maps to -orient, PROTOTYPE to -proto and GDG_LIMIT to -limit,
                    // the same short names the save and import paths use.
                    if (rs.getString(2) != null && rs.getString(2).length() > 0)
                        properties.put(datasetName + "-lrecl", rs.getString(2));
                    if (rs.getString(3) != null && rs.getString(3).length() > 0)
                        properties.put(datasetName + "-dsorg", rs.getString(3));
                    if (rs.getString(4) != null && rs.getString(4).length() > 0)
                        properties.put(datasetName + "-orient", rs.getString(4));
                    if (rs.getString(5) != null && rs.getString(5).length() > 0)
                        properties.put(datasetName + "-proto", rs.getString(5));
                    if (rs.getString(6) != null && rs.getString(6).length() > 0)
                        properties.put(datasetName + "-recfm", rs.getString(6));
                    if (rs.getString(7) != null && rs.getString(7).length() > 0)
                        properties.put(datasetName + "-recmin", rs.getString(7));
                    if (rs.getString(8) != null && rs.getString(8).length() > 0)
                        properties.put(datasetName + "-recavg", rs.getString(8));
                    if (rs.getString(9) != null && rs.getString(9).length() > 0)
                        properties.put(datasetName + "-charset", rs.getString(9));
                    if (rs.getString(10) != null && rs.getString(10).length() > 0)
                        properties.put(datasetName + "-blksize", rs.getString(10));
                    if (rs.getString(11) != null && rs.getString(11).length() > 0)
                        properties.put(datasetName + "-limit", rs.getString(11));
                    if (rs.getString(12) != null && rs.getString(12).length() > 0)
                        properties.put(datasetName + "-keylen", rs.getString(12));
                    if (rs.getString(13) != null && rs.getString(13).length() > 0)
                        properties.put(datasetName + "-keyoff", rs.getString(13));
                    if (rs.getString(14) != null && rs.getString(14).length() > 0)
                        properties.put(datasetName + "-altkeyoffs", rs.getString(14));
                    if (rs.getString(15) != null && rs.getString(15).length() > 0)
                        properties.put(datasetName + "-altkeylens", rs.getString(15));
                    if (rs.getString(16) != null && rs.getString(16).length() > 0)
                        properties.put(datasetName + "-altkeydups", rs.getString(16));
                    if (rs.getString(17) != null && rs.getString(17).length() > 0)
                        properties.put(datasetName + "-altkeygroups", rs.getString(17));
                    if (rs.getString(18) != null && rs.getString(18).length() > 0)
                        properties.put(datasetName + "-label", rs.getString(18));
                    if (rs.getString(19) != null && rs.getString(19).length() > 0)
                        properties.put(datasetName + "-expdt", rs.getString(19));
                    if (rs.getString(20) != null && rs.getString(20).length() > 0)
                        properties.put(datasetName + "-reuse", rs.getString(20));
                    if (rs.getString(21) != null && rs.getString(21).length() > 0)
                        properties.put(datasetName + "-relate", rs.getString(21));
                    if (rs.getString(22) != null && rs.getString(22).length() > 0)
                        properties.put(datasetName + "-associates", rs.getString(22));
                    if (rs.getString(23) != null && rs.getString(23).length() > 0)
                        properties.put(datasetName + "-path", rs.getString(23));
                    // Merge the properties
                    if (datasetName != null)
                        merge(properties);
                    // Defaults are applied after the row's values are merged. The changed flag
                    // tested next, together with forupdate, decides whether the merged state is
                    // written back through the same connection.
                    setDefaultAttributes();
                    // Write if necessary
                    if (changed) {
                        if (forupdate) {
                            // saveDCB(Connection) reuses this open connection and, when it came
                            // from the pool, closes it in its own finally.
                            saveDCB(connection);
                        }
                    }
                    // onDisk records that a catalog row exists for this name; lastError is cleared
                    // only on this found-row path.
                    onDisk = true;
                    lastError = "";
                } else {
                    // A missing row is created from the defaults even when forupdate is false, so
                    // the first load of a new name always inserts one.
                    setDefaultAttributes();   // If no entry then set defaults
                    saveDCB(connection);    // Write the record default attributes
                    onDisk = true;
                }
            } else {
                // With no result set the defaults are applied and nothing is written; onDisk stays
                // false.
                setDefaultAttributes();
                onDisk = false;
            }
        } catch (SQLException e) {
            EBP.logError("DCBDB operation failed", e);
            // A database error is logged, not thrown, and onDisk is set true as on the found-row
            // path; properties keeps whatever columns were copied before the failure.
            onDisk = true;
            return;
        } finally {
            try {
                if(connectionPoolEnabled.get() && connection!=null) connection.close();
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception se) {
                EBP.logError("DCBDB operation failed", se);
            }
        }
    }

    @Override
    public synchronized void saveDCB() {
        if (isDamaged)
            return;    // Don't touch if DCB is damaged
        // Nothing to save when no attributes are set
        if (organization == DCB.Organization.PS &&   // Organization is PS for normal file
                orientation == null &&
                recordFormat == null &&
                protocols == null &&
                recordMinimum == null &&
                recordAverage == null &&
                lrecl == null &&
                blksize == null &&
                limit == null &&
                keyOffset == null &&
                keyLength == null &&
                altKeyOffsets == null &&
                altKeyLengths == null &&
                altKeyDuplicates == null &&
                altKeyGroups == null &&
                expdt == null &&
                label == null) {
            return; // no attributes of value to save
        }
        // The test above checks the organization and the sizing, key, expiry and label fields
        // only, so a PS dataset whose only settings are charset, reuse, relate, path or associates
        // is not saved. From here properties is rebuilt, replacing earlier contents.
        properties = new Properties();
        // datasetNamePath must be non-null here, since new File(null) throws NullPointerException.
        // The name is qualified by the same generation and member rules as in loadDCB, so both
        // methods address the same row; there is no /dev or NUL: test on this path.
        File dsnFile = new File(datasetNamePath);
        if (datasetName == null) {
            datasetName = dsnFile.getName();
        }
        if ( ! dsnFile.isDirectory() ) {
            if (datasetName.matches("G[0-9]{4}V00")) {
                File dsnParentDir = dsnFile.getParentFile();
                if (dsnParentDir != null && dsnParentDir.isDirectory()) {
                    String baseName = dsnParentDir.getName();
                    if (baseName != null) {
                        datasetName = baseName + "." + datasetName;
                    }
                }
            } else if (!datasetName.contains(".")) { // handle members of a PDS
                File dsnParentDir = dsnFile.getParentFile();
                if (dsnParentDir != null && dsnParentDir.isDirectory()) {
                    String baseName = dsnParentDir.getName();
                    if (baseName.contains(".")) {
                        datasetName = baseName + "." + datasetName;
                    }
                }
            }
        }
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            connection = DCBDB.getConnection();
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return;
            }
            // Same select list and column-to-suffix mapping as loadDCB, read into the fresh
            // properties set.
            String sql = "SELECT DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, RECFM, RECMIN, RECAVG, CHARSET, BLKSIZE, GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, ALTKEYDUPS, ALTKEYGROUPS, LABEL, EXPDT, REUSE, RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS  FROM \"DCBDB"+DCBFactory.getDcbTableNameExt()+(isTapeDCB()?"_TAPE":"")+"\" WHERE DSNAME = ?";
            ps = connection.prepareStatement(sql);
            ps.setString(1, datasetName.toUpperCase());
            boolean hasResultSet = ps.execute();
            if (hasResultSet) {
                ResultSet rs = ps.getResultSet();
                // rs.next() makes the current row pointer to the next row(first row) of the table.
                if (rs.next()) {
                    if (rs.getString(2) != null && rs.getString(2).length() > 0)
                        properties.put(datasetName + "-lrecl", rs.getString(2));
                    if (rs.getString(3) != null && rs.getString(3).length() > 0)
                        properties.put(datasetName + "-dsorg", rs.getString(3));
                    if (rs.getString(4) != null && rs.getString(4).length() > 0)
                        properties.put(datasetName + "-orient", rs.getString(4));
                    if (rs.getString(5) != null && rs.getString(5).length() > 0)
                        properties.put(datasetName + "-proto", rs.getString(5));
                    if (rs.getString(6) != null && rs.getString(6).length() > 0)
                        properties.put(datasetName + "-recfm", rs.getString(6));
                    if (rs.getString(7) != null && rs.getString(7).length() > 0)
                        properties.put(datasetName + "-recmin", rs.getString(7));
                    if (rs.getString(8) != null && rs.getString(8).length() > 0)
                        properties.put(datasetName + "-recavg", rs.getString(8));
                    if (rs.getString(9) != null && rs.getString(9).length() > 0)
                        properties.put(datasetName + "-charset", rs.getString(9));
                    if (rs.getString(10) != null && rs.getString(10).length() > 0)
                        properties.put(datasetName + "-blksize", rs.getString(10));
                    if (rs.getString(11) != null && rs.getString(11).length() > 0)
                        properties.put(datasetName + "-limit", rs.getString(11));
                    if (rs.getString(12) != null && rs.getString(12).length() > 0)
                        properties.put(datasetName + "-keylen", rs.getString(12));
                    if (rs.getString(13) != null && rs.getString(13).length() > 0)
                        properties.put(datasetName + "-keyoff", rs.getString(13));
                    if (rs.getString(14) != null && rs.getString(14).length() > 0)
                        properties.put(datasetName + "-altkeyoffs", rs.getString(14));
                    if (rs.getString(15) != null && rs.getString(15).length() > 0)
                        properties.put(datasetName + "-altkeylens", rs.getString(15));
                    if (rs.getString(16) != null && rs.getString(16).length() > 0)
                        properties.put(datasetName + "-altkeydups", rs.getString(16));
                    if (rs.getString(17) != null && rs.getString(17).length() > 0)
                        properties.put(datasetName + "-altkeygroups", rs.getString(17));
                    if (rs.getString(18) != null && rs.getString(18).length() > 0)
                        properties.put(datasetName + "-label", rs.getString(18));
                    if (rs.getString(19) != null && rs.getString(19).length() > 0)
                        properties.put(datasetName + "-expdt", rs.getString(19));
                    if (rs.getString(20) != null && rs.getString(20).length() > 0)
                        properties.put(datasetName + "-reuse", rs.getString(20));
                    if (rs.getString(21) != null && rs.getString(21).length() > 0)
                        properties.put(datasetName + "-relate", rs.getString(21));
                    if (rs.getString(22) != null && rs.getString(22).length() > 0)
                        properties.put(datasetName + "-associates", rs.getString(22));
                    if (rs.getString(23) != null && rs.getString(23).length() > 0)
                        properties.put(datasetName + "-path", rs.getString(23));
                }
            }
        } catch (SQLException e) {
            // A failed read is logged and the write below still runs.
            EBP.logError("DCBDB operation failed", e);
        }finally {
            try {
                if(connectionPoolEnabled.get() && connection!=null) connection.close();
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException se) {
                EBP.logError("DCBDB operation failed", se);
            }
        }
        // The write uses a connection obtained afresh from getConnection, which also resets this
        // thread's pool flag, so the close inside saveDCB(Connection) follows where that new
        // connection came from.
        this.saveDCB(DCBDB.getConnection());
        return;
    }

    /**
     * Save the dataset attributes to the DCB Table in SQL
     *
     * @param connection Database connection
     */
    public synchronized int saveDCB(Connection connection) {
        // Properties are created when no load or save ran first; entries already present under
        // other name prefixes are kept and become records of their own below.
        if (properties == null)
            properties = new Properties();
        // Each field is mirrored into '<datasetName>-<suffix>': a set field overwrites the key and
        // a null field removes it, so for the 22 suffixes handled here the properties end up
        // holding the current field values. With a null datasetName this step is skipped and only
        // what properties already holds is written.
        if (datasetName != null) {
            String sw = datasetName + "-";
            if ( organization != null ) {
                // A GDG organization on a generation name is stored as PS and also changed in the
                // field itself; the surrounding .* lets the G, four digits and V00 appear
                // anywhere. For example MY.GDG.G0002V00 with organization GDG is saved as PS,
                // while MY.GDG keeps GDG.
                if ( organization.equals(DCB.Organization.GDG) && datasetName.matches("^.*G[0-9]{4}V00.*")) {
                    organization = DCB.Organization.PS;
                }
                properties.setProperty(sw+"dsorg", toString(organization)) ;
            } else {
                properties.remove(sw+"dsorg") ;
            }
            if (orientation != null)
                properties.setProperty(sw+"orient", toString(orientation));
            else
                properties.remove(sw+"orient");
            if (recordFormat != null)
                properties.setProperty(sw+"recfm", toString(recordFormat));
            else
                properties.remove(sw+"recfm");
            if (protocols != null)
                properties.setProperty(sw+"proto", toString(protocols));
            else
                properties.remove(sw+"proto");
            if (recordMinimum != null) {
                properties.setProperty(sw+"recmin", toString(recordMinimum));
            } else {
                properties.remove(sw+"recmin");
            }
            if (recordAverage != null)
                properties.setProperty(sw+"recavg", toString(recordAverage));
            else
                properties.remove(sw+"recavg");
            if (lrecl != null)
                properties.setProperty(sw+"lrecl", toString(lrecl));
            else
                properties.remove(sw+"lrecl");
            if (blksize != null)
                properties.setProperty(sw+"blksize", toString(blksize));
            else
                properties.remove(sw+"blksize");
            if (limit != null)
                properties.setProperty(sw+"limit", toString(limit));
            else
                properties.remove(sw+"limit");
            if (keyLength != null)
                properties.setProperty(sw+"keylen", toString(keyLength));
            else
                properties.remove(sw+"keylen");
            if (keyOffset != null)
                properties.setProperty(sw+"keyoff", toString(keyOffset));
            else
                properties.remove(sw+"keyoff");
            // Array attributes are written only when they have at least one element; an empty
            // array removes the key just as null does, and the same holds for associates below.
            if ( altKeyLengths != null && altKeyLengths.length > 0 )
                properties.setProperty(sw+"altkeylens", toString(altKeyLengths));
            else
                properties.remove(sw+"altkeylens");
            if ( altKeyOffsets != null && altKeyOffsets.length > 0 )
                properties.setProperty(sw+"altkeyoffs", toString(altKeyOffsets));
            else
                properties.remove(sw+"altkeyoffs");
            if ( altKeyDuplicates != null && altKeyDuplicates.length > 0 )
                properties.setProperty(sw+"altkeydups", toString(altKeyDuplicates));
            else
                properties.remove(sw+"altkeydups");
            if ( altKeyGroups != null && altKeyGroups.length > 0 )
                properties.setProperty(sw+"altkeygroups", toString(altKeyGroups));
            else
                properties.remove(sw+"altkeygroups");
            if ( label != null )
                properties.setProperty(sw+"label",toString(label));
             else
                properties.remove(sw+"label");
            // expdt, relate, path and charset are stored as given, without the toString conversion
            // used for the typed fields.
            if (expdt != null)
                properties.setProperty(sw+"expdt", expdt);
            else
                properties.remove(sw+"expdt");
            if ( reuse != null )
                properties.setProperty(sw+"reuse",toString(reuse));
            else
                properties.remove(sw+"reuse");
            if (relate != null)
                properties.setProperty(sw+"relate", relate);
            else
                properties.remove(sw+"relate");
            if (path != null)
                properties.setProperty(sw+"path", path);
            else
                properties.remove(sw+"path");
            if ( associates != null && associates.length != 0 )
                properties.setProperty(sw+"associates", toString(associates));
            else
                properties.remove(sw+"associates");
            if ( charset != null )
                properties.setProperty(sw+"charset",charset);
             else
                properties.remove(sw+"charset");
        }
        // rowsImported sums the executeUpdate counts and is the return value; -1 is returned when
        // no connection was supplied.
        int rowsImported = 0 ;
        int idx = -1 ;
        List<String> importList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        PreparedStatement ps = null;
        try {
            // The loop starts a new record whenever a key's prefix differs from the previous
            // key's, so it relies on the TreeMap's sorted order keeping each name's keys together.
            // The raw cast relies on properties holding only String keys and values.
            Map<String, String> sortedMap = new TreeMap<String, String>((Map) properties);
            String keyStack = null;
            String keyPrefix;
            // Group properties per dataset name into FS-separated "key=value" records
            for (String propKey : sortedMap.keySet()) {
                // The prefix is everything before the last '-', so a name may itself contain
                // dashes: MY-DS-lrecl splits into MY-DS and lrecl. Every key needs a '-', because
                // lastIndexOf returns -1 otherwise and substring(0, -1) throws
                // StringIndexOutOfBoundsException, which propagates to the caller.
                idx = propKey.lastIndexOf('-');
                keyPrefix = propKey.substring(0, idx);
                // Worked example: keys MY.DS-lrecl=80 and MY.DS-recfm=FB produce the single record
                // dsname=MY.DS, lrecl=80, recfm=FB, each part followed by the FS character.
                if (keyStack == null) {
                    keyStack = keyPrefix;
                    sb.append("dsname=");
                    sb.append(keyStack);
                    sb.append('\u001C');
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                } else  if (keyStack.equals(keyPrefix)) {
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                 } else {
                    // A new prefix closes the previous record; each record closed here is also
                    // printed to standard output, while the last one is added after the loop
                    // without printing.
                    importList.add(sb.toString());
                    System.out.println(sb.toString());
                    sb = new StringBuilder();
                    keyStack = keyPrefix;
                    sb.append("dsname=");
                    sb.append(keyStack);
                    sb.append('\u001C');
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                }
            }
            // An empty properties set yields an empty list, so no statement is executed and zero
            // is returned.
            if ( sb.length() > 0 ) importList.add(sb.toString());
            // The connection is tested only after the records are built, so a null connection
            // still returns -1 after the grouping work.
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return -1;
            }
            // Whether to UPDATE or INSERT is decided once, for this DCB's own name, by exists,
            // which obtains its own connection through getConnection instead of using the one
            // passed in, and resets this thread's pool flag on the way.
            if (exists(datasetName, null, this.isTapeDCB())) {
                // The UPDATE sets all 25 columns, so an attribute absent from the record is
                // written as NULL rather than kept from the old row.
                String sql = "UPDATE \"DCBDB"+DCBFactory.getDcbTableNameExt()+(isTapeDCB()?"_TAPE":"")+"\" SET DSNAME=?, LRECL=?, DSORG=?, ORIENTATION=?, PROTOTYPE=?, RECFM=?, RECMIN=?, RECAVG=?, CHARSET=?, BLKSIZE=?, GDG_LIMIT=?, KEYLEN=?, KEYOFF=?, ALTKEYOFFS=?, ALTKEYLENS=?, ALTKEYDUPS=?, ALTKEYGROUPS=?, LABEL=?, EXPDT=?, REUSE=?, RELATE=?, ASSOCIATES=?, PATH=?, UPDATE_USER=?, UPDATE_TS=?  WHERE DSNAME = ?";
                ps = connection.prepareStatement(sql);
                for ( String valStr : importList ) {
                    // Each record is split at the FS character and each part at '=', so a value
                    // containing '=' keeps only its text up to the next '=', and a part with an
                    // empty value is left out of the map and binds its column as SQL NULL.
                    String[] parts = valStr.split("\u001C");
                    Map<String,String> colvalMap = new HashMap<>();
                    for ( String s : parts ) {
                        String[] sparts = s.split("=");
                        if ( sparts.length > 1 ) colvalMap.put(sparts[0], sparts[1]);
                    }
                    // Attribute names reach columns by position: limit to GDG_LIMIT, proto to
                    // PROTOTYPE, orient to ORIENTATION; any other attribute name in a record is
                    // ignored. Every record built above starts with a dsname part, and only that
                    // value is uppercased.
                    ps.setString(1, colvalMap.get("dsname").toUpperCase());
                    ps.setString(2, colvalMap.get("lrecl"));
                    ps.setString(3, colvalMap.get("dsorg"));
                    ps.setString(4, colvalMap.get("orient"));
                    ps.setString(5, colvalMap.get("proto"));
                    ps.setString(6, colvalMap.get("recfm"));
                    ps.setString(7, colvalMap.get("recmin"));
                    ps.setString(8, colvalMap.get("recavg"));
                    ps.setString(9, colvalMap.get("charset"));
                    ps.setString(10, colvalMap.get("blksize"));
                    ps.setString(11, colvalMap.get("limit"));
                    ps.setString(12, colvalMap.get("keylen"));
                    ps.setString(13, colvalMap.get("keyoff"));
                    ps.setString(14, colvalMap.get("altkeyoffs"));
                    ps.setString(15, colvalMap.get("altkeylens"));
                    ps.setString(16, colvalMap.get("altkeydups"));
                    ps.setString(17, colvalMap.get("altkeygroups"));
                    ps.setString(18, colvalMap.get("label"));
                    ps.setString(19, colvalMap.get("expdt"));
                    ps.setString(20, colvalMap.get("reuse"));
                    ps.setString(21, colvalMap.get("relate"));
                    ps.setString(22, colvalMap.get("associates"));
                    ps.setString(23, colvalMap.get("path"));
                    // UPDATE_USER is always the fixed text DcbUtils and UPDATE_TS the JVM's local
                    // date and time at the moment of the write.
                    ps.setString(24, "DcbUtils");
                    ps.setTimestamp(25, Timestamp.valueOf(java.time.LocalDateTime.now()));
                    // The WHERE value is this DCB's own name, uppercased, while the SET values,
                    // DSNAME included, come from the record.
                    ps.setString(26, this.datasetName.toUpperCase());
                    rowsImported += ps.executeUpdate();
                }
            } else {
                // One row is inserted per record; in a table made by createTables DSNAME is the
                // primary key, so inserting a name that already exists raises an SQLException that
                // is logged and ends the loop.
                String sql = "INSERT INTO \"DCBDB"+DCBFactory.getDcbTableNameExt()+(isTapeDCB()?"_TAPE":"")+"\" (DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, RECFM, RECMIN, RECAVG, CHARSET, BLKSIZE, GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, ALTKEYDUPS, ALTKEYGROUPS, LABEL, EXPDT, REUSE, RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                ps = connection.prepareStatement(sql);
                for ( String valStr : importList ) {
                    String[] parts = valStr.split("\u001C");
                    Map<String,String> colvalMap = new HashMap<>();
                    for ( String s : parts ) {
                        String[] sparts = s.split("=");
                        if ( sparts.length > 1 ) colvalMap.put(sparts[0], sparts[1]);
                    }
                    ps.setString(1, colvalMap.get("dsname").toUpperCase());
                    ps.setString(2, colvalMap.get("lrecl"));
                    ps.setString(3, colvalMap.get("dsorg"));
                    ps.setString(4, colvalMap.get("orient"));
                    ps.setString(5, colvalMap.get("proto"));
                    ps.setString(6, colvalMap.get("recfm"));
                    ps.setString(7, colvalMap.get("recmin"));
                    ps.setString(8, colvalMap.get("recavg"));
                    ps.setString(9, colvalMap.get("charset"));
                    ps.setString(10, colvalMap.get("blksize"));
                    ps.setString(11, colvalMap.get("limit"));
                    ps.setString(12, colvalMap.get("keylen"));
                    ps.setString(13, colvalMap.get("keyoff"));
                    ps.setString(14, colvalMap.get("altkeyoffs"));
                    ps.setString(15, colvalMap.get("altkeylens"));
                    ps.setString(16, colvalMap.get("altkeydups"));
                    ps.setString(17, colvalMap.get("altkeygroups"));
                    ps.setString(18, colvalMap.get("label"));
                    ps.setString(19, colvalMap.get("expdt"));
                    ps.setString(20, colvalMap.get("reuse"));
                    ps.setString(21, colvalMap.get("relate"));
                    ps.setString(22, colvalMap.get("associates"));
                    ps.setString(23, colvalMap.get("path"));
                    ps.setString(24, "DcbUtils");
                    ps.setTimestamp(25, Timestamp.valueOf(java.time.LocalDateTime.now()));
                    rowsImported += ps.executeUpdate();
                }
            }
            // With auto-commit off, this one commit covers every row written in the loop; with it
            // on, each executeUpdate was already committed on its own.
            if( ! connection.getAutoCommit() ) connection.commit();
        } catch (SQLException e) {
            EBP.logError("DCBDB operation failed", e);
        } finally {
            try {
                // A pooled connection is closed here even when the caller opened it; the shared
                // one is left open.
                if(connectionPoolEnabled.get() && connection!=null) connection.close();
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception se) {
                EBP.logError("DCBDB operation failed", se);
            }
        }
        return rowsImported;
    }

    @Override
    public synchronized void unlockDCB() {
        // Only the reference is dropped; no release call is made on the lock object, and this
        // class takes no database row locks of its own.
        if (fileLock != null) {
            fileLock = null;
        }
    }

    @Override
    public synchronized void deleteDCB() {
        // Deletes through removeDCB, so the table follows this DCB's tape flag, the row is keyed
        // by datasetName as resolved by the last load or save, and a VS row is kept.
        removeDCB(this.datasetName);
    }

    /**
     * Check if specified dsn exists in the dcbdd / catlg
     */
    public static synchronized boolean exists(String dsn, String dsnPath) {
        // Looks in the disk catalog only.
        return exists(dsn, dsnPath, false);
    }

    /**
     * Check if specified dsn exists in the dcbdd / catlg
     */
    public static synchronized boolean exists(String dsn, String dsnPath, boolean istapecatalog) {
        // Returns false when no connection can be made, the same answer as for a missing row.
        boolean exists = false;
        Connection connection = DCBDB.getConnection();
        if (connection == null) {
            System.err.println("Failed to make connection!");
            return exists;
        }
        exists = exists(connection, dsn, dsnPath, istapecatalog);
        try {
            if(connectionPoolEnabled.get() && connection!=null) connection.close();
        } catch (Exception se) {
            EBP.logError("DCBDB SQL close failed", se);
        }
        return exists;
    }

    /**
     * Check if specified dsn exists in the dcbdd / catlg
     */
    public static synchronized boolean exists(Connection connection, String dsn, String dsnPath, boolean istapecatalog) {
        // A bare name is qualified from dsnPath before the query, so exists("MEMBER1",
        // "/data/MY.PDS") looks up MY.PDS.MEMBER1 when that directory exists. A null dsn or a
        // database error gives false. All static exists forms lock the class monitor, which the
        // three-argument form re-enters when it calls this one.
        boolean exists = false;
        PreparedStatement ps = null;
        try {
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return exists;
            }
            if (dsn != null) {
                // A generation name such as G0003V00 takes the name of dsnPath itself when that is
                // a directory, else the name of its existing parent directory.
                if (dsn.matches("^G[0-9]{4}V00") && dsnPath != null) {
                    File dsnFile = new File(dsnPath);
                    if (dsnFile.isDirectory()) {
                        String baseName = dsnFile.getName();
                        if (baseName != null) {
                            dsn = baseName + "." + dsn;
                        }
                    } else {
                        // In the tape catalog a generation name is qualified only when dsnPath is
                        // itself a directory, never by a file's parent.
                        if ( ! istapecatalog ) {
                            File dsnFileParent = dsnFile.getParentFile();
                            if (dsnFileParent != null && dsnFileParent.isDirectory()) {
                                String baseName = dsnFileParent.getName();
                                if (baseName != null) {
                                    dsn = baseName + "." + dsn;
                                }
                            }
                        }
                    }
                } else if (!dsn.contains(".") && dsnPath != null) {
                    File dsnFile = new File(dsnPath);
                    if (dsnFile.isDirectory()) {
                        String baseName = dsnFile.getName();
                        if (baseName.contains(".")) {
                            dsn = baseName + "." + dsn;
                        }
                    } else {
                        File dsnFileParent = dsnFile.getParentFile();
                        if (dsnFileParent != null && dsnFileParent.isDirectory()) {
                            String baseName = dsnFileParent.getName();
                            if (baseName.contains(".")) {
                                dsn = baseName + "." + dsn;
                            }
                        }
                    }
                }
                // Only presence matters; the row's columns are not read, and the tape table is
                // chosen by the argument rather than by any instance.
                String sql = "SELECT DSNAME FROM \"DCBDB"+DCBFactory.getDcbTableNameExt()+(istapecatalog?"_TAPE":"")+"\" WHERE DSNAME = ?";
                ps = connection.prepareStatement(sql);
                ps.setString(1, dsn.toUpperCase());
                boolean hasResultSet = ps.execute();
                if (hasResultSet) {
                    ResultSet rs = ps.getResultSet();
                    if (rs.next()) {
                        exists = true;
                    } else {
                        exists = false;
                    }
                }
                ps.close();
            }
        } catch (SQLException e) {
            EBP.logError("DCBDB operation failed", e);
        } finally {
            try {
                if(connectionPoolEnabled.get() && connection!=null) connection.close();
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception se) {
                EBP.logError("DCBDB operation failed", se);
            }
        }
        return exists;
    }

    /**
     * connectionPoolEnabled is reset on every call, for the calling thread. Callers close the
     * connection only when it came from the JNDI pool. Otherwise it is the single static conn, shared by every call.
     */
    private static Connection getConnection() {
        Connection connection = null;
        // The flag is cleared first, so a failed or non-pooled lookup never leaves a true value
        // from an earlier call on this thread.
        connectionPoolEnabled.set(false);
        
        // First, try to get a connection from the datasource
        String datasource = com.welbenex.pgm.Utils.getProperty("dcb.db.jndi");
        // The pool is used only when dcb.db.jndi is set to a non-blank value; a lookup or
        // getConnection failure is logged and falls through to the shared DriverManager connection
        // below.
        if (datasource != null && !datasource.trim().isEmpty()) {
            try {
                // A new InitialContext is built on each call, and a name such as jdbc/dcb is
                // looked up as java:/comp/env/jdbc/dcb.
                Context ctx = new InitialContext();
                DataSource ds;
                
                // Check if the datasource already has the full prefix
                if (datasource.startsWith("java:/comp/env/")) {
                    // Use the datasource as-is
                    ds = (DataSource) ctx.lookup(datasource);
                } else {
                    // Default datasource name is not fully qualified JNDI name
                    String dsToLookup = "java:/comp/env/" + datasource;
                    ds = (DataSource) ctx.lookup(dsToLookup);
                }

                try {
                    // A pooled connection goes straight to the caller: it does not become the
                    // shared conn, createTables is not run on it and the auto-commit adjustment at
                    // the end is skipped, so it keeps the pool's own setting.
                    connection = ds.getConnection();
                    if (connection != null) {
                        connectionPoolEnabled.set(true);
                        // Successfully got connection from datasource, no need for DriverManager
                        return connection;
                    }
                } catch (SQLException e) {
                    EBP.logError("DCBDB connection failed - datasource: " + datasource, e);
                }
            } catch (NamingException e) {
                EBP.logError("DCBDB datasource lookup failed - datasource: " + datasource, e);
            }
        }
        
        // Fall back to DriverManager when no shared connection exists yet
        if (conn == null) {
            // Whether Utils supplies dcb.db.url decides which source supplies all four settings;
            // URL, user, password and driver are never mixed between Utils and EBPConfig.
            String url = com.welbenex.pgm.Utils.getProperty("dcb.db.url");
            String user, pass, driver;
            
            // If no URL specified, try to get from EBP config properties
            if (url == null) {
                url = EBPConfig.getPropertyString("dcb.dcb.db.url");
                user = EBPConfig.getPropertyString("dcb.dcb.db.user");
                pass = EBPConfig.getPropertyString("dcb.dcb.db.pass");
                driver = EBPConfig.getPropertyString("dcb.dcb.db.driver");
            } else {
                // Use the explicitly specified properties
                user = com.welbenex.pgm.Utils.getProperty("dcb.db.user");
                pass = com.welbenex.pgm.Utils.getProperty("dcb.db.pass");
                driver = com.welbenex.pgm.Utils.getProperty("dcb.db.driver");
            }


            try {
                // Loading the driver class by name lets drivers that register in a static
                // initializer join DriverManager; with a null driver, DriverManager relies on
                // automatic driver discovery.
                if (driver != null)
                    Class.forName(driver);
                // Handle SQLite specially
                if (driver != null && driver.contains("org.sqlite.JDBC")) {
                    // For SQLite, use the URL if provided, otherwise fall back to default
                    if (url != null && !url.trim().isEmpty()) {
                        // Use the explicitly provided URL (already a complete JDBC URL)
                        connection = DriverManager.getConnection(url);
                        registerConnectionShutdownHook(connection);
                    } else {
                        // Use the job persistence SQLite database path
                        connection = DriverManager.getConnection(JobPersistenceDB.getSqlitePath());
                        registerConnectionShutdownHook(connection);
                    }
                } else {
                    // For other databases, use DriverManager
                    connection = DriverManager.getConnection(url, user, pass);
                    registerConnectionShutdownHook(connection);
                }
                // setConnection stores the new connection as the shared conn and creates missing
                // tables on it. When connecting fails, conn stays null, this call returns null and
                // the next call tries again.
                if (connection != null)
                    setConnection(connection);
            } catch (SQLException | ClassNotFoundException e) {
                EBP.logError("DCBDB connection failed - url: " + url + " user: " + user + " driver: " + driver, e);
            }
        } else // Ensure connection still alive
        {
            // A shared connection that passes isValid within the 10-second wait is reused as it
            // is; only one that fails the check is replaced.
            try {
                // Use JDBC 4.0 Connection.isValid() for driver-supplied validation
                if (!conn.isValid(10)) {
                    // 10 second timeout
                    if (datasource != null) {
                        try {
                            Context ctx = new InitialContext();
                            DataSource ds;
                            
                            // Check if the datasource already has the full prefix
                            if (datasource.startsWith("java:/comp/env/")) {
                                // Use the datasource as-is
                                ds = (DataSource) ctx.lookup(datasource);
                            } else {
                                // Default datasource name is not fully qualified JNDI name
                                String dsToLookup = "java:/comp/env/" + datasource;
                                ds = (DataSource) ctx.lookup(dsToLookup);
                            }

                            try {
                                connection = ds.getConnection();
                                if (connection != null) {
                                    // Successfully got connection from datasource
                                    setConnection(connection);
                                }
                            } catch (SQLException e) {
                                EBP.logError("DCBDB connection failed - datasource: " + datasource, e);
                            }
                        } catch (NamingException e) {
                            EBP.logError("DCBDB datasource lookup failed - datasource: " + datasource, e);
                        }
                    } else {
                        // Only use DriverManager if no datasource was specified, with the same
                        // settings as the first connection
                        String url = com.welbenex.pgm.Utils.getProperty("dcb.db.url");
                        // own records which source supplied the URL; that same source then
                        // supplies user, password and driver, matching the first connection's
                        // settings.
                        boolean own = url != null;
                        if (!own) url = EBPConfig.getPropertyString("dcb.dcb.db.url");
                        String user = own ? com.welbenex.pgm.Utils.getProperty("dcb.db.user") : EBPConfig.getPropertyString("dcb.dcb.db.user");
                        String pass = own ? com.welbenex.pgm.Utils.getProperty("dcb.db.pass") : EBPConfig.getPropertyString("dcb.dcb.db.pass");
                        String driver = own ? com.welbenex.pgm.Utils.getProperty("dcb.db.driver") : EBPConfig.getPropertyString("dcb.dcb.db.driver");
                        // For SQLite with a blank URL the job persistence path is used, as on the
                        // first connection.
                        if ((url == null || url.trim().isEmpty()) && driver != null && driver.contains("org.sqlite.JDBC"))
                            url = JobPersistenceDB.getSqlitePath();
                        try {
                            if (driver != null) // Load the driver specified, if any
                                Class.forName(driver);
                            connection = DriverManager.getConnection(url, user, pass);
                            registerConnectionShutdownHook(connection);
                            if (connection != null)
                                setConnection(connection);
                        } catch (SQLException | ClassNotFoundException e) {
                            EBP.logError("DCBDB connection retry failed - url: " + url + " user: " + user + " driver: " + driver, e);
                        }
                    }
                }
            } catch (SQLException e) {
                EBP.logError("DCBDB operation failed", e);
            }
        }
        // When a JNDI name is set, the shared conn is switched to auto-commit before it is
        // returned, so each statement commits at once and the callers' getAutoCommit tests skip
        // the explicit commit. Without a JNDI name the driver's default mode is kept.
        try {
            if (datasource != null) {
                if (conn != null && (!conn.getAutoCommit())) {
                    conn.setAutoCommit(true);
                }
            }
        } catch (Exception e) {
            EBP.logError("DCBDB operation failed", e);
        }
        // Returns the shared conn, which is null when every attempt failed; the pooled case
        // returned earlier.
        return conn;
    }

    /**
     * Every connection that becomes the shared one is checked for missing tables, so a replacement
     * connection to a fresh database gets them as well.
     */
    private static void setConnection(Connection connection) {
        conn = connection;
        createTables(connection);
    }

    /** DSNAME is the key, so each dataset has one row. The attributes are kept as text. */
    private static String createDcbTableScript(String table) {
        // UPDATE_TS, a DATETIME, is the only column not holding text, and the sizes cap the stored
        // strings, e.g. DSNAME at 255 and PATH at 1024 characters. The quoted table name keeps its
        // case, so it must be referred to with the same quoted spelling, as every statement in
        // this class does.
        return "CREATE TABLE \"" + table + "\" ("
                + "DSNAME VARCHAR(255) PRIMARY KEY, "
                + "LRECL VARCHAR(20), DSORG VARCHAR(10), ORIENTATION VARCHAR(20), PROTOTYPE VARCHAR(100), "
                + "RECFM VARCHAR(10), RECMIN VARCHAR(20), RECAVG VARCHAR(20), CHARSET VARCHAR(50), "
                + "BLKSIZE VARCHAR(20), GDG_LIMIT VARCHAR(20), KEYLEN VARCHAR(20), KEYOFF VARCHAR(20), "
                + "ALTKEYOFFS VARCHAR(255), ALTKEYLENS VARCHAR(255), ALTKEYDUPS VARCHAR(255), ALTKEYGROUPS VARCHAR(255), "
                + "LABEL VARCHAR(50), EXPDT VARCHAR(20), REUSE VARCHAR(10), RELATE VARCHAR(255), "
                + "ASSOCIATES VARCHAR(1000), PATH VARCHAR(1024), UPDATE_USER VARCHAR(255), UPDATE_TS DATETIME"
                + ")";
    }

    /** Creates the disk and tape catalog tables that do not exist yet. */
    private static void createTables(Connection connection) {
        // Each name is looked up through the connection's metadata and created only when no table
        // is found; an error on one name is logged and the other is still tried.
        String table = "DCBDB" + DCBFactory.getDcbTableNameExt();
        for (String name : new String[] {table, table + "_TAPE"}) {
            // With null catalog and schema arguments the search is not narrowed, so a table of
            // that name in any schema counts as present.
            try (ResultSet rs = connection.getMetaData().getTables(null, null, name, null)) {
                if (!rs.next()) {
                    try (Statement st = connection.createStatement()) {
                        st.execute(createDcbTableScript(name));
                    }
                }
            } catch (SQLException e) {
                EBP.logError("DCBDB table create failed", e);
            }
        }
    }

    /**
     * Registers a shutdown hook to ensure JDBC connections are closed
     * when the JVM shuts down
     * 
     * @param connection The connection to register for cleanup
     */
    private static void registerConnectionShutdownHook(Connection connection) {
        // The hook keeps a reference to the connection until the JVM exits, including shared
        // connections later replaced after a failed validity check.
        if (connection != null) {
            // One hook is added per shared connection opened, so each DriverManager connection kept
            // in conn is closed at JVM exit even if it is never closed elsewhere.
            Runtime.getRuntime().addShutdownHook(
                new Thread(() -> {
                    try {
                        // isClosed is tested first, so a connection already closed elsewhere is
                        // skipped.
                        if (!connection.isClosed()) {
                            // Close the connection synchronously during shutdown
                            connection.close();
                        }
                    } catch (Exception e) {
                        // Ignore - we're in shutdown mode
                    }
                }, "DCBDB-Connection-Cleanup-" + System.identityHashCode(connection))
            );
        }
    }

    /**
     * Import a DCB properties file to the DCB Table
     *
     * @param dcbfile The Dataset Control Block file that is to be imported
     * @param url     JDBC URL
     * @param user    JDBC Username
     * @param pass    JDBC Password
     */
    public static int importDCBFile(String dcbfile, String url, String user, String pass) {
        Connection connection = null;
        try {
            // This opens its own connection, separate from the shared conn, and closes it after
            // the import.
            connection = DriverManager.getConnection(url, user, pass);
        } catch (SQLException e) {
            // A connection failure returns -1, while 0 means the file yielded no rows or the
            // import failed before any insert.
            EBP.logError("DCBDB connection failed - url: " + url + " user: " + user, e);
            return  -1 ;
        }
        if (connection != null) {
            try {
                // The connection is closed in finally whether the import succeeded or not; the
                // returned count is computed before that close.
                return DCBDB.importDCBFile(dcbfile, connection);
            } finally {
                try {
                    connection.close();
                } catch (SQLException se) {
                    EBP.logError("DCBDB SQL close failed", se);
                }
            }
        } else {
            System.err.println("Failed to make connection!");
            return  -1 ;
        }
    }

    /**
     * Import a DCB properties file to the DCB Table
     *
     * @param dcbfile     The Dataset Control Block file that is to be imported
     * @param connection  Connection to use
     */
    public static int importDCBFile(String dcbfile, Connection connection) {
        // Reads a properties file whose keys have the form '<dataset name>-<attribute>', e.g.
        // MY.DS-lrecl=80 and MY.DS-recfm=FB, groups them per name as saveDCB(Connection) does, and
        // inserts one row per name. The return value counts inserted rows; an unreadable file is
        // logged and gives 0.
        int rowsImported = 0 ;
        int idx = -1 ;
        List<String> importList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Properties props = new Properties();
        try {
            // Properties.load reads the file as ISO 8859-1 text with the usual properties escapes,
            // and try-with-resources closes the stream even when load fails.
            try (FileInputStream in = new FileInputStream(dcbfile)) { props.load(in); }
            // The raw cast holds because Properties.load stores only String keys and values.
            Map<String, String> sortedMap = new TreeMap<String, String>((Map) props);
            String keyStack = null;
            String keyPrefix;
            for (String propKey : sortedMap.keySet()) {
                idx = propKey.lastIndexOf('-');
                // As in saveDCB(Connection), every key needs a '-', because a key without one
                // makes substring(0, -1) throw.
                keyPrefix = propKey.substring(0, idx);
                if (keyStack == null) {
                    keyStack = keyPrefix;
                    sb.append("dsname=");
                    sb.append(keyStack);
                    sb.append('\u001C');
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                } else  if (keyStack.equals(keyPrefix)) {
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                 } else {
                    importList.add(sb.toString());
                    sb = new StringBuilder();
                    keyStack = keyPrefix;
                    sb.append("dsname=");
                    sb.append(keyStack);
                    sb.append('\u001C');
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                }
            }
            if ( sb.length() > 0 ) importList.add(sb.toString());
            // The connection is tested only after the whole file has been parsed.
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return  -1 ;
            }
            PreparedStatement ps = null;
            try {
                // This inserts into the DCBDB table with the configured extension, with no tape
                // suffix, and never updates. A name that already exists depends on the table's
                // constraints.
                String sql = "INSERT INTO \"DCBDB"+DCBFactory.getDcbTableNameExt()+"\" (DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, RECFM, RECMIN, RECAVG, CHARSET, BLKSIZE, GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, ALTKEYDUPS, ALTKEYGROUPS, LABEL, EXPDT, REUSE, RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                ps = connection.prepareStatement(sql);
                // Rows are inserted one by one; if one fails, for instance on a duplicate primary
                // key in a table made by createTables, the loop ends, the remaining records are
                // not tried and the count of rows already inserted is returned. Whether those rows
                // persist depends on the connection's auto-commit mode.
                for ( String valStr : importList ) {
                    String[] parts = valStr.split("\u001C");
                    Map<String,String> colvalMap = new HashMap<>();
                    for ( String s : parts ) {
                        String[] sparts = s.split("=");
                        // As in the save path, a part with nothing after '=' has no value element,
                        // so its column is set to NULL.
                        if ( sparts.length > 1 ) colvalMap.put(sparts[0], sparts[1]);
                    }
                    // Values are bound as read from the file; only DSNAME is uppercased, so
                    // recfm=fb is stored in lower case.
                    ps.setString(1, colvalMap.get("dsname").toUpperCase());
                    ps.setString(2, colvalMap.get("lrecl"));
                    ps.setString(3, colvalMap.get("dsorg"));
                    ps.setString(4, colvalMap.get("orient"));
                    ps.setString(5, colvalMap.get("proto"));
                    ps.setString(6, colvalMap.get("recfm"));
                    ps.setString(7, colvalMap.get("recmin"));
                    ps.setString(8, colvalMap.get("recavg"));
                    ps.setString(9, colvalMap.get("charset"));
                    ps.setString(10, colvalMap.get("blksize"));
                    ps.setString(11, colvalMap.get("limit"));
                    ps.setString(12, colvalMap.get("keylen"));
                    ps.setString(13, colvalMap.get("keyoff"));
                    ps.setString(14, colvalMap.get("altkeyoffs"));
                    ps.setString(15, colvalMap.get("altkeylens"));
                    ps.setString(16, colvalMap.get("altkeydups"));
                    ps.setString(17, colvalMap.get("altkeygroups"));
                    ps.setString(18, colvalMap.get("label"));
                    ps.setString(19, colvalMap.get("expdt"));
                    ps.setString(20, colvalMap.get("reuse"));
                    ps.setString(21, colvalMap.get("relate"));
                    ps.setString(22, colvalMap.get("associates"));
                    ps.setString(23, colvalMap.get("path"));
                    ps.setString(24, "DcbUtils");
                    ps.setTimestamp(25, Timestamp.valueOf(java.time.LocalDateTime.now()));
                    rowsImported += ps.executeUpdate();
                }
                // With auto-commit off, one commit covers the whole file; it does not run when an
                // insert has failed.
                if( ! connection.getAutoCommit() ) connection.commit();
                ps.close();
            } catch (SQLException e) {
                EBP.logError("DCBDB operation failed", e);
            }
        } catch (IOException e) {
            EBP.logError("DCBDB operation failed", e);
        }
        return rowsImported;
    }

    /**
     * Import a GDG DCB properties file to the DCB Table
     *
     * @param dcbfile The Dataset Control Block file that is to be imported
     * @param url     JDBC URL
     * @param user    JDBC Username
     * @param pass    JDBC Password
     */
    public static int importGDGDCBFile(String dcbfile, String url, String user, String pass) {
        // Same connection handling as importDCBFile: -1 when no connection can be opened, and the
        // connection is closed after the import.
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(url, user, pass);
        } catch (SQLException e) {
            EBP.logError("DCBDB connection failed - url: " + url + " user: " + user, e);
            return  -1 ;
        }
        if (connection != null) {
            try {
                return DCBDB.importGDGDCBFile(dcbfile, connection);
            } finally {
                try {
                    connection.close();
                } catch (SQLException se) {
                    EBP.logError("DCBDB SQL close failed", se);
                }
            }
        } else {
            System.err.println("Failed to make connection!");
            return  -1 ;
        }
    }

    /**
     * Import a GDG DCB properties file to the DCB Table
     *
     * @param dcbPath     The Dataset Control Block file that is to be imported
     * @param connection  Connection to use
     */
    public static int importGDGDCBFile(String dcbPath, Connection connection) {
        // Imports a generation group's attribute file, qualifying each generation's name with the
        // group base. For example /cat/MY.GDG/dcb.properties holding MY.GDG-dsorg=GDG,
        // MY.GDG-limit=5 and G0001V00-lrecl=80 inserts two rows: MY.GDG with dsorg and limit, and
        // MY.GDG.G0001V00 with lrecl.
        int rowsImported = 0 ;
        int idx = -1 ;
        File gdgDCB = new File(dcbPath);
        // The base starts as the name of the directory holding the file, so the path must have a
        // parent; getParentFile returns null for a bare file name.
        String gdgBase = gdgDCB.getParentFile().getName();
        List<String> importList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Properties props = new Properties();
        try {
            try (FileInputStream in = new FileInputStream(dcbPath)) { props.load(in); }
            // Set gdgBase
            Map<String, String> sortedMap = new TreeMap<String, String>((Map) props);
            // When "<base>-dsorg" is not GDG, the first key (in sorted order) ending in -dsorg
            // with the value GDG gives the base instead.
            if (!"GDG".equalsIgnoreCase(sortedMap.get(gdgBase + "-dsorg"))) {
                check_gdg:
                for (String propKey : sortedMap.keySet()) {
                    if (propKey.endsWith("-dsorg")) {
                        if ("GDG".equalsIgnoreCase(sortedMap.get(propKey))) {
                            // The first key in sorted order ending in -dsorg with value GDG
                            // supplies the base; replaceAll removes the '-dsorg' text, so
                            // MY.GDG-dsorg gives MY.GDG, and the labelled break stops at that
                            // first match.
                            gdgBase = propKey.replaceAll("-dsorg", "");
                            break check_gdg;
                        }
                    }
                }
            }
            String keyStack = null;
            String keyPrefix;
            for (String propKey : sortedMap.keySet()) {
                idx = propKey.lastIndexOf('-');
                keyPrefix = propKey.substring(0, idx);
                if (keyStack == null) {
                    keyStack = keyPrefix;
                    sb.append("dsname=");
                    // A prefix equal to the base is the group's own row; any other prefix gets the
                    // base prepended, so G0002V00 becomes MY.GDG.G0002V00.
                    if (keyStack.equals(gdgBase)) {
                        sb.append(keyStack);
                    } else {
                        sb.append(gdgBase + "." + keyStack);
                    }
                    sb.append('\u001C');
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                } else if (keyStack.equals(keyPrefix)) {
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                } else {
                    importList.add(sb.toString());
                    sb = new StringBuilder();
                    keyStack = keyPrefix;
                    sb.append("dsname=");
                    if (keyStack.equals(gdgBase)) {
                        sb.append(keyStack);
                    } else {
                        sb.append(gdgBase + "." + keyStack);
                    }
                    sb.append('\u001C');
                    sb.append(propKey.substring(idx + 1));
                    sb.append("=");
                    sb.append(sortedMap.get(propKey));
                    sb.append('\u001C');
                }
            }
            // Rows go into the disk table only, never the _TAPE table, and are never updated, as
            // in importDCBFile.
            if ( sb.length() > 0 ) importList.add(sb.toString());
            if (connection == null) {
                System.err.println("Failed to make connection!");
                return  -1 ;
            }
            PreparedStatement ps = null;
            try {
                String sql = "INSERT INTO \"DCBDB"+DCBFactory.getDcbTableNameExt()+"\" (DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, RECFM, RECMIN, RECAVG, CHARSET, BLKSIZE, GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, ALTKEYDUPS, ALTKEYGROUPS, LABEL, EXPDT, REUSE, RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                ps = connection.prepareStatement(sql);
                for ( String valStr : importList ) {
                    String[] parts = valStr.split("\u001C");
                    Map<String,String> colvalMap = new HashMap<>();
                    for ( String s : parts ) {
                        String[] sparts = s.split("=");
                        // The same rule as in importDCBFile applies: a part with an empty value
                        // leaves its column NULL.
                        if ( sparts.length > 1 ) colvalMap.put(sparts[0], sparts[1]);
                    }
                    // DSNAME is uppercased, so a base taken from a lower-case directory name still
                    // matches the uppercased lookups in loadDCB and exists.
                    ps.setString(1, colvalMap.get("dsname").toUpperCase());
                    ps.setString(2, colvalMap.get("lrecl"));
                    ps.setString(3, colvalMap.get("dsorg"));
                    ps.setString(4, colvalMap.get("orient"));
                    ps.setString(5, colvalMap.get("proto"));
                    ps.setString(6, colvalMap.get("recfm"));
                    ps.setString(7, colvalMap.get("recmin"));
                    ps.setString(8, colvalMap.get("recavg"));
                    ps.setString(9, colvalMap.get("charset"));
                    ps.setString(10, colvalMap.get("blksize"));
                    ps.setString(11, colvalMap.get("limit"));
                    ps.setString(12, colvalMap.get("keylen"));
                    ps.setString(13, colvalMap.get("keyoff"));
                    ps.setString(14, colvalMap.get("altkeyoffs"));
                    ps.setString(15, colvalMap.get("altkeylens"));
                    ps.setString(16, colvalMap.get("altkeydups"));
                    ps.setString(17, colvalMap.get("altkeygroups"));
                    ps.setString(18, colvalMap.get("label"));
                    ps.setString(19, colvalMap.get("expdt"));
                    ps.setString(20, colvalMap.get("reuse"));
                    ps.setString(21, colvalMap.get("relate"));
                    ps.setString(22, colvalMap.get("associates"));
                    ps.setString(23, colvalMap.get("path"));
                    ps.setString(24, "DcbUtils");
                    ps.setTimestamp(25, Timestamp.valueOf(java.time.LocalDateTime.now()));
                    // An insert failure ends the loop with the count so far, and the commit below
                    // then does not run.
                    rowsImported += ps.executeUpdate();
                }
                if( ! connection.getAutoCommit() ) connection.commit();
                ps.close();
            } catch (SQLException e) {
                EBP.logError("DCBDB operation failed", e);
            }
        } catch (IOException e) {
            EBP.logError("DCBDB operation failed", e);
        }
        // Zero is returned for an unreadable file as well as for one holding no keys.
        return rowsImported;
    }
}
