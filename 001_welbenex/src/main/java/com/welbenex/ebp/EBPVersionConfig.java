package com.welbenex.ebp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product's build date and version, from the ebpversion.properties resource that the build
 * fills in.
 */
public final class EBPVersionConfig {

    private static final Properties VERSION = new Properties();

    static {
        try (InputStream in = EBPVersionConfig.class.getResourceAsStream("ebpversion.properties")) {
            // A missing resource leaves VERSION empty, so every key reads null and class loading
            // still succeeds.
            if (in != null) {
                VERSION.load(in);
            }
        } catch (IOException e) {
            EBP.logError("Could not read ebpversion.properties", e);
        }
    }

    private EBPVersionConfig() {}

    public static String getPropertyString(String key) {
        return VERSION.getProperty(key);
    }
}
