package com.welbenex.pgm.sort;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SortParseParserTest {

  /**
   * Returns two rows: the field names in r[0] and, in the same order, their values in r[1].
   */
  private static String[][] parse(String record, String stmt) {
    // getBytes uses the platform charset; these records are plain ASCII, so every char is one
    // byte.
    return SortParseParser.parse(record.getBytes(), false, stmt);
  }

  @Test
  void parsesDelimitedFields() {
    String[][] r = parse("ABC,DEF,GHI",
        "PARSE=(%01=(ENDBEFR=C',',FIXLEN=5),%02=(ENDBEFR=C',',FIXLEN=5),%03=(FIXLEN=5))");
    assertArrayEquals(new String[] {"%01", "%02", "%03"}, r[0]);
    // FIXLEN pads a short field with blanks: "ABC" becomes "ABC  " at length 5.
    assertArrayEquals(new String[] {"ABC  ", "DEF  ", "GHI  "}, r[1]);
  }

  @Test
  void skipsPairsStartsAfterAndBlanksWhenNoStart() {
    // a bare % only moves the cursor; STARTAFT=BLANKS skips the blank run
    assertArrayEquals(new String[] {"JOHN", "SMITH"},
        parse("NAME=JOHN SMITH", "%=(ENDBEFR=C'='),%01=(FIXLEN=4),%02=(STARTAFT=BLANKS,FIXLEN=5)")[1]);
    // a delimiter inside the pair char does not end the field
    assertArrayEquals(new String[] {"'A,B'", "C"},
        parse("'A,B',C", "%01=(ENDBEFR=C',',PAIR=APOST,FIXLEN=5),%02=(FIXLEN=1)")[1]);
    // no start match: blanks, and later fields come out empty
    assertArrayEquals(new String[] {"  ", "   "},
        parse("ABC", "%01=(STARTAT=C'#',FIXLEN=2),%02=(FIXLEN=3)")[1]);
  }

  @Test
  void nearestOfSeveralDelimitersWins() {
    // the comma comes before the blank, though written after it
    assertArrayEquals(new String[] {"AB", "CD", "EF"}, parse("AB,CD EF",
        "%01=(ENDBEFR=BLANKS,ENDBEFR=C','),%02=(ENDBEFR=BLANKS,ENDBEFR=C','),%03=(FIXLEN=2)")[1]);
    // The comma at offset 1 is found before the semicolon at offset 3, so the field starts after
    // the comma and is "B".
    assertArrayEquals(new String[] {"B"}, parse("A,B;C", "%01=(STARTAFT=C';',STARTAFT=C',',FIXLEN=1)")[1]);
  }

  @Test
  void positionsCountBytesOfNonAsciiRecords() {
    // In ISO-8859-1 each accented letter is one byte, so FIXLEN=3 holds D, É and J. The À
    // delimiter byte is consumed, so the second field starts at ";".
    byte[] record = "D\u00c9J\u00c0;VU".getBytes(StandardCharsets.ISO_8859_1);
    assertArrayEquals(new String[] {"D\u00c9J", ";VU"},
        SortParseParser.parse(record, false, "%01=(ENDBEFR=X'C0',FIXLEN=3),%02=(FIXLEN=3)")[1]);
  }
}
