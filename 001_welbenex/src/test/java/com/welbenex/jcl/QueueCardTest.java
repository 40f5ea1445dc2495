/*
 * Covers QueueCard: its "$$ LST" text form, its parameter map, the DTO round trip and default
 * cards. It also checks how a destination is looked up as a file in the jcllib folders named in
 * ebp.properties.
 */
package com.welbenex.jcl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.pgm.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class QueueCardTest {

    @Test
    void lstCardRepresentationParametersAndDestLibrary() throws Exception {
        Path dir = Path.of(System.getenv("ebppropdir"));
        Path lib0 = Files.createDirectories(dir.resolve("jcllib0"));
        Path lib1 = Files.createDirectories(dir.resolve("jcllib1"));
        Files.writeString(lib1.resolve("LIB1"), "DEST program");
        // Three library entries are set: jcllib0 without the file, a folder that does not exist,
        // then jcllib1 holding LIB1.
        JCLConsistencyCheckerTest.writeSettings("jcllib=" + lib0 + "\njcllib.1=" + dir.resolve("missing")
                + "\njcllib.2=" + lib1 + "\n");

        QueueCard card = new QueueCard(QueueCard.QueueType.LST, "A", "D", "LIB1", "J1", null, null, 0);
        // The arguments are type, class, disposition, destination, job name, two nulls and
        // priority 0.
        assertEquals("$$ LST CLASS=A,DISP=D,JNM=J1,DEST=(,LIB1)", card.getRepresentation());
        // The map holds exactly these five keys: the class appears as MSGCLASS, and the
        // destination and the null arguments add none.
        assertEquals(Map.of("JNM", "J1", "MSGCLASS", "A", "PRI", "0", "DISP", "D", "TYPE", "LST"),
                card.createParameterMap());
        assertArrayEquals(Utils.JCLLib(true), JCLJobInterpreter.JCLLib);
        // The search passes the empty library and the missing one and finds LIB1 in the third.
        assertEquals(lib1.resolve("LIB1").toFile(), card.getDestLibraryFile());
        assertTrue(QueueCard.isDestLibraryFilePresent("LIB1"));
        // No destination at all counts as present.
        assertTrue(QueueCard.isDestLibraryFilePresent(null));
        assertFalse(QueueCard.isDestLibraryFilePresent("LIB9"));
        card.setDestination("LIB9");
        assertThrows(IllegalArgumentException.class, card::getDestLibraryFile);
    }

    @Test
    void queueKindsAndSpoolPrefixes() {
        QueueCard lst = new QueueCard();
        assertEquals(List.of(true, "SYSLST", "$$ LST CLASS=A,DISP=D"),
                List.of(lst.isDefaultCard(), lst.getSpoolFilePrefix(), lst.getRepresentation()));
        lst.setLst(" out1 ");
        // setLst trims and upper-cases the name, which then becomes the spool prefix.
        assertEquals("OUT1", lst.getSpoolFilePrefix());
        QueueCard pun = QueueCard.createDefaultPunQueueCard();
        pun.setDisposition("i");
        assertEquals(List.of("SYSPCH", true, false), List.of(pun.getSpoolFilePrefix(), pun.spoolFileIsForRDRQueue(), pun.isDefaultCard()));
        // Rebuilding a card from toDTO gives a card equal to the original.
        QueueCard copy = new QueueCard(pun.toDTO("STEP1"));
        assertEquals(pun, copy);
    }
}
