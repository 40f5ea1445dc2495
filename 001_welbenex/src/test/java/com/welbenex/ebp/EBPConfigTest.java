/*
 * Writes ebp.properties into the folder named by the ebppropdir environment variable and checks
 * what EBPConfig reads back. It reads spaced pairs such as nodeid = N7, picks up a rewritten file,
 * and falls back to defaults for a blank or absent key. It also checks that a message from EBP's
 * catalog takes its arguments through String.format.
 */
package com.welbenex.ebp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class EBPConfigTest {

    /**
     * Overwrites the whole file, so each call replaces the earlier settings. JobClassTest reuses
     * this helper.
     */
    static void writeSettings(String text) throws Exception {
        Path dir = Path.of(System.getenv("ebppropdir"));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("ebp.properties"), text);
    }

    @Test
    void settingsPresentAbsentAndDefaulted() throws Exception {
        writeSettings("nodeid = N7\njobcharset=UTF-8\napisecurity=basic\ndbobjectstore=yes\n");
        assertEquals("N7", EBPConfig.getNodeID());
        assertEquals(StandardCharsets.UTF_8, EBPConfig.getDefaultJobCharset());
        assertTrue(EBPConfig.enableEBPCosoleAPISecurity());
        assertTrue(EBPConfig.isDBObjectStoreEnabled());
        assertFalse(EBPConfig.isEBPPlexEnabled());
        // A key absent from the file reads as null rather than as a default.
        assertNull(EBPConfig.getPropertyString("javacommand"));

        // An empty nodeid counts as unset. The node falls back to EBP1, the job charset to
        // ISO-8859-1 and apisecurity to no, which turns console API security off.
        writeSettings("nodeid=\n");
        assertEquals("EBP1", EBPConfig.getNodeID());
        assertEquals(StandardCharsets.ISO_8859_1, EBPConfig.getDefaultJobCharset());
        assertEquals("no", EBPConfig.getAPISecurity());
        assertFalse(EBPConfig.enableEBPCosoleAPISecurity());
    }

    @Test
    void messageFormatTakesItsArguments() {
        // The HCI148E text has two %s slots, filled in order by the DD name and the step name.
        assertEquals("DD name SYSIN is used more than once in step STEP1",
                String.format(EBP.getMessage("HCI148E"), "SYSIN", "STEP1"));
    }
}
