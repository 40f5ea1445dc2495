package com.welbenex.etp.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionTest {

    @TempDir
    Path dir;

    /** Runs Version.main in its own JVM with the settings in dir; checks exit 0 and returns its stderr. */
    private String run(String settings) throws Exception {
        Files.writeString(dir.resolve("ebp.properties"), settings);
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Version.class.getName())
                .redirectOutput(dir.resolve("out.txt").toFile()).redirectError(dir.resolve("err.txt").toFile());
        pb.environment().put("ebppropdir", dir.toString());
        assertEquals(0, pb.start().waitFor());
        return Files.readString(dir.resolve("err.txt"));
    }

    @Test
    void bannerThenRefusal() throws Exception {
        String err = run("licensedir=" + dir.resolve("lic").toString().replace('\\', '/') + "\n");
        List<String> out = Files.readAllLines(dir.resolve("out.txt"));
        assertEquals(3, out.size());
        assertEquals("Heirloom - Elastic Transaction Platform V26.4.14", out.get(0));
        assertTrue(out.get(1).startsWith("Copyright (C) 2010-"));
        assertTrue(out.get(2).startsWith("Build 2026-04-15_03:53:57_UTC"));
        assertTrue(err.startsWith("No valid licence for hpaas-cbl-rts in "), err);
    }

    @Test
    void refusedWithoutSettingOrWithUnreadableLicence() throws Exception {
        assertTrue(run("").startsWith("No valid licence for hpaas-cbl-rts: the setting licensedir"));
        Path lic = Files.createDirectories(dir.resolve("lic"));
        String settings = "licensedir=" + lic.toString().replace('\\', '/') + "\n";
        Files.writeString(lic.resolve("hpaas-cbl-rts.lic"), "1\nnot hex\n");
        assertTrue(run(settings).startsWith("No valid licence for hpaas-cbl-rts in "));
        Files.writeString(lic.resolve("hpaas-cbl-rts.lic"), "1\n00112233445566778899AABBCCDDEEFF\n");
        assertTrue(run(settings).startsWith("No valid licence for hpaas-cbl-rts in "));
    }
}
