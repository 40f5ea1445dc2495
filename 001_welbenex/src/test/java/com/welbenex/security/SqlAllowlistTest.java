/*
 * SqlAllowlist.direction accepts ASC or DESC in any case and returns it upper-cased.
 * SqlAllowlist.column returns a name only on an exact, case-sensitive match in the given set.
 * Anything else throws IllegalArgumentException, including a trailing semicolon or appended SQL.
 */
package com.welbenex.security;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import org.junit.jupiter.api.Test;

class SqlAllowlistTest {

  @Test
  void columnAndDirection() {
    assertEquals("DESC", SqlAllowlist.direction("desc"));
    assertEquals("ASC", SqlAllowlist.direction("Asc"));
    assertThrows(IllegalArgumentException.class, () -> SqlAllowlist.direction("desc;"));
    assertEquals("jobName", SqlAllowlist.column("jobName", Set.of("jobName", "status")));
    assertThrows(IllegalArgumentException.class, () -> SqlAllowlist.column("jobname", Set.of("jobName")));
    assertThrows(IllegalArgumentException.class, () -> SqlAllowlist.column("x; DROP TABLE t", Set.of("jobName")));
  }
}
