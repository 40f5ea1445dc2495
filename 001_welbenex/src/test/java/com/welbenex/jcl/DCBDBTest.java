package com.welbenex.jcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.welbenex.persistence.JobPersistenceDB;

/** B9: the DCB catalog on its default database, SQLite. */
class DCBDBTest {

    static Path lib;

    /** A new SQLite file each run, shared by DCBDB (its default) and the catalog store. */
    @BeforeAll
    static void settings() throws Exception {
        Path dir = Files.createDirectories(Path.of(System.getenv("ebppropdir")));
        lib = Files.createTempDirectory(dir.getParent(), "datalib");
        String db = lib.resolve("ebp.sqlite").toString().replace('\\', '/');
        Files.writeString(dir.resolve("ebp.properties"), "dcb.dcb.db.driver=org.sqlite.JDBC\ndb.sqlite.path=" + db
                + "\ndbobjectstore=yes\ndb.driver=org.sqlite.JDBC\ndb.url=jdbc:sqlite:" + db + "\n");
        forget();
    }

    /** Drops the connection and store made with other settings (both are kept once made). */
    @AfterAll
    static void forget() throws Exception {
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
        assertTrue(back.isFixed() && back.isOrganization(DCB.Organization.PS));
        assertTrue(DCBDB.exists("MY.DATA", data));
        JobPersistenceDB.getInstance().renameDCB("MY.DATA", "MY.RENAMED", false);
        assertFalse(DCBDB.exists("MY.DATA", data));
        DCBDB renamed = new DCBDB("MY.RENAMED", lib.resolve("MY.RENAMED").toString());
        assertEquals(80, renamed.getLrecl());
        renamed.deleteDCB();
        assertFalse(DCBDB.exists("MY.RENAMED", null));

        Files.writeString(lib.resolve(".dcb"), "IMP.DATA-lrecl=100\nIMP.DATA-recfm=VB\nIMP.DATA-dsorg=PS\n");
        assertEquals(1, DCBDB.importDCBFile(lib.resolve(".dcb").toString(), JobPersistenceDB.getSqlitePath(), null, null));
        DCBDB imported = new DCBDB("IMP.DATA", lib.resolve("IMP.DATA").toString());
        assertEquals(100, imported.getLrecl());
        assertEquals("VB", imported.getRecordFormat());

        // the GDG's .dcb sits in a folder not named after the base: the base comes from its -dsorg key
        Path gdgDcb = Files.createDirectories(lib.resolve("import")).resolve(".dcb");
        Files.writeString(gdgDcb, "MY.GDG-dsorg=GDG\nMY.GDG-limit=5\nG0001V00-lrecl=80\nG0002V00-lrecl=90\n");
        assertEquals(3, DCBDB.importGDGDCBFile(gdgDcb.toString(), JobPersistenceDB.getSqlitePath(), null, null));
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
        assertTrue(other.LastError.contains("locked"));
        holder.setLrecl(80);
        holder.saveDCB();
        other.saveDCB();
        Properties dcbFile = new Properties();
        try (FileInputStream in = new FileInputStream(folder.resolve(".dcb").toFile())) {
            dcbFile.load(in);
        }
        assertEquals("80", dcbFile.getProperty("LOCK.DATA-lrecl"));
        assertEquals("10", dcbFile.getProperty("OTHER.DATA-lrecl"));
    }
}
