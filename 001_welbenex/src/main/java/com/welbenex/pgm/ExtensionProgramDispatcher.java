package com.welbenex.pgm;

import com.welbenex.ebp.EBP;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands spool files to the program that a DEST names in the JCL library. The program runs in the
 * EBP home with the non-empty files as its arguments and, in its environment, the queue card's
 * parameters (JNM, MSGCLASS, PRI, DISP, TYPE), JOBID and EBPHOME.
 */
public class ExtensionProgramDispatcher {

    /**
     * Runs the DEST program on the files and, unless async, waits for it. Returns 16 when there
     * is no program, 2 when every file is empty, -2 when the program could not be started, else
     * the program's exit code (0 when async).
     */
    public int handleDest(File destLibraryFile, List<File> files, Map<String, String> parameters, String home,
            String jobId, boolean async) {
        if (destLibraryFile == null || !destLibraryFile.isFile()) {
            return 16;
        }
        List<String> command = new ArrayList<>();
        command.add(destLibraryFile.getAbsolutePath());
        // A null files list throws NullPointerException here.
        for (File file : files) {
            // File.length() is 0 for a missing file, so missing files are dropped along with empty
            // ones.
            if (file.length() > 0) {
                command.add(file.getAbsolutePath());
            }
        }
        // Only the program path is left, so there is nothing to hand over.
        if (command.size() == 1) {
            return 2;
        }
        ProcessBuilder pb = new ProcessBuilder(command).directory(new File(home)).inheritIO();
        Map<String, String> env = pb.environment();
        // Null values are skipped because the process environment map rejects null values.
        parameters.forEach((name, value) -> {
            if (value != null) {
                env.put(name, value);
            }
        });
        // These are set after the parameters, so a parameter named JOBID or EBPHOME is
        // overwritten.
        env.put("JOBID", jobId);
        env.put("EBPHOME", home);
        try {
            Process process = pb.start();
            // When async, the process is left running and its exit code is never read.
            return async ? 0 : process.waitFor();
        } catch (IOException e) {
            EBP.logError("Could not start the DEST program " + destLibraryFile, e);
            return -2;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see it. An interrupt returns -2, the
            // same as a failed start.
            Thread.currentThread().interrupt();
            return -2;
        }
    }
}
