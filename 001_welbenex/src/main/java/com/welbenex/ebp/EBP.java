package com.welbenex.ebp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The extended batch platform: its home folder, its log and its message texts.
 */
public class EBP {

    private static final Properties MESSAGES = new Properties();

    static {
        try (InputStream in = EBP.class.getResourceAsStream("messages.properties")) {
            MESSAGES.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The EBP home: the environment variable EBPHOME, or else the working folder. */
    public static String getHome() {
        String home = System.getenv("EBPHOME");
        return home != null ? home : new File("").getAbsolutePath();
    }

    /** The message format of an HCI id, for String.format; the id itself when it has no text. */
    public static String getMessage(String id) {
        return MESSAGES.getProperty(id, id);
    }

    /**
     * Logs message id with its arguments; an important message also goes to standard error.
     */
    public static void log(boolean important, String id, Object... args) {
        String line = getTimestamp(new Date()) + " " + id + " " + String.format(getMessage(id), args);
        System.out.println(line);
        if (important) {
            System.err.println(line);
        }
    }

    public static void logError(String text, Throwable e) {
        log(true, "HCI001E", text + ": " + e);
    }

    public static String getTimestamp(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }

    /** The resource access control of the directory the settings name; null when none is named. */
    public static com.welbenex.ecc.RAC OurRAC = com.welbenex.ecc.RAC.fromSettings();
}
