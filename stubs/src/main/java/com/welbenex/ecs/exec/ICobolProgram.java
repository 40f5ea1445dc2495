// Stand-in for the COBOL runtime (the host, not available here): the interface its programs implement,
// as FB2LSEQ uses it.
package com.welbenex.ecs.exec;

import java.io.Serializable;

public interface ICobolProgram extends Serializable {
}
