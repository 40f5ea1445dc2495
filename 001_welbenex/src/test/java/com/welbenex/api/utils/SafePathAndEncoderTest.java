/*
 * Pins the rules of SafePath, which resolves a name under a base or on its own and refuses any
 * name whose normalized form climbs out. It also pins OutputEncoder, which flattens line breaks
 * for log text and strips them from header values.
 */
package com.welbenex.api.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

class SafePathAndEncoderTest {

  @Test
  void rejectsEscapes() {
    // sub/../sub normalizes back inside the base, so it is allowed.
    assertEquals(Paths.get("/data/base/sub/f.txt"), SafePath.confined("/data/base", "sub/../sub/f.txt"));
    assertThrows(IllegalArgumentException.class, () -> SafePath.confined("/data/base", "../x"));
    // ../base2 starts with the base's text, yet it is a sibling folder, so a string-prefix test
    // alone would let it through.
    assertThrows(IllegalArgumentException.class, () -> SafePath.confined("/data/base", "../base2/x"));
    assertThrows(IllegalArgumentException.class, () -> SafePath.confined("/data/base", "/etc/passwd"));
    assertThrows(IllegalArgumentException.class, () -> SafePath.validated("../x"));
    assertEquals(Paths.get("a/b"), SafePath.validated("a/b"));
  }

  @Test
  void encodesOutput() {
    assertEquals("a b c", OutputEncoder.log("a\nb\u2028c"));
    // Raw CR and LF go, and so do the percent-encoded %0d and %0A and the %5Cn form, leaving only
    // ab.
    assertEquals("ab", OutputEncoder.header("a\r\n%0d%0A%5Cnb"));
  }
}
