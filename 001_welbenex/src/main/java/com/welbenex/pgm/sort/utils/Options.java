package com.welbenex.pgm.sort.utils;

import com.welbenex.pgm.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Options class reads System input and utility arguments to parse skiprec, stopaft and nrecs. Default value of all is 0.
 * Values from the utility arguments override those read from System input.
 */
public class Options {
    private int skiprec;
    private int nrecs;
    private int stopaft;
    private int skippedCount = 0;    // Counter to track how many records have been skipped
    private static final String NRECS_OPTION = "NRECS=";
    private static final String STOPAFT_OPTION = "STOPAFT=";
    private static final String SKIPREC_OPTION = "SKIPREC=";
    private static final String OPTION_PREFIX = "OPTION ";
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^\\d+");

    public Options(List<String> sysIn) {
        populateOptions(sysIn);
    }

    /**
     * SYSIN lines are read first and utility arguments second, so a later assignment wins; a
     * repeated option keeps its last value. NRECS is read only from SYSIN.
     */
    private void populateOptions(List<String> sysIn) {
        for (String line : sysIn) {
            line = line.trim();
            // SKIPREC and NRECS count only on lines starting with "OPTION " after trimming, while
            // STOPAFT is accepted on any line.
            if (line.startsWith(OPTION_PREFIX)) {
                if (line.contains(SKIPREC_OPTION)) {
                    skiprec = extractNumber(line, SKIPREC_OPTION);
                }

                if (line.contains(NRECS_OPTION)) {
                    nrecs = extractNumber(line, NRECS_OPTION);
                }
            }

            if (line.contains(STOPAFT_OPTION)) {
                stopaft = extractNumber(line, STOPAFT_OPTION);
            }
        }

        if (Utils.UtilArgs != null) {
            for (String utilArg : Utils.UtilArgs) {
                if (utilArg.contains(SKIPREC_OPTION)) {
                    skiprec = extractNumber(utilArg, SKIPREC_OPTION);
                }
                if (utilArg.contains(STOPAFT_OPTION)) {
                    stopaft = extractNumber(utilArg, STOPAFT_OPTION);
                }
            }
        }
    }

    private int extractNumber(String line, String option) {
        // Only the first occurrence of the option in the line is used.
        int startIdx = line.indexOf(option) + option.length();
        // Digits must follow the '=' directly: "SKIPREC=25,X" gives 25, while "SKIPREC= 25" or
        // "SKIPREC=-5" gives 0.
        Matcher m = NUMBER_PATTERN.matcher(line.substring(startIdx));
        // A run of digits too large for an int makes parseInt throw NumberFormatException.
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    public int getSkiprec() {
        return skiprec;
    }

    public int getNrecs() {
        return nrecs;
    }

    public int getStopaft() {
        return stopaft;
    }

    /**
     * Set the number of records that have been skipped
     */
    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    /**
     * Get the number of records that have been skipped
     */
    public int getSkippedCount() {
        return skippedCount;
    }
}
