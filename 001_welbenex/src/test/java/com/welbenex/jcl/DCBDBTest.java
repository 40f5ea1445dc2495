package com.welbenex.jcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.welbenex.persistence.JobPersistenceDB;

/** The DCB catalog on its default database, SQLite. */
class DCBDBTest {

    /**
     * A new temporary folder beside the settings folder, holding the SQLite file and the dataset
     * paths.
     */
    static Path lib;

    /** A new SQLite file each run, shared by DCBDB (its default) and the catalog store. */
    @BeforeAll
    static void settings() throws Exception {
        // The settings folder must exist, since its parent receives the temporary folder.
        Path dir = Files.createDirectories(Path.of(System.getenv("ebppropdir")));
        lib = Files.createTempDirectory(dir.getParent(), "datalib");
        // Backslashes become slashes because the path goes into a jdbc:sqlite: URL and a
        // properties file, where a backslash is read as an escape.
        String db = lib.resolve("ebp.sqlite").toString().replace('\\', '/');
        // The DCB catalog and the object store both point at the same SQLite file, and
        // dbobjectstore=yes sends JobPersistenceDB there.
        Files.writeString(dir.resolve("ebp.properties"), "dcb.dcb.db.driver=org.sqlite.JDBC\ndb.sqlite.path=" + db
                + "\ndbobjectstore=yes\ndb.driver=org.sqlite.JDBC\ndb.url=jdbc:sqlite:" + db + "\n");
        // Called here as well, so a connection or store built earlier under other settings is
        // dropped before the first test.
        forget();
    }

