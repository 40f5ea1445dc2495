// Stand-in for the COBOL runtime (the host, not available here): the parameter list of a CALL, which
// FB2LSEQ only names in its call signatures.
package com.welbenex.ecs.exec;

public class parameterList {
}
