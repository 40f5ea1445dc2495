// Stand-in for the COBOL runtime (the host, not available here): a block of program storage, with
// exactly the members HSORT's field comparators call.
package com.welbenex.ecs.exec;

public class Memory {
    final byte[] bytes;

    /** Storage backed by bytes (not copied). */
    public Memory(byte[] bytes) {
        this.bytes = bytes;
    }
}
