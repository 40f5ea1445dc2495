package com.welbenex.ebp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The platform's settings, read from ebp.properties in the folder named by the environment
 * variable "ebppropdir", or else in the EBP home. The file is read at each call, so a change
 * takes effect at once.
 */
public final class EBPConfig {

    /**
     * Only static access; no instances.
     */
    private EBPConfig() {}

    private static Properties properties() {
        String dir = System.getenv("ebppropdir");
        Properties properties = new Properties();
        // Opened and parsed again on every call, so a busy caller reads the file many times.
        try (InputStream in = new FileInputStream(new File(dir != null ? dir : EBP.getHome(), "ebp.properties"))) {
            properties.load(in);
        } catch (IOException e) {
            // no settings file: every setting takes its default
        }
        return properties;
    }

    /** The setting's value, trimmed, or null when it is not set. */
    public static String getPropertyString(String key) {
        String value = properties().getProperty(key);
        return value == null ? null : value.trim();
    }

    private static String getPropertyString(String key, String defaultValue) {
        String value = getPropertyString(key);
        // A blank value counts as unset, since getPropertyString has already trimmed it.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    private static boolean isYes(String key) {
        String value = getPropertyString(key, "no");
        // Only "yes" or "true", in any case, turn a switch on. Any other value, "1" included, is
        // off.
        return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
    }

    /** "no" (the default) or the kind of security the REST API asks for. */
    public static String getAPISecurity() {
        return getPropertyString("apisecurity", "no");
    }

    public static boolean enableEBPCosoleAPISecurity() {
        // Any value other than "no", in any case, turns security on.
        return !"no".equalsIgnoreCase(getAPISecurity());
    }

    public static boolean isEBPPlexEnabled() {
        return isYes("ebpplex");
    }

    public static boolean isDBObjectStoreEnabled() {
        return isYes("dbobjectstore");
    }

    public static boolean isBackReferEnabledInJCLCheck() {
        return isYes("jclcheck.backrefer");
    }

    public static String getNodeID() {
        return getPropertyString("nodeid", "EBP1");
    }

    /** The charset of job decks and spool files; ISO-8859-1 when "jobcharset" is not set. */
    public static Charset getDefaultJobCharset() {
        String name = getPropertyString("jobcharset");
        // Charset.forName throws for an unknown or malformed name rather than falling back.
        return name == null || name.isEmpty() ? StandardCharsets.ISO_8859_1 : Charset.forName(name);
    }
}
