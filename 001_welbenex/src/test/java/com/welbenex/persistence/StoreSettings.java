package com.welbenex.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Test helper: writes ebp.properties into the folder of env ebppropdir, from the shipped sample
 * with the given overrides; the store's database becomes an in-memory H2 with the sample's URL
 * options.
 */
public final class StoreSettings {

    /**
     * Modification time for the next write. It starts at the current time and only grows.
     */
    private static long stamp = System.currentTimeMillis();

    private StoreSettings() {}

    /**
     * Arguments come as key, value pairs; an odd count fails on the last key with an index error.
     * Synchronized because every write moves the shared stamp.
     */
    public static synchronized void write(String... keysAndValues) throws IOException {
        Properties props = new Properties();
        // The sample is read relative to the working directory.
        try (InputStream in = new FileInputStream("conf/ebp.properties")) {
            props.load(in);
        }
        // Turns the file database into one named in-memory database that lives until the JVM ends,
        // so all tests share it; the URL options after the prefix are kept.
        props.setProperty("db.url", props.getProperty("db.url").replace("jdbc:h2:./ebpdb", "jdbc:h2:mem:ebp;DB_CLOSE_DELAY=-1"));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        File dir = new File(System.getenv("ebppropdir"));
        dir.mkdirs();
        File file = new File(dir, "ebp.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
        // a new modification time each write, so the settings are read again
        stamp += 2000;
        // Adding 2 s each time keeps the times distinct and rising even for writes within the same
        // second.
        file.setLastModified(stamp);
    }
}
