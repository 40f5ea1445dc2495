package com.welbenex.pgm.sort;

import com.welbenex.ecs.exec.BignumType;
import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.DisplayH;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.PackedDecimalI;
import com.welbenex.pgm.UtilsParser;
import com.welbenex.pgm.exception.SumOverflowException;
import com.welbenex.pgm.sort.conditions.ExpressionEvaluator;
import com.welbenex.pgm.sort.conditions.IncludeCondition;
import com.welbenex.pgm.sort.expressions.ComplexExpression;
import com.welbenex.pgm.sort.expressions.SortExpression;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

/**
 * Record work of the sort: keys, INCLUDE/OMIT, INREC/OUTREC reshaping and SUM, on records whose
 * character data is in the given charset. Numbers are zoned (ZD), packed (PD) or unsigned binary
 * (BI), as the COBOL runtime's data types read them.
 */
public class SortUtils {

    private final Charset charset;

    public SortUtils(Charset charset) {
        this.charset = charset;
    }

    public List<UtilsParser.SortFieldSpec> getSortFieldSpecs(List<SortExpression> sortExpressions) {
        List<UtilsParser.SortFieldSpec> specs = new ArrayList<>();
        for (SortExpression e : sortExpressions) {
            specs.add(new UtilsParser.SortFieldSpec(e.start, e.length, e.format, e.ascending));
        }
        return specs;
    }

    /**
     * Whether the record is kept: with no conditions always; else when the conditions hold (INCLUDE)
     * or do not hold (OMIT).
     */
    public boolean isConditionApplied(byte[] record, List<IncludeCondition> conditions, boolean isInclude) {
        // null means no INCLUDE or OMIT statement, as parseIncludeCondition returns; an empty list
        // still goes to the evaluator.
        if (conditions == null) {
            return true;
        }
        // Comparing with isInclude turns the result round for OMIT: a record meeting the condition
        // is dropped.
        return new ExpressionEvaluator(conditions).evaluate(record, charset) == isInclude;
    }

