package com.welbenex.jcl;

/**
 * Parsing of JCS (VSE job control) statements.
 */
public class JCSParser {

    /**
     * The DD card of "// ASSGN SYSnnn,device[,TEMP|PERM]": named after the logical unit, with the
     * device; the assignment is temporary unless PERM is given. Throws IllegalArgumentException for
     * anything else.
     */
    public static DDCard createDDCardForAssignStatement(String statement, int jobID) {
        String text = statement.trim();
        // Without a leading "//" there are no words, so the check below rejects the statement.
        String[] words = text.startsWith("//") ? text.substring(2).trim().split("\\s+") : new String[0];
        if (words.length < 2 || !words[0].equalsIgnoreCase("ASSGN")) {
            throw new IllegalArgumentException("Not an ASSGN statement: " + text);
        }
        // Only the first word after ASSGN is read; upper-casing lets "perm" count as PERM.
        // Example: "// ASSGN SYS005,TAPE,PERM" gives name SYS005, device TAPE, permanent.
        String[] operands = words[1].toUpperCase().split(",");
        if (operands.length < 2 || operands[0].isEmpty() || operands[1].isEmpty()) {
            throw new IllegalArgumentException("ASSGN needs a logical unit and a device: " + text);
        }
        DDCard dd = new DDCard(null, jobID);
        dd.setDDName(operands[0]);
        dd.ddAssgnDevice = operands[1];
        dd.ddAssgnTemp = true;
        for (int i = 2; i < operands.length; i++) {
            if (operands[i].equals("PERM")) {
                dd.ddAssgnTemp = false;
            }
        }
        return dd;
    }
}
