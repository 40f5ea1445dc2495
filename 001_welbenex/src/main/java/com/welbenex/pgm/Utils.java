package com.welbenex.pgm;

import com.welbenex.ebp.EBP;
import com.welbenex.ebp.EBPConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Support for utility programs. A utility program runs as a step of a batch job, in the step's
 * folder: the platform hands each DD of the step as an environment variable DD_&lt;ddname&gt;
 * naming its file, the step's JCL cards as the .jcl file in the step folder, and the PARM as the
 * program's arguments.
 */
public final class Utils {

    /** How a dataset is handed to a step. */
    public enum Disp { NEW, OLD, SHR, MOD }

    private static final String DD_PREFIX = "DD_";

    /** The PARM of the step, one entry per argument. */
    public static String[] UtilArgs;

    /** Where the utility prints its messages. */
    public static PrintStream SYSPRINT = System.out;

    private Utils() {}

    /** A system property (-Dkey=value) of the program, or else the platform setting. */
    public static String getProperty(String key) {
        // The system property wins. The platform setting is still looked up every time, because it
        // is evaluated as the argument.
        return System.getProperty(key, EBPConfig.getPropertyString(key));
    }

    public static void parseArgs(String[] argv) {
        // The array is copied, so later changes by the caller do not show in UtilArgs. Null gives
        // an empty array, so UtilArgs is never null after this call.
        UtilArgs = argv == null ? new String[0] : Arrays.copyOf(argv, argv.length);
    }

    /** The step's DD names and the files they name; null when the step has none. */
    public static HashMap<String, String> getDDNames() {
        HashMap<String, String> dds = new HashMap<>();
        for (Map.Entry<String, String> var : System.getenv().entrySet()) {
            if (var.getKey().startsWith(DD_PREFIX)) {
                // Only the exact upper-case prefix matches. The rest is uppercased, so
                // DD_sysut1=/tmp/a gives SYSUT1 -> /tmp/a. If DD_sysut1 and DD_SYSUT1 both exist,
                // one replaces the other in no set order.
                dds.put(var.getKey().substring(DD_PREFIX.length()).toUpperCase(), var.getValue());
            }
        }
        // This returns null rather than an empty map, so callers must check for null.
        return dds.isEmpty() ? null : dds;
    }

    /** The step's JCL cards, from the .jcl file in the step folder; null when there is none. */
    public static String[] getJCLCards() {
        // The search runs in the working folder. With several .jcl files the first one listed is
        // used, and listFiles guarantees no order.
        File[] jcl = new File(".").listFiles((dir, name) -> name.toLowerCase().endsWith(".jcl"));
        if (jcl == null || jcl.length == 0) {
            return null;
        }
        try {
            // The file is read in the default job charset. A read error gives null, the same as no
            // file.
            return Files.readAllLines(jcl[0].toPath(), EBPConfig.getDefaultJobCharset()).toArray(new String[0]);
        } catch (IOException e) {
            return null;
        }
    }

    /** A print stream on the file of DD ddName, appended to, or the default when the step has no such DD. */
    public static PrintStream setupDD(String ddName, PrintStream defaultStream) {
        HashMap<String, String> dds = getDDNames();
        // ddName must be upper case, because getDDNames uppercases every key.
        if (dds == null || !dds.containsKey(ddName)) {
            return defaultStream;
        }
        try {
            // Append mode keeps what earlier writers left in the file, and autoflush pushes out
            // each println. Closing the result may close defaultStream when that is what was
            // returned.
            return new PrintStream(new FileOutputStream(dds.get(ddName), true), true);
        } catch (FileNotFoundException e) {
            // A file that cannot be opened falls back silently to the default stream.
            return defaultStream;
        }
    }

    public static void welcome(String name) {
        SYSPRINT.println(name + " started " + EBP.getTimestamp(new java.util.Date()));
    }

    public static void goodBye(String name, int rc) {
        SYSPRINT.println(name + " ended " + EBP.getTimestamp(new java.util.Date()) + " RC=" + rc);
    }

    /** Prints message id with its arguments on SYSPRINT; an important message also goes to standard error. */
    public static void log(boolean important, String id, Object... args) {
        // The message text is a format string; too few arguments for its placeholders make
        // String.format throw.
        String line = id + " " + String.format(EBP.getMessage(id), args);
        SYSPRINT.println(line);
        if (important) {
            System.err.println(line);
        }
    }

    /**
     * The JCL library settings ("jcllib", "jcllib.1", ...) and the folders or files they name, in
     * key order; with existingOnly, only those that exist.
     */
    public static Map<String, String> JCLLibPropertyMap(boolean existingOnly) {
        Map<String, String> libs = new LinkedHashMap<>();
        String first = EBPConfig.getPropertyString("jcllib");
        // The plain jcllib key is optional, and its absence does not stop the numbered keys.
        if (first != null && (!existingOnly || new File(first).exists())) {
            libs.put("jcllib", first);
        }
        // Numbered keys are read from 1 upward and stop at the first missing one, so with jcllib.1
        // and jcllib.3 set, jcllib.3 is never read. With existingOnly, a missing folder is skipped
        // without stopping the scan.
        for (int i = 1; EBPConfig.getPropertyString("jcllib." + i) != null; i++) {
            String lib = EBPConfig.getPropertyString("jcllib." + i);
            if (!existingOnly || new File(lib).exists()) {
                libs.put("jcllib." + i, lib);
            }
        }
        return libs;
    }

    public static String[] JCLLib(boolean existingOnly) {
        return JCLLibPropertyMap(existingOnly).values().toArray(new String[0]);
    }

    /** Copies in to out on a started thread, then closes out; null when there is no input. */
    public static Thread pipe(InputStream in, OutputStream out) {
        // Returns null without starting a thread when either stream is null.
        if (in == null || out == null) {
            return null;
        }
        Thread copier = new Thread(() -> {
            // try-with-resources closes both streams, out then in, whether the copy ends or fails,
            // so in is closed as well.
            try (in; out) {
                in.transferTo(out);
            } catch (IOException e) {
                EBP.logError("pipe", e);
            }
        });
        // Join the returned thread to wait until the copy is done and out is closed.
        copier.start();
        return copier;
    }
}
