// Stand-in for the COBOL runtime (the host, not available here): a packed decimal item. Two digits
// per byte, the low half of the last byte is the sign: D or B mean negative.
package com.welbenex.ecs.exec;

import java.math.BigDecimal;
import java.math.BigInteger;

public class PackedDecimalI extends BignumType {
    @Override
    BigDecimal decode(byte[] item) {
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < item.length * 2 - 1; i++) {
            int digit = i % 2 == 0 ? (item[i / 2] >> 4) & 0x0F : item[i / 2] & 0x0F;
            value = value.multiply(BigInteger.TEN).add(BigInteger.valueOf(digit));
        }
        int sign = item.length == 0 ? 0 : item[item.length - 1] & 0x0F;
        return new BigDecimal(sign == 0xD || sign == 0xB ? value.negate() : value);
    }
}
