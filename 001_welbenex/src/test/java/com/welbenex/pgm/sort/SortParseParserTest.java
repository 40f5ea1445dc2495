package com.welbenex.pgm.sort;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class SortParseParserTest {

  private static String[][] parse(String record, String stmt) {
    return SortParseParser.parse(record.getBytes(), false, stmt);
  }

  @Test
  void parsesDelimitedFields() {
    String[][] r = parse("ABC,DEF,GHI",
        "PARSE=(%01=(ENDBEFR=C',',FIXLEN=5),%02=(ENDBEFR=C',',FIXLEN=5),%03=(FIXLEN=5))");
    assertArrayEquals(new String[] {"%01", "%02", "%03"}, r[0]);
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
}
