/*
 * Sorts small byte records with HSortComparator and compares the hex of the result. The key is one
 * field spanning the whole record, or two one-byte fields, so each case shows the order one key
 * format gives. Bad digits, bad signs or an unknown format make the sort throw
 * IllegalArgumentException.
 */
package com.welbenex.pgm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class HSortComparatorTest {

    /**
     * Sorts a copy of the records by one key that starts at byte 1 and spans the length of the
     * first record, and returns them as hex strings.
     */
    private static List<String> sort(String format, boolean ascending, Charset charset, byte[]... records) {
        List<byte[]> list = new ArrayList<>(Arrays.asList(records));
        list.sort(new HSortComparator(List.of(new UtilsParser.SortFieldSpec(1, records[0].length, format, ascending)),
                charset));
        return list.stream().map(HSortComparatorTest::hex).collect(Collectors.toList());
    }

    /**
     * Narrows each int to a byte, so 0xFF becomes -1 in Java.
     */
    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    /**
     * ISO-8859-1 maps each character to one byte, so s gives exactly the bytes of the text.
     */
    private static byte[] s(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void recordsOrderedByKeyFormat() {
        // CH with ISO-8859-1: EBCDIC order, lower case < upper case < digits; other charsets: Unicode
        // order. Equal first keys fall to the second key (here descending).
        assertEquals(List.of(hex(s("a")), hex(s("B")), hex(s("0"))),
                sort("CH", true, StandardCharsets.ISO_8859_1, s("0"), s("B"), s("a")));
        assertEquals(List.of(hex(s("0")), hex(s("B")), hex(s("a"))),
                sort("CH", true, StandardCharsets.UTF_8, s("a"), s("0"), s("B")));
        // All three records start with A, so only the second byte decides, sorted descending: C,
        // B, A.
        List<byte[]> twoKeys = new ArrayList<>(List.of(s("AA"), s("AC"), s("AB")));
        twoKeys.sort(new HSortComparator(List.of(new UtilsParser.SortFieldSpec(1, 1, "CH", true),
                new UtilsParser.SortFieldSpec(2, 1, "CH", false)), StandardCharsets.ISO_8859_1));
        assertEquals(List.of("AC", "AB", "AA"), twoKeys.stream().map(r -> new String(r, StandardCharsets.ISO_8859_1)).toList());

        // BI unsigned big-endian: 255 < 256 < 65280
        assertEquals(List.of("00FF", "0100", "FF00"), sort("BI", true, StandardCharsets.ISO_8859_1,
                b(0x01, 0x00), b(0xFF, 0x00), b(0x00, 0xFF)));
        // ZD, ASCII sign zone 7 is negative: -123 < 50 < 123, descending reversed
        assertEquals(List.of("313233", "303530", "313273"), sort("ZD", false, StandardCharsets.ISO_8859_1,
                s("050"), s("12s"), s("123")));
        // PD: -123 < 5 < +123
        assertEquals(List.of("123D", "005C", "123C"), sort("PD", true, StandardCharsets.ISO_8859_1,
                b(0x12, 0x3C), b(0x00, 0x5C), b(0x12, 0x3D)));
        // Descending reverses the same three keys: +123, 5, -123.
        assertEquals(List.of("123C", "005C", "123D"), sort("PD", false, StandardCharsets.ISO_8859_1,
                b(0x12, 0x3C), b(0x00, 0x5C), b(0x12, 0x3D)));
    }

    @Test
    void invalidDataOrFormatIsRefused() {
        // Packed 0x12,0x34 ends in nibble 4, which the comparator does not accept as a sign.
        assertThrows(IllegalArgumentException.class,
                () -> sort("PD", true, StandardCharsets.ISO_8859_1, b(0x12, 0x3C), b(0x12, 0x34)));
        // 0x1A holds the nibble A in a digit position.
        assertThrows(IllegalArgumentException.class,
                () -> sort("PD", true, StandardCharsets.ISO_8859_1, b(0x1A, 0x3C), b(0x12, 0x3C)));
        // Zoned 1A3 holds a letter in its middle digit byte.
        assertThrows(IllegalArgumentException.class,
                () -> sort("ZD", true, StandardCharsets.ISO_8859_1, s("1A3"), s("123")));
        // XX names no key format, so the comparator refuses it.
        assertThrows(IllegalArgumentException.class,
                () -> sort("XX", true, StandardCharsets.ISO_8859_1, s("1"), s("2")));
    }
}
