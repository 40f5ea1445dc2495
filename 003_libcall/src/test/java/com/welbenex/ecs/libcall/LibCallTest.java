/*
 * Calls the date, job control word and timer routines through ICallTarget with Datatype arguments.
 * Each test checks the returned value and what the routine writes into its output and status
 * arguments. On failure the date routines return null or a nonzero code, and PUTJCW returns a
 * status constant.
 */
package com.welbenex.ecs.libcall;

import static org.junit.jupiter.api.Assertions.*;

import com.welbenex.ecs.api.Datatype;
import org.junit.jupiter.api.Test;

class LibCallTest {

  /**
   * Passes one false flag for each argument; trailing arguments such as the status or the window
   * can be left out, as the PUTJCW calls show.
   */
  private static Object call(com.welbenex.ecs.api.ICallTarget t, Object... p) throws Throwable {
    return t.call(new boolean[p.length], p);
  }

  @Test
  void hpdateconvert() throws Throwable {
    Datatype out = new Datatype(0), status = new Datatype(9);
    // Converting 20240305 from code 38 to code 18 keeps the number, returns it and also writes it
    // to out, with status 0.
    assertEquals(20240305, call(new HPDATECONVERT(), new Datatype(38), new Datatype("20240305"), new Datatype(18), out, status));
    assertEquals(20240305, out.toInt());
    assertEquals(0, status.toInt());
    // two-digit years: below the window go to 2000+, the rest to 1900+; years past 1999 use letters in the _3000 formats
    call(new HPDATECONVERT(), new Datatype(15), new Datatype(491231), new Datatype(38), out, status, new Datatype(50));
    assertEquals("20491231", out.toText());
    call(new HPDATECONVERT(), new Datatype(15), new Datatype(501231), new Datatype(38), out, status, new Datatype(50));
    assertEquals("19501231", out.toText());
    call(new HPDATECONVERT(), new Datatype(38), new Datatype("20450101"), new Datatype(35), out, status);
    assertEquals("E50101", out.toText());
    // a year before 1900 does not fit the _3000 formats: status 1 and a blank output
    assertNull(call(new HPDATECONVERT(), new Datatype(18), new Datatype(0), new Datatype(35), out, status));
    assertEquals(1, status.toInt());
    assertEquals("      ", out.toText());
    // negative window with the default HPSPLITYEAR window: status 1 and a blank output
    assertNull(call(new HPDATECONVERT(), new Datatype(25), new Datatype("240305"), new Datatype(38), out, status, new Datatype(-1)));
    assertEquals(1, status.toInt());
    assertEquals("        ", out.toText());
  }

  @Test
  void hpdatediff() throws Throwable {
    Datatype out = new Datatype(0), status = new Datatype(9);
    // March 2024 has 31 days, so 1 March to 1 April gives 31, returned and written to out.
    assertEquals(31, call(new HPDATEDIFF(), new Datatype(18), new Datatype(20240301), new Datatype(20240401), out, status));
    assertEquals(31, out.toInt());
    assertEquals(0, status.toInt());
    assertNull(call(new HPDATEDIFF(), new Datatype(25), new Datatype("240301"), new Datatype("240401"), out, status, new Datatype(-1)));
    assertEquals(1, status.toInt());
  }

  @Test
  void hpdatevalidate() throws Throwable {
    // HPDATEVALIDATE answers by its return value: 0 for a valid date, 1 when the window is
    // negative, and -1 for the four-character date 2024.
    assertEquals(0, call(new HPDATEVALIDATE(), new Datatype(38), new Datatype("20240305")));
    assertEquals(1, call(new HPDATEVALIDATE(), new Datatype(25), new Datatype("240305"), new Datatype(-1)));
    assertEquals(-1, call(new HPDATEVALIDATE(), new Datatype(38), new Datatype("2024")));
  }

  @Test
  void putjcw() throws Throwable {
    Datatype status = new Datatype(9);
    // The value lands in the system property named jcw. followed by the job control word name,
    // stored as text.
    assertEquals(0, call(new PUTJCW(), new Datatype("MYJCW"), new Datatype(42), status));
    assertEquals("42", System.getProperty("jcw.MYJCW"));
    assertEquals(0, status.toInt());
    // The name ends at the first blank, so ABC DEF sets jcw.ABC; no status argument is passed
    // here.
    call(new PUTJCW(), new Datatype("ABC DEF"), new Datatype(7));
    assertEquals("7", System.getProperty("jcw.ABC"));
    // A leading blank is refused with STATUS_NON_ALPHA, which is both returned and written to
    // status.
    assertEquals(PUTJCW.STATUS_NON_ALPHA, call(new PUTJCW(), new Datatype(" X"), new Datatype(1), status));
    assertEquals(PUTJCW.STATUS_NON_ALPHA, status.toInt());
    // A 256-character name is refused, and no property is set for it.
    assertEquals(PUTJCW.STATUS_NAME_TOO_LONG, call(new PUTJCW(), new Datatype("J".repeat(256))));
    assertNull(System.getProperty("jcw." + "J".repeat(256)));
  }

  @Test
  void timer() throws Throwable {
    long before = System.currentTimeMillis();
    // TIMER returns a Long that must fall between two reads of System.currentTimeMillis taken
    // around the call.
    long t = (Long) call(new TIMER());
    assertTrue(t >= before && t <= System.currentTimeMillis());
  }
}
