// Stand-in for the COBOL runtime (the host, not available here): its error reporting, as FB2LSEQ
// calls it when its run fails.
package com.welbenex.ecs.exec;

public class CobolException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Writes the failure of the program to standard error; when exit is true the application ends
     * at once with its return code.
     */
    public static void dumpError(ICobolProgram program, Throwable error, boolean exit) {
        System.err.println("Program " + (program == null ? "?" : program.getClass().getSimpleName()) + " failed:");
        error.printStackTrace();
        if (exit) {
            Context.applicationExit();
        }
    }
}
