// Stand-in for the COBOL runtime (the host, not available here): the run context of a program and
// of the application, with exactly the members FB2LSEQ calls. The application's return code becomes
// the process exit code.
package com.welbenex.ecs.exec;

public class Context {
    /** The return code the application ends with. */
    public static int appReturnCode = 0;

    private Context parent;
    private int returnCode;

    public Context(Context parent, String programId, ICobolProgram program) {
        setupContext(parent, programId, program);
    }

    /** Starts an application whose main program is program, run with the command line args. */
    public static void initializeApplication(ICobolProgram program, String[] args) {
        appReturnCode = 0;
    }

    /** Sets this context up for a run of program programId, called from parent (null for a main program). */
    public void setupContext(Context parent, String programId, ICobolProgram program) {
        this.parent = parent;
        this.returnCode = 0;
    }

    public int getReturnInt() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /** The program ends: its return code goes to its caller, or to the application for a main program. */
    public void exit() {
        if (parent != null) {
            parent.setReturnCode(returnCode);
        } else {
            appReturnCode = returnCode;
        }
    }

    /** Ends the application with its return code as the process exit code. */
    public static void applicationExit() {
        System.out.flush();
        System.err.flush();
        System.exit(appReturnCode);
    }
}
