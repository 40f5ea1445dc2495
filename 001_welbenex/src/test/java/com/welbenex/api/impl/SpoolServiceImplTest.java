/*
 * Tests `SpoolService.createSpoolFile` and `findSpoolFilePath`. createSpoolFile writes the spool
 * file, runs the destination program from the first JCL library with the file path as its argument
 * and with JNM, MSGCLASS, DISP and TYPE in its environment, and returns the program's exit code or
 * its own codes for failures. findSpoolFilePath finds a file by job name, queue type and class,
 * ignoring case, and returns an empty string when nothing matches. Before each test,
 * ebp.properties is written without a store setting; one test writes store settings of its own.
 */
package com.welbenex.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.api.Services;
import com.welbenex.api.services.SpoolService;
import com.welbenex.ebp.EBP;
import com.welbenex.jcl.QueueCard;
import com.welbenex.persistence.StoreSettings;
import com.welbenex.pgm.ExtensionProgramDispatcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpoolServiceImplTest {

    @TempDir
    Path dir;

    final SpoolService spool = Services.get(SpoolService.class);

    Path lib;

    @BeforeEach
    void settings() throws Exception {
        // JCLJobInterpreter reads the JCL libraries once per JVM: the same ones as QueueCardTest
        Path props = Path.of(System.getenv("ebppropdir"));
        lib = Files.createDirectories(props.resolve("jcllib0"));
        Files.createDirectories(props.resolve("jcllib1"));
        // Writes the properties file directly, with the libraries, spool and job input
        // directories, and no DB object store setting.
        Files.writeString(props.resolve("ebp.properties"), "jcllib=" + lib + "\njcllib.1=" + props.resolve("jcllib1")
                + "\noutputspooldir=" + dir.resolve("spool") + "\njobinputdir=" + dir.resolve("jobs") + "\n");
    }

    void destProgram(String name, String script, boolean executable) throws Exception {
        // A shell script in the first JCL library; the executable flag decides whether the
        // dispatcher can run it.
        Path p = Files.writeString(lib.resolve(name), "#!/bin/sh\n" + script + "\n");
        p.toFile().setExecutable(executable);
    }

    int submit(String body, String dest, String jobName) {
        // Every spool file here has user U1, class Q, and disposition D.
        return spool.createSpoolFile(new ByteArrayInputStream(body.getBytes()), "U1", dest, "Q", null, "D", jobName);
    }

    @Test
    void submittedSpoolFileIsDispatchedAndFound() throws Exception {
        // The script copies the file it is given and writes four of its environment variables, in
        // order, to env.txt.
        destProgram("PRT1", "cp \"$1\" " + dir.resolve("copy.txt") + "; echo $JNM $MSGCLASS $DISP $TYPE > "
                + dir.resolve("env.txt"), true);

        // A destination in parentheses, (PRT1), reaches the program PRT1.
        assertEquals(0, submit("REPORT LINE\n", "(PRT1)", "PAYROLL"));

        assertEquals("REPORT LINE\n", Files.readString(dir.resolve("copy.txt")));
        assertEquals("PAYROLL Q D LST", Files.readString(dir.resolve("env.txt")).trim());
        // Lower-case job name and class still find the file.
        String path = spool.findSpoolFilePath("payroll", QueueCard.QueueType.LST, "q");
        // The spool file is named OUT, the job id, the job name, CICS and txt.
        assertTrue(new File(path).getName().matches("OUT\\d+\\.PAYROLL\\.CICS\\.txt"), path);
        assertEquals("REPORT LINE\n", Files.readString(Path.of(path)));
        // A queue type or job name that matches nothing gives an empty string instead of null.
        assertEquals("", spool.findSpoolFilePath("PAYROLL", QueueCard.QueueType.PUN, "Q"));
        assertEquals("", spool.findSpoolFilePath("OTHER", QueueCard.QueueType.LST, "Q"));
    }

    @Test
    void spoolFileKeptInTheDBObjectStoreIsFound() throws Exception {
        Path props = Path.of(System.getenv("ebppropdir"));
        StoreSettings.write("dbobjectstore", "yes", "jcllib", lib.toString(), "jcllib.1", props.resolve("jcllib1").toString(),
                "outputspooldir", dir.resolve("spool").toString(), "jobinputdir", dir.resolve("jobs").toString());
        destProgram("OK", "exit 0", true);

        assertEquals(0, submit("STORED\n", "OK", "DBJOB"));

        String path = spool.findSpoolFilePath("DBJOB", QueueCard.QueueType.LST, "Q");
        assertEquals("STORED\n", Files.readString(Path.of(path)));
    }

    @Test
    void dispatchReturnCodes() throws Exception {
        destProgram("OK", "exit 0", true);
        destProgram("FAILS", "exit 5", true);
        destProgram("NOTRUNNABLE", "exit 0", false);

        // An empty body gives 2 even though the program would exit 0.
        assertEquals(2, submit("", "OK", "J1"));
        // The program's exit code, 5, is passed through.
        assertEquals(5, submit("X", "FAILS", "J2"));
        // A program that is not executable gives -2, and an unknown destination throws.
        assertEquals(-2, submit("X", "NOTRUNNABLE", "J3"));
        assertThrows(IllegalArgumentException.class, () -> submit("X", "NOSUCH", "J4"));
        // Called directly with the OK program in the file list and an empty environment map, the
        // dispatcher returns 16.
        assertEquals(16, new ExtensionProgramDispatcher().handleDest(lib.toFile(),
                List.of(lib.resolve("OK").toFile()), Map.of(), dir.toString(), "1", false));
    }

    @Test
    void failedCopyLeavesNoJobHoldingItsId() throws Exception {
        destProgram("OK", "exit 0", true);
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read error");
            }
        };
        // A read failure in the input stream is reported as an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> spool.createSpoolFile(failing, "U1", "OK", "Q", null, "D", "LOST"));

        assertEquals(0, submit("X", "OK", "NEXT"));
        String name = new File(spool.findSpoolFilePath("NEXT", QueueCard.QueueType.LST, "Q")).getName();
        // Takes the id between OUT and the first dot; for example, OUT42.NEXT.CICS.txt gives 42.
        int id = Integer.parseInt(name.substring(3, name.indexOf('.')));
        // Exactly one job has that id, so the failed copy left no job that holds it.
        assertEquals(1, EBP.getJobInputList(ji -> ji.getJobId() == id).size());
    }
}
