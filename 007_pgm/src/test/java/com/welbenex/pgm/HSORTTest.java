/*
 * Tests the HSORT batch program end to end by starting it as a separate JVM in a temporary step
 * folder and comparing the files it writes. Each test builds its step through run, which writes
 * the JCL, the SYSIN cards, a properties file and the input data. It then maps each DD name to a
 * file through a DD_ environment variable. Inputs are fixed 80-byte records laid end to end with
 * no line separators, so expected outputs are compared as one joined string.
 */
package com.welbenex.pgm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HSORT runs as a batch step does: its own JVM in the step folder, DDs in DD_ variables, SYSIN on stdin. */
class HSORTTest {

    /**
     * SORTIN and SORTOUT both declare fixed 80-byte records, which matches the padding that
     * records applies to the test data.
     */
    private static final String JCL = "//SORTSTEP EXEC PGM=HSORT\n"
            + "//SORTIN   DD DSN=MY.INPUT,DISP=SHR,\n//   DCB=(RECFM=F,LRECL=80)\n"
            + "//SORTOUT  DD DSN=MY.OUTPUT,DISP=(NEW,CATLG),\n//   DCB=(RECFM=F,LRECL=80)\n//SYSIN    DD *\n";
    private static final String[] INPUT = {"CCC REC00 00001", "AAA REC01 00011", "BBB REC02 00021",
        "aaa REC03 00031", "000 REC04 00041", "AAA REC06 00061", "BBB REC07 00071"};

    @TempDir
    Path step;

    /**
     * Returns the child process's exit code. Each dds entry has the form NAME=file and must
     * contain an equals sign, because the name is cut at the first one. in.dat is rewritten on
     * every call, even for tests that give no SORTIN.
     */
    private int run(String jcl, String sysIn, String... dds) throws Exception {
        Files.writeString(step.resolve("sort.jcl"), jcl);
        Files.writeString(step.resolve("sysin.txt"), sysIn);
        // The file charset is set to ISO-8859-1, the same charset used to write in.dat and to read
        // outputs, so each character is one byte.
        Files.writeString(step.resolve("ebp.properties"), "ebp.fileforsort.charset=ISO-8859-1\n");
        Files.writeString(step.resolve("in.dat"), String.join("", records(INPUT)), StandardCharsets.ISO_8859_1);
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The child runs on this JVM's own classpath, reads SYSIN from stdin, and writes stdout
        // and stderr together into sysprint.txt.
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.welbenex.pgm.HSORT")
                .directory(step.toFile())
                .redirectInput(step.resolve("sysin.txt").toFile())
                .redirectErrorStream(true)
                .redirectOutput(step.resolve("sysprint.txt").toFile());
        // ebppropdir is set to the step folder, which is where ebp.properties was just written.
        pb.environment().put("ebppropdir", step.toString());
        for (String dd : dds) {
            pb.environment().put("DD_" + dd.substring(0, dd.indexOf('=')), dd.substring(dd.indexOf('=') + 1));
        }
        return pb.start().waitFor();
    }

    private static List<String> records(String... lines) {
        List<String> records = new ArrayList<>();
        for (String line : lines) {
            // Pads each line with spaces to 80 characters; a longer line is kept whole, not cut.
            records.add(String.format("%-80s", line));
        }
        return records;
    }

    private String output(String name) throws Exception {
        return Files.readString(step.resolve(name), StandardCharsets.ISO_8859_1);
    }

    @Test
    void sortsSortinIntoSortoutInEbcdicOrder() throws Exception {
        // In EBCDIC, lower case sorts before upper case and digits sort after letters, so aaa
        // comes first and 000 last. Tied keys, such as the two AAA records, keep their input
        // order.
        assertEquals(0, run(JCL, " SORT FIELDS=(1,3,CH,A)\n", "SORTIN=in.dat", "SORTOUT=out.dat"));
        assertEquals(String.join("", records("aaa REC03 00031", "AAA REC01 00011", "AAA REC06 00061",
                "BBB REC02 00021", "BBB REC07 00071", "CCC REC00 00001", "000 REC04 00041")), output("out.dat"));
    }

    @Test
    void includeThenSumThenOutrec() throws Exception {
        // AND binds tighter than OR here: every AAA record passes, but of the BBB records only the
        // one with 00071 in columns 11-15 passes. SUM then adds the AAA amounts, 11 + 61 = 72, and
        // OUTREC builds 9-byte records with no padding.
        String sysIn = " SORT FIELDS=(1,3,CH,A)\n"
                + " INCLUDE COND=(1,3,CH,EQ,C'AAA',OR,1,3,CH,EQ,C'BBB',AND,11,5,ZD,GT,+30)\n"
                + " SUM FIELDS=(11,5,ZD)\n"
                + " OUTREC FIELDS=(1,3,C'=',11,5)\n";
        assertEquals(0, run(JCL, sysIn, "SORTIN=in.dat", "SORTOUT=out.dat"));
        assertEquals("AAA=00072BBB=00071", output("out.dat"));
    }

    @Test
    void eachOutfilGetsItsOwnFilterAndLayout() throws Exception {
        // File 2 drops the AAA records and rebuilds each remaining one as columns 5-9, a slash and
        // columns 1-3, giving 9 bytes per record. File 1 keeps full 80-byte records.
        String sysIn = " SORT FIELDS=(1,3,CH,A)\n"
                + " OUTFIL FILES=1,INCLUDE=(1,3,CH,EQ,C'AAA')\n"
                + " OUTFIL FILES=2,OMIT=(1,3,CH,EQ,C'AAA'),\n"
                + "   OUTREC=(5,5,C'/',1,3)\n";
        assertEquals(0, run(JCL, sysIn, "SORTIN=in.dat", "SORTOF1=of1.dat", "SORTOF2=of2.dat"));
        assertEquals(String.join("", records("AAA REC01 00011", "AAA REC06 00061")), output("of1.dat"));
        assertEquals("REC03/aaaREC02/BBBREC07/BBBREC00/CCCREC04/000", output("of2.dat"));
    }

    @Test
    void inpfilSysiptSortsTheCardsAfterEnd() throws Exception {
        String jcl = "//SORTSTEP EXEC PGM=HSORT\n//SORTOUT  DD DSN=MY.OUTPUT,DISP=(NEW,CATLG)\n//SYSIN    DD *\n"
                + " INPFIL SYSIPT\n";
        // The cards after END are the data to sort. The last check confirms that the step's JCL
        // was rewritten to read them from sysipt.txt.
        assertEquals(0, run(jcl, " SORT FIELDS=(1,3,CH,A)\n END\nCCC THIRD\nAAA FIRST\nBBB SECOND\n", "SORTOUT=out.dat"));
        assertEquals(String.join("", records("AAA FIRST", "BBB SECOND", "CCC THIRD")), output("out.dat"));
        assertTrue(output("sort.jcl").contains("//   DSN=sysipt.txt,"));
    }

    @Test
    void failedSortLeavesNoOldSortout() throws Exception {
        Files.writeString(step.resolve("out.dat"), "OLD RESULT");
        // A PD key over character records makes the run end with a non-zero code, and the old
        // out.dat must then be gone rather than left in place.
        assertNotEquals(0, run(JCL, " SORT FIELDS=(1,3,PD,A)\n", "SORTIN=in.dat", "SORTOUT=out.dat"));
        assertFalse(new File(step.toFile(), "out.dat").exists());
    }
}
