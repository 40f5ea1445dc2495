package com.welbenex.etp.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionTest {

    @TempDir
    Path dir;

    @Test
    void bannerThenRefusal() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Version.class.getName())
                .redirectOutput(dir.resolve("out.txt").toFile()).redirectError(dir.resolve("err.txt").toFile());
        assertEquals(0, pb.start().waitFor());
        assertEquals(List.of(Version.getVersion(), Version.getCopyright(), Version.getBuildDateTime()),
                Files.readAllLines(dir.resolve("out.txt")));

        // the refusal for the product that CheckLic asks about
        ByteArrayOutputStream refusal = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is swapped for a buffer to capture the refusal and restored in finally, so
        // later tests still print to the real stream.
        System.setErr(new PrintStream(refusal, true));
        try {
            Version.CheckLic();
        } finally {
            System.setErr(err);
        }
        assertTrue(refusal.toString().startsWith("No valid licence for "), refusal.toString());
        assertEquals(refusal.toString(), Files.readString(dir.resolve("err.txt")));
    }
}
