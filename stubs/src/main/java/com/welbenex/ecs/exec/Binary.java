// Stand-in for the COBOL runtime (the host, not available here): an unsigned big-endian binary item.
package com.welbenex.ecs.exec;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Binary extends BignumType {
    @Override
    BigDecimal decode(byte[] item) {
        return new BigDecimal(new BigInteger(1, item));
    }
}
