/*
 * Static console logging helpers for a sort run. Each method builds one message and passes it to
 * printToSystemOut or printToSystemErr, which hand it to print, where the current time of day is
 * prepended before println. Nothing keeps state, so the methods can be called in any order. Error
 * messages go to standard error with an "Error: " prefix.
 */
package com.welbenex.pgm.sort;

import com.welbenex.jcl.DCB;
import com.welbenex.pgm.Utils;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

public class SortMessagingService {

    /**
     * Progress interval for logWrittingRecordsToFile: a running count is logged only when it is a
     * multiple of this value, e.g. 2000000 is logged but 2500000 is not.
     */
    public static final int RECORDS_STEP = 1000000;

    public static void printCharset(Charset charset) {
        printToSystemOut("The charset that is used is: " + charset.displayName());
    }

    public static void printCommands(List<String> sysIn) {
        printToSystemOut("Commands that are executed are taken from here:");
        sysIn.stream().forEach(in -> printToSystemOut(in));
    }

    /**
     * The checks run in a fixed order: VSAM organization first, then fixed length, then whether
     * any of three protocols is set. Any exception thrown by these DCB checks is reported as an
     * undeterminable type instead of propagating.
     */
    public static void printOutputRecordType(DCB dcb){
        try {
            if(dcb.isOrganization(DCB.Organization.VS)) {
                printToSystemOut("The output type is VSAM");
            } else {
                if(dcb.isFixed()) {
                    printToSystemOut("The output type is fixed length");
                } else {
                    // Variable-length output with none of SYNC, IBMV or IBMVB is reported as line
                    // sequential; with any one of them it is reported as carrying record
                    // descriptor words.
                    if(!dcb.hasProtocol(DCB.Protocol.SYNC) && 
                       !dcb.hasProtocol(DCB.Protocol.IBMV) &&
                       !dcb.hasProtocol(DCB.Protocol.IBMVB)){
                        printToSystemOut("The output type is line sequential");
                    } else {
                        printToSystemOut("The output type is record descriptor word (RDW)");
                    }
                }
            }
        } catch (Exception exc) {
            printToSystemOut("The output type cannot be determined");
        }
    }

    public static void printInputOutput(List<File> inputFiles, Map<File, File> tempOutputFiles) {
        for(File inputFile : inputFiles) {
            String name = inputFile.getName();
            // An input file named exactly sysipt.txt is left out of the log.
            if(!name.equals("sysipt.txt")){
                printToSystemOut("Input is read from: " + inputFile.getName());
            }
        }
        // Keys are the final output files and values are the temporary files written for them.
        for(File outputFile : tempOutputFiles.keySet()) {
            printToSystemOut("Temporary output is written to: " + tempOutputFiles.get(outputFile).getName() + " for output " + outputFile.getName());
        }
    }

    public static void printInputLength(int length) {
        printToSystemOut("Length of input records is: " + length);
    }

    public static void printInrecLength(int length) {
        printToSystemOut("Record length after INREC is performed is: " + length);
    }

    public static void printOutrecLength(int length) {
        printToSystemOut("Record length after OUTREC is performed is: " + length);
    }

    public static void printDisposition(Utils.Disp disposition) {
        printToSystemOut("Disposition is: " + disposition.name());
    }

    public static void printRC(int utilRC) {
        printToSystemOut("HSORT terminated with CC: " + utilRC);
    }

    public static void printDatabaseAndTableNames(String databaseName, String tableName) {
        printToSystemOut(String.format("Reading from table - %s DB URL - %s ", tableName, databaseName));
    }

    public static void logWrittingRecordsToFile(long numRecords, String outFile, boolean lastLog) {
        // lastLog forces a final line, so a total that is not a multiple of RECORDS_STEP still
        // gets logged. A count of zero also passes the modulo test.
        if (numRecords % RECORDS_STEP == 0 || lastLog)
            printToSystemOut(String.format("%d records in total are written to %s file on disk.", numRecords, outFile));
    }

    public static void printToSystemOut(String message) {
        print(System.out, message);
    }

    public static void printToSystemErr(String message) {
        print(System.err, "Error: " + message);
    }

    /**
     * LocalTime gives only the time of day, so log lines carry no date.
     */
    public static void print(PrintStream ps, String message) {
        ps.println(LocalTime.now() + " " + message);
    }
}