    /** Drops the connection and store made with other settings (both are kept once made). */
    @AfterAll
    static void forget() throws Exception {
        // Both fields are private and static, so they are cleared through reflection. Setting them
        // to null discards the cached objects.
        for (Field f : new Field[] {DCBDB.class.getDeclaredField("conn"), JobPersistenceDB.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    void catalogsDatasetsInTheDatabase() throws Exception {
        String data = lib.resolve("MY.DATA").toString();
        DCBDB dcb = new DCBDB("MY.DATA", data, true);
        dcb.setRecordFormat("FB");
        dcb.setLrecl(80);
        dcb.saveDCB();
        DCBDB back = new DCBDB("MY.DATA", data);
        assertEquals(80, back.getLrecl());
        // Record format FB reads as fixed, and PS is the organization a new entry also gets.
        assertTrue(back.isFixed() && back.isOrganization(DCB.Organization.PS));
        assertTrue(DCBDB.exists("MY.DATA", data));
        // The rename goes through the persistence store. Afterwards the old name must be gone and
        // the new one must keep its record length.
        JobPersistenceDB.getInstance().renameDCB("MY.DATA", "MY.RENAMED", false);
        assertFalse(DCBDB.exists("MY.DATA", data));
        DCBDB renamed = new DCBDB("MY.RENAMED", lib.resolve("MY.RENAMED").toString());
        assertEquals(80, renamed.getLrecl());
        renamed.deleteDCB();
        // With a null path, exists is asked by dataset name only.
        assertFalse(DCBDB.exists("MY.RENAMED", null));

        // Each .dcb line has the form NAME-attribute=value, and this file describes one dataset.
        Files.writeString(lib.resolve(".dcb"), "IMP.DATA-lrecl=100\nIMP.DATA-recfm=VB\nIMP.DATA-dsorg=PS\n");
        // The count is of datasets, so three keys for one name count as 1.
        assertEquals(1, DCBDB.importDCBFile(lib.resolve(".dcb").toString(), JobPersistenceDB.getSqlitePath(), null, null));
        DCBDB imported = new DCBDB("IMP.DATA", lib.resolve("IMP.DATA").toString());
        assertEquals(100, imported.getLrecl());
        assertEquals("VB", imported.getRecordFormat());
        // The empty label value must not stop the dataset's import.
        Files.writeString(lib.resolve(".dcb"), "EMPTY.DATA-lrecl=50\nEMPTY.DATA-label=\n");
        assertEquals(1, DCBDB.importDCBFile(lib.resolve(".dcb").toString(), JobPersistenceDB.getSqlitePath(), null, null));
        assertEquals(50, new DCBDB("EMPTY.DATA", lib.resolve("EMPTY.DATA").toString()).getLrecl());

        // the GDG's .dcb sits in a folder not named after the base: the base comes from its -dsorg key
        Path gdgDcb = Files.createDirectories(lib.resolve("import")).resolve(".dcb");
        // The base's lines are dsorg and limit, and the generations appear under names like
        // G0001V00 without the base.
        Files.writeString(gdgDcb, "MY.GDG-dsorg=GDG\nMY.GDG-limit=5\nG0001V00-lrecl=80\nG0002V00-lrecl=90\n");
        // Three entries are expected: the base and two generations.
        assertEquals(3, DCBDB.importGDGDCBFile(gdgDcb.toString(), JobPersistenceDB.getSqlitePath(), null, null));
        // The generations are then found under the folder named after the base, not under the
        // import folder.
        Path gdg = Files.createDirectories(lib.resolve("MY.GDG"));
        DCBDB base = new DCBDB("MY.GDG", gdg.toString());
        assertTrue(base.isOrganization(DCB.Organization.GDG));
        assertEquals(5, base.limit);
        assertTrue(DCBDB.exists("G0001V00", gdg.toString()));
        assertEquals(90, new DCBDB(null, gdg.resolve("G0002V00").toString()).getLrecl());
    }

    @Test
    void missingTapeAndLockedDatasets() throws Exception {
        // a dataset with no catalog row gets one with the default attributes on its first load
        String fresh = lib.resolve("NEW.DATA").toString();
        assertFalse(DCBDB.exists("NEW.DATA", fresh));
        assertTrue(new DCBDB("NEW.DATA", fresh).isOrganization(DCB.Organization.PS));
        assertTrue(DCBDB.exists("NEW.DATA", fresh));

        // The fourth argument, true, makes this a tape entry, which exists finds only when it is
        // asked for tape.
        DCBDB tape = new DCBDB("TAPE.DATA", lib.resolve("TAPE.DATA").toString(), true, true);
        tape.setLrecl(133);
        tape.saveDCB();
        assertTrue(DCBDB.exists("TAPE.DATA", null, true));
        assertFalse(DCBDB.exists("TAPE.DATA", null));
        tape.deleteDCB();
        assertFalse(DCBDB.exists("TAPE.DATA", null, true));

        // the folder's .dcb file: a DCB loaded for update holds its lock until it saves
        Path folder = Files.createDirectories(lib.resolve("locked"));
        DCB holder = new DCB("LOCK.DATA", folder.resolve("LOCK.DATA").toString(), true);
        DCB other = new DCB("OTHER.DATA", folder.resolve("OTHER.DATA").toString());
        other.setLrecl(10);
        other.saveDCB();
        // The save is refused while the first DCB holds the lock, and lastError says so.
        assertTrue(other.lastError.contains("locked"));
        holder.setLrecl(80);
        // Saving releases the lock, so the retried save of the other DCB goes through.
        holder.saveDCB();
        other.saveDCB();
        Properties dcbFile = new Properties();
        try (FileInputStream in = new FileInputStream(folder.resolve(".dcb").toFile())) {
            dcbFile.load(in);
        }
        // Both entries land in the folder's one .dcb file as NAME-lrecl keys.
        assertEquals("80", dcbFile.getProperty("LOCK.DATA-lrecl"));
        assertEquals("10", dcbFile.getProperty("OTHER.DATA-lrecl"));
    }

    @Test
    void jobCleanupRemovesTheJobsInlineEntries() {
        // Each construction creates a row with the default attributes.
        new DCBDB("JOB42_S1_INLINE1", lib.resolve("JOB42_S1_INLINE1").toString());
        new DCBDB("JOB420S1_INLINE1", lib.resolve("JOB420S1_INLINE1").toString());
        // Only names starting JOB42_ go. JOB420S1 shares the digits, but no underscore follows 42,
        // so it stays.
        DCBDB.removeDcbEntry(42);
        assertFalse(DCBDB.exists("JOB42_S1_INLINE1", null));
        assertTrue(DCBDB.exists("JOB420S1_INLINE1", null));
    }

    @Test
    void reconnectsWhenTheSharedConnectionIsLost() throws Exception {
        String data = lib.resolve("KEPT.DATA").toString();
        new DCBDB("KEPT.DATA", data);
        Field conn = DCBDB.class.getDeclaredField("conn");
        conn.setAccessible(true);
        ((Connection) conn.get(null)).close();
        assertTrue(DCBDB.exists("KEPT.DATA", data));
    }

    @Test
    void pooledConnectionsGoBackToThePool() throws Exception {
        assertFalse(DCBDB.exists("POOL.DATA", null)); // the plain connection makes the tables
        // With these two properties set, DCBDB's connections come through Pool instead of the
        // plain connection.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Pool.class.getName());
        System.setProperty("dcb.db.jndi", "jdbc/dcb");
        try {
            DCBDB dcb = new DCBDB("POOL.DATA", lib.resolve("POOL.DATA").toString(), true);
            dcb.setLrecl(80);
            dcb.saveDCB();
            assertTrue(DCBDB.exists("POOL.DATA", null));
            // Every pooled connection handed out was closed, so none remain in open.
            assertTrue(Pool.open.isEmpty());
        } finally {
            // Both properties are cleared so that later tests use the plain connection again.
            System.clearProperty("dcb.db.jndi");
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }

    /** A container's pool as found by JNDI: connections to the test database, kept in open until closed. */
    public static class Pool implements InitialContextFactory {
        /**
         * Holds each connection handed out and not yet closed.
         */
        static final Set<Connection> open = ConcurrentHashMap.newKeySet();

        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // Each getConnection opens a new connection on the store's SQLite path and wraps it,
            // so close removes it from open before closing the real one.
            DataSource ds = proxy(DataSource.class, (p, m, a) -> {
                Connection c = DriverManager.getConnection(JobPersistenceDB.getSqlitePath());
                open.add(c);
                return proxy(Connection.class, (q, cm, ca) -> {
                    if (cm.getName().equals("close")) open.remove(c);
                    return cm.invoke(c, ca);
                });
            });
            return proxy(Context.class, (p, m, a) -> m.getName().equals("lookup") ? ds : null);
        }

        @SuppressWarnings("unchecked")
        static <T> T proxy(Class<T> type, InvocationHandler handler) {
            // Builds a dynamic proxy for one interface on the test's class loader. The unchecked
            // cast matches the interface passed in.
            return (T) Proxy.newProxyInstance(DCBDBTest.class.getClassLoader(), new Class<?>[] {type}, handler);
        }
    }
}
