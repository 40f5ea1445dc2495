/*
 * Checks SortUtils.getSummedRecords on a sorted file of 9-byte records. Consecutive records with
 * an equal CH key are merged into one record whose zoned, packed and binary fields hold the sums.
 * A sum too wide for its field throws SumOverflowException.
 */
package com.welbenex.pgm.sort;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welbenex.pgm.UtilsParser;
import com.welbenex.pgm.exception.SumOverflowException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SortSumTest {

    /**
     * Triples of 1-based start, length and format: zoned in bytes 3-5, packed in bytes 6-7, binary
     * in bytes 8-9.
     */
    private static final List<String> SUM = List.of("3", "3", "ZD", "6", "2", "PD", "8", "2", "BI");
    private static final List<UtilsParser.SortFieldSpec> KEY = List.of(new UtilsParser.SortFieldSpec(1, 2, "CH", true));

    /** key (2 bytes CH), zoned (3, last byte carries the sign), packed (2), binary (2) */
    private static byte[] record(String key, String zoned, int zonedLast, int packed1, int packed2, int bin1, int bin2) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes((key + zoned).getBytes(StandardCharsets.ISO_8859_1));
        for (int b : new int[] {zonedLast, packed1, packed2, bin1, bin2}) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    void recordsWithEqualKeysAreSummedInTheirFormats(@TempDir Path dir) throws Exception {
        Path sorted = dir.resolve("sorted.dat");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(record("K1", "01", 0x30, 0x01, 0x5C, 0x00, 0x01));  // +10, +15, 1
        data.writeBytes(record("K1", "02", 0x75, 0x00, 0x3D, 0x00, 0xFF));  // -25, -3, 255
        data.writeBytes(record("K2", "00", 0x31, 0x00, 0x1C, 0x00, 0x00));
        Files.write(sorted, data.toByteArray());

        List<byte[]> summed = new SortUtils(StandardCharsets.ISO_8859_1).getSummedRecords(sorted.toFile(), 9, SUM, KEY);
        assertEquals(2, summed.size());
        // The sums are written back in each field's own encoding: zoned 10 + -25 = -15 becomes
        // '0','1',0x75; packed 15 + -3 = +12 becomes 0x01,0x2C; binary 1 + 255 = 256 becomes
        // 0x01,0x00.
        assertArrayEquals(record("K1", "01", 0x75, 0x01, 0x2C, 0x01, 0x00), summed.get(0)); // -15, +12, 256
        // K2 has no record with an equal key, so it comes back byte for byte.
        assertArrayEquals(record("K2", "00", 0x31, 0x00, 0x1C, 0x00, 0x00), summed.get(1));

        // The same file is reused, and reset empties the buffer so the second case holds only its
        // two records.
        data.reset();
        data.writeBytes(record("K1", "99", 0x39, 0x00, 0x0C, 0x00, 0x00));  // 999 + 1 needs 4 digits
        data.writeBytes(record("K1", "00", 0x31, 0x00, 0x0C, 0x00, 0x00));
        Files.write(sorted, data.toByteArray());
        assertThrows(SumOverflowException.class,
                () -> new SortUtils(StandardCharsets.ISO_8859_1).getSummedRecords(sorted.toFile(), 9, SUM, KEY));
    }
}
