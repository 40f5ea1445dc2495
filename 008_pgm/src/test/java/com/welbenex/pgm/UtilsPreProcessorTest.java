/*
 * Tests two line rewrites of UtilsPreProcessor: IDCAMS condition names split by a space are
 * joined, and IKJEFT lines lose columns 73 to 80.
 */
package com.welbenex.pgm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedList;
import java.util.List;
import org.junit.jupiter.api.Test;

class UtilsPreProcessorTest {

  @Test
  void parseIDCAMS() {
    LinkedList<String> in = new LinkedList<>(List.of("  IF LAST CC > 4 OR MAX CC = 8", "  SET MAXCC = 0"));
    assertEquals(List.of("  IF LASTCC > 4 OR MAXCC = 8", "  SET MAXCC = 0"), new UtilsPreProcessor().parseIDCAMS(in));
  }

  @Test
  void parseIKJEFT() {
    String code = "X".repeat(71);
    // Only a line whose column 72 is blank loses its tail. The Y line and the short line come back
    // unchanged.
    LinkedList<String> in = new LinkedList<>(List.of(code + " 00010000", code + "Y00010000", "SHORT"));
    assertEquals(List.of(code + " ", code + "Y00010000", "SHORT"), new UtilsPreProcessor().parseIKJEFT(in));
  }
}
