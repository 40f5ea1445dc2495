package com.welbenex.pgm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FB2LSEQTest {

    @TempDir
    Path dir;

    /** Runs FB2LSEQ.main in its own JVM, as a user starts it, and returns its exit code. */
    private int run(List<String> props, String... args) throws Exception {
        // The exit code can only be observed from a separate process, so main runs in a child JVM
        // with the test's class path.
        List<String> cmd = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(props);
        cmd.add(FB2LSEQ.class.getName());
        cmd.addAll(List.of(args));
        // Standard error goes to the same log as standard output.
        return new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(dir.resolve("run.log").toFile()).start().waitFor();
    }

    private Path in() throws Exception {
        // 30 bytes with no line ends: three 10-byte records.
        return Files.writeString(dir.resolve("MY.DATA"), "AAAAAAAAAABBBBBBBBBBCCCCCCCCCC");
    }

    @Test
    void fixedRecordsBecomeLines() throws Exception {
        Path out = dir.resolve("out.txt");
        assertEquals(0, run(List.of("-Dinfile=" + in(), "-Doutfile=" + out), "LRECL=10"));
        assertEquals(List.of("AAAAAAAAAA", "BBBBBBBBBB", "CCCCCCCCCC"), Files.readAllLines(out));
    }

    @Test
    void lreclFromParmOrDatalibAndErrors() throws Exception {
        Path in = in();
        Path out = dir.resolve("out.txt");
        // the file size is no multiple of the PARM length
        assertEquals(16, run(List.of("-Dinfile=" + in, "-Doutfile=" + out), "LRECL=7"));
        // no PARM: the length comes from the datalib's .dcb entry for the file
        Files.writeString(dir.resolve(".dcb"), "MY.DATA-lrecl=15\n");
        // Without a PARM the 15 from .dcb applies, and the 30 bytes split into two records.
        assertEquals(0, run(List.of("-Dinfile=" + in, "-Doutfile=" + out, "-Debp.datalib=" + dir)));
        assertEquals(List.of("AAAAAAAAAABBBBB", "BBBBBCCCCCCCCCC"), Files.readAllLines(out));
        // no infile property
        assertEquals(12, run(List.of("-Doutfile=" + out), "LRECL=10"));
    }
}
