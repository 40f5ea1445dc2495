// Stand-in for the COBOL runtime (the host, not available here): a zoned decimal (display) item.
// Each byte holds a digit in its low half; the high half of the last byte is the sign: 7 (ASCII),
// D or B (EBCDIC) mean negative.
package com.welbenex.ecs.exec;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DisplayH extends BignumType {
    @Override
    BigDecimal decode(byte[] item) {
        BigInteger value = BigInteger.ZERO;
        for (byte b : item) {
            value = value.multiply(BigInteger.TEN).add(BigInteger.valueOf(b & 0x0F));
        }
        int sign = item.length == 0 ? 0 : (item[item.length - 1] >> 4) & 0x0F;
        return new BigDecimal(sign == 0x7 || sign == 0xD || sign == 0xB ? value.negate() : value);
    }
}
