/*
 * Checks that APIUtils.prepareJobLines turns a job's deck, given as JSON text or as a
 * SubmitJobFileDTO, into lines. It replaces &NAME parameters from the job's own name and value
 * lists and from a passed map, and removes HTML tags and entities. It rejects name and value lists
 * of unequal length, and it keeps non-ASCII characters under a configured job charset.
 */
package com.welbenex.api.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welbenex.api.dto.SubmitJobFileDTO;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;

class APIUtilsTest {

  @Test
  void deckParametersAreSubstituted() throws Exception {
    String jobJson = "{\"deck\":\"// EXEC &PGM\\r\\n// DLBL &FILE\",\"paramNames\":[\"FILE\"],\"paramValues\":[\"MY.DATA\"]}";
    // The value PAY$1 must come out literally, so $1 is not read as a group reference. The \r\n in
    // the deck splits it into two lines.
    assertArrayEquals(new String[] { "// EXEC PAY$1", "// DLBL MY.DATA" },
        APIUtils.prepareJobLines(jobJson, Map.of("PGM", "PAY$1"), null));

    // &&(PGM) is the bracketed form of the same parameter. The <p> tags disappear and &amp;
    // becomes & in the output lines.
    SubmitJobFileDTO job = new ObjectMapper().readValue(
        "{\"deck\":\"<p>// EXEC &&(PGM)</p>// JOB A&amp;B\",\"paramNames\":[\"PGM\"],\"paramValues\":[\"P1\"]}",
        SubmitJobFileDTO.class);
    assertArrayEquals(new String[] { "// EXEC P1", "// JOB A&B" }, APIUtils.prepareJobLines(job));

    // Two names against one value must fail rather than be paired short.
    assertThrows(RuntimeException.class, () -> APIUtils.prepareJobLines(
        "{\"deck\":\"// EXEC &PGM\",\"paramNames\":[\"PGM\",\"X\"],\"paramValues\":[\"P\"]}", null));
  }

  @Test
  void nonAsciiDeckKeepsItsCharacters() throws Exception {
    // The settings folder comes from the ebppropdir environment variable, so it must be set.
    // ISO-8859-1 is written as the job charset before the call.
    Path settings = Files.createDirectories(Path.of(System.getenv("ebppropdir")));
    Files.writeString(settings.resolve("ebp.properties"), "jobcharset=ISO-8859-1\n");
    // The accented character is expected back unchanged after passing through the job charset.
    assertArrayEquals(new String[] { "// DLBL CAF\u00c9" }, APIUtils.prepareJobLines(null, "// DLBL CAF\u00c9"));
  }
}
