package com.welbenex.api.impl;

import com.welbenex.ebp.EBPConfig;
import com.welbenex.jcl.DCBDB;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.StoreSettings;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: the store on H2 (StoreSettings), the DCB catalog (DCBDB) on the store's database,
 * and a new "datalib" folder for the datasets.
 */
final class DatalibSettings {

    private DatalibSettings() {}

    /**
     * The DCB catalog is pointed at the same H2 URL as the store, so catalog rows and store rows
     * share one database.
     */
    static Path write() throws Exception {
        StoreSettings.write("dbobjectstore", "yes");
        String url = EBPConfig.getPropertyString("db.url");
        // A new folder on each call, next to the property folder, so no dataset from an earlier
        // test exists in it.
        Path datalib = Files.createTempDirectory(Path.of(System.getenv("ebppropdir")).getParent(), "datalib");
        StoreSettings.write("dbobjectstore", "yes", "dcb.dcb.db.url", url, "dcb.dcb.db.driver", "org.h2.Driver",
                "dcb.dcb.db.user", "sa", "dcb.dcb.db.pass", "", "datalib", datalib.toString());
        // After writing, so the next connection and store are made from these settings.
        forget();
        return datalib;
    }

    /** Drops DCBDB's connection and the store, which are kept once made with other settings. */
    static void forget() throws Exception {
        // Clears static fields by name; renaming either field makes this throw
        // NoSuchFieldException.
        for (Field f : new Field[] {DCBDB.class.getDeclaredField("conn"), JobPersistenceDB.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