    /**
     * The record built from INREC/OUTREC fields: "p","l" copies l bytes from position p, nC'text' is
     * text n times, nX is n blanks; the record itself when there are no fields.
     */
    public byte[] manipulateRecord(byte[] record, List<String> fields) {
        // null is what getFieldsFor gives without the card; an empty list gives an empty record.
        if (fields == null) {
            return record;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i).trim();
            // A bare number starts a p,l pair; the next item is taken as its length.
            if (field.matches("\\d+")) {
                int start = Integer.parseInt(field);
                i++;
                int length = Integer.parseInt(fields.get(i).trim());
                // A field reaching past the record end is zero-filled by copyOfRange; a start
                // beyond length + 1 throws.
                out.writeBytes(Arrays.copyOfRange(record, start - 1, start - 1 + length));
            } else if (field.matches("^\\d*C'.*'$")) {
                int c = field.indexOf('C');
                // No count before C means once: 3C'AB' gives ABABAB.
                int times = c == 0 ? 1 : Integer.parseInt(field.substring(0, c));
                out.writeBytes(text(field.substring(c)).repeat(times).getBytes(charset));
            } else if (field.matches("^\\d*X$")) {
                int times = field.length() == 1 ? 1 : Integer.parseInt(field.substring(0, field.length() - 1));
                out.writeBytes(" ".repeat(times).getBytes(charset));
            }
        }
        return out.toByteArray();
    }

    /**
     * Reads the sorted records of file and keeps the first of each run of records with equal keys;
     * the SUM fields (p,l,f triples, or NONE) of the others are added into it.
     *
     * @throws SumOverflowException when a sum does not fit its field
     */
    public List<byte[]> getSummedRecords(File file, int recordLength, List<String> sumFields,
            List<UtilsParser.SortFieldSpec> sortFieldSpecs) throws IOException {
        List<byte[]> result = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            byte[] current = null;
            byte[] record;
            // A short last record is kept at its short length; an empty read ends the loop.
            while ((record = in.readNBytes(recordLength)).length > 0) {
                // Only neighbouring records are compared, so the file must already be sorted on
                // these keys; with no keys every record matches the first.
                if (current != null && sameKeys(current, record, sortFieldSpecs)) {
                    // NONE yields no triples, so duplicates are dropped without summing.
                    for (int f = 0; f + 2 < sumFields.size(); f += 3) {
                        // Sums go into current, the array already held in result.
                        addField(current, record, Integer.parseInt(sumFields.get(f)),
                                Integer.parseInt(sumFields.get(f + 1)), sumFields.get(f + 2));
                    }
                } else {
                    current = record;
                    result.add(current);
                }
            }
        }
        return result;
    }

    /**
     * Every byte needs zone 3 (ASCII digit) or F (EBCDIC digit) and a digit 0-9; only the last
     * byte may carry sign zone 7, C or D. An empty field passes.
     */
    public static boolean isValidZonedDecimal(byte[] field) {
        for (int i = 0; i < field.length; i++) {
            int zone = (field[i] >> 4) & 0x0F;
            boolean validZone = zone == 0x3 || zone == 0xF
                    || (i == field.length - 1 && (zone == 0x7 || zone == 0xC || zone == 0xD));
            if (!validZone || (field[i] & 0x0F) > 9) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every nibble is a digit 0-9 except the last, which must be a sign A-F: 0x12 0x3C passes.
     */
    public static boolean isValidPackedDecimal(byte[] field) {
        for (int i = 0; i < field.length * 2; i++) {
            int nibble = i % 2 == 0 ? (field[i / 2] >> 4) & 0x0F : field[i / 2] & 0x0F;
            if (i == field.length * 2 - 1 ? nibble < 0xA : nibble > 9) {
                return false;
            }
        }
        // An empty field has no sign nibble and fails.
        return field.length > 0;
    }

    /** The SQL Server expression of a field of the "data" column, read as format. */
    public static String castToType(String format, int start, int length) {
        // SUBSTRING is 1-based like the card positions, so start passes through unchanged.
        String field = String.format("SUBSTRING(data, %d, %d)", start, length);
        switch (format) {
            case "BI":
                return "CAST(" + field + " AS BIGINT)";
            case "ZD":
                // DECIMAL(31, 0) takes up to 31 digits, no fraction.
                return String.format("CAST(CAST(%s AS VARCHAR(%d)) AS DECIMAL(31, 0))", field, length);
            default:
                // Other formats, PD included, stay the raw substring.
                return field;
        }
    }

    /**
     * Compares the condition's field of the record with its constant: C'...' and X'...' byte by
     * byte (the constant padded with blanks or zeros to the field's length), numbers by value.
     */
    public static boolean evaluateCondition(IncludeCondition condition, byte[] record, Charset charset) {
        ComplexExpression e = condition.expression;
        byte[] field = Arrays.copyOfRange(record, e.start - 1, e.start - 1 + e.length);
        // The constant's form, not the format, decides: a C'...' or X'...' constant compares bytes
        // even against a ZD field.
        Object constant = constantValue(e.constant, e.length, charset);
        // Unsigned, so bytes 0x80-0xFF sort above 0x7F.
        int result = constant instanceof byte[]
                ? Arrays.compareUnsigned(field, (byte[]) constant)
                : toNumber(e.format, field).compareTo((BigDecimal) constant);
        switch (e.comparison) {
            case "EQ":
                return result == 0;
            case "NE":
                return result != 0;
            case "GT":
                return result > 0;
            case "GE":
                return result >= 0;
            case "LT":
                return result < 0;
            case "LE":
                return result <= 0;
            default:
                // An unknown comparison fails the whole evaluation rather than dropping the
                // record.
                throw new IllegalArgumentException("Unknown comparison: " + e.comparison);
        }
    }

    /** A C'...' or X'...' constant as bytes of length, else the number. */
    public static Object constantValue(String constant, int length, Charset charset) {
        if (constant.startsWith("C'")) {
            byte[] text = text(constant).getBytes(charset);
            // Blank padding: C'AB' against a 4-byte field compares as AB and two blanks; longer
            // text is cut.
            byte[] value = " ".repeat(length).getBytes(charset);
            System.arraycopy(text, 0, value, 0, Math.min(text.length, length));
            return value;
        }
        if (constant.startsWith("X'")) {
            // Zero padding on the right or truncation: X'0A' for 3 bytes is 0A 00 00. An odd
            // number of hex digits throws IllegalArgumentException.
            return Arrays.copyOf(HexFormat.of().parseHex(constant.substring(2, constant.length() - 1)), length);
        }
        // Anything else must parse as BigDecimal: +10 and -3 do, other forms throw
        // NumberFormatException.
        return new BigDecimal(constant);
    }

    /** The text between the first and last apostrophe, with doubled apostrophes made single. */
    private static String text(String constant) {
        // C'IT''S' gives IT'S.
        return constant.substring(constant.indexOf('\'') + 1, constant.lastIndexOf('\'')).replace("''", "'");
    }

    private static BigDecimal toNumber(String format, byte[] field) {
        // Any format other than PD and ZD, BI included, is read as Binary.
        BignumType type = "PD".equals(format) ? new PackedDecimalI()
                : "ZD".equals(format) ? new DisplayH() : new Binary();
        type.declare(new Memory(field), 0, field.length, null, null, null, null, null, null, 0);
        return type.toBigDecimal();
    }

    /**
     * Byte-for-byte equality of each key; format and order play no part.
     */
    private static boolean sameKeys(byte[] first, byte[] second, List<UtilsParser.SortFieldSpec> specs) {
        for (UtilsParser.SortFieldSpec spec : specs) {
            int from = spec.start - 1;
            int to = from + spec.length;
            if (!Arrays.equals(Arrays.copyOfRange(first, from, to), Arrays.copyOfRange(second, from, to))) {
                return false;
            }
        }
        return true;
    }

    /** Adds the field at start of record into the same field of sum, in the field's format. */
    private static void addField(byte[] sum, byte[] record, int start, int length, String format) {
        byte[] old = Arrays.copyOfRange(sum, start - 1, start - 1 + length);
        // Adds as whole numbers; toBigInteger drops any fraction.
        BigInteger value = toNumber(format, old).toBigInteger()
                .add(toNumber(format, Arrays.copyOfRange(record, start - 1, start - 1 + length)).toBigInteger());
        // Digit count without sign: -1234 counts 4.
        int digits = value.abs().toString().length();
        // BI: bitLength excludes the sign bit, so 255 fits one byte. PD: one nibble is the sign,
        // so 3 bytes hold 5 digits. ZD: one digit per byte.
        boolean fits = format.equals("BI") ? value.bitLength() <= length * 8
                : format.equals("PD") ? digits <= length * 2 - 1 : digits <= length;
        if (!fits) {
            // The overflowing field keeps its old value, but fields summed before it on this
            // record already hold their new sums.
            throw new SumOverflowException(String.format("SUM field (%d,%d,%s) overflows: %s", start, length, format, value));
        }
        byte[] field = new byte[length];
        if (format.equals("BI")) {
            // toByteArray may carry an extra leading 0 byte; copying from the low end drops it and
            // leaves unfilled high bytes 0.
            byte[] bytes = value.toByteArray();
            for (int i = 0; i < Math.min(length, bytes.length); i++) {
                field[length - 1 - i] = bytes[bytes.length - 1 - i];
            }
        } else if (format.equals("PD")) {
            int oldSign = old[length - 1] & 0x0F;
            // Keeps an F sign if the old field had one; otherwise positive becomes C and negative
            // D.
            int sign = value.signum() < 0 ? 0xD : oldSign == 0xF ? 0xF : 0xC;
            // E.g. 3 bytes, value -123: the text is 00123D, packed as 0x00 0x12 0x3D.
            String nibbles = String.format("%0" + (length * 2 - 1) + "d%X", value.abs(), sign);
            for (int i = 0; i < length; i++) {
                field[i] = (byte) (Character.digit(nibbles.charAt(2 * i), 16) << 4 | Character.digit(nibbles.charAt(2 * i + 1), 16));
            }
        } else {
            int lastZone = (old[length - 1] >> 4) & 0x0F;
            // The old last byte's zone picks the digits: 3 or 7 keeps ASCII, anything else EBCDIC
            // F zones.
            boolean ascii = lastZone == 0x3 || lastZone == 0x7;
            String padded = String.format("%0" + length + "d", value.abs());
            for (int i = 0; i < length; i++) {
                field[i] = (byte) ((ascii ? 0x30 : 0xF0) | (padded.charAt(i) - '0'));
            }
            // ASCII: 7 negative, 3 positive. EBCDIC: D negative; positive keeps F if the old field
            // had it, else C.
            int sign = value.signum() < 0 ? (ascii ? 0x7 : 0xD) : ascii ? 0x3 : lastZone == 0xF ? 0xF : 0xC;
            field[length - 1] = (byte) (sign << 4 | (field[length - 1] & 0x0F));
        }
        // Written in place, changing the record already in the result list.
        System.arraycopy(field, 0, sum, start - 1, length);
    }
}
