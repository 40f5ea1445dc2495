package com.welbenex.jcl;

import java.util.HashMap;

/**
 * The values an IF expression tests, by upper-case name: "STEP1.RC" (a step's return code),
 * "RC" (the highest so far), "ABEND" and "STEP1.ABEND" ("TRUE" after an abend),
 * "STEP1.ABENDCC" (for example "S0C4" or "U0100"), "STEP1.RUN" ("TRUE" once the step ran).
 */
public class NameValue extends HashMap<String, String> {
}
