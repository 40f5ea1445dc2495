// Stand-in for the COBOL runtime (the host, not available here): a numeric data item laid over
// program storage, with exactly the members HSORT's field comparators call. Subclasses decode the
// item's bytes for real.
package com.welbenex.ecs.exec;

import java.math.BigDecimal;

public abstract class BignumType {
    private Memory memory;
    private int offset;
    private int length;

    /**
     * Binds this item to length bytes of memory at offset. The runtime's name, picture and layout
     * arguments (the six references and the flags) are not used by the stand-in.
     */
    public void declare(Memory memory, int offset, int length, Object unused1, Object unused2, Object unused3,
            Object unused4, Object unused5, Object unused6, int flags) {
        this.memory = memory;
        this.offset = offset;
        this.length = length;
    }

    /** The item's value. */
    public BigDecimal toBigDecimal() {
        byte[] item = new byte[length];
        System.arraycopy(memory.bytes, offset, item, 0, length);
        return decode(item);
    }

    abstract BigDecimal decode(byte[] item);
}
