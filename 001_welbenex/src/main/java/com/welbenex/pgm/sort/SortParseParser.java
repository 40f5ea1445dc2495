/*
 * Extracts fields from one record according to a PARSE statement of entries such as
 * %01=(STARTAFT=C',',ENDBEFR=C',',FIXLEN=8). parse first turns the statement into ParseField
 * objects through parseStatement, parseSubparameters, splitParams and parseStringValue. It then
 * walks the fields in order with a single cursor: position it, find the start, find the end, cut
 * and pad the value, and advance past any consumed delimiter. Records are decoded as ISO-8859-1 so
 * string indexes equal byte offsets, and for variable-length records the first four bytes stay out
 * of reach.
 */
package com.welbenex.pgm.sort;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortParseParser {

    public static void main(String[] args) {}

    /**
     * Returns two parallel arrays, {ids, values}; a bare % field moves the cursor but adds nothing
     * to either array.
     */
    public static String[][] parse(byte[] record, boolean isVariableLength, String parseStatement) {
        List<String> fieldIds = new ArrayList<>();
        List<String> extractedValues = new ArrayList<>();

        // A variable-length record's data starts after its four-byte prefix, and
        // applyCursorPosition never lets the cursor fall below it.
        int cursor = isVariableLength ? 4 : 0;
    
        List<ParseField> fields = parseStatement(parseStatement);
    
        for (ParseField field : fields) {
            cursor = applyCursorPosition(cursor, field, isVariableLength);

            int startPos = applyStartConditions(record, cursor, field);
            
            // When no start condition matches, a named field gets fixLen blanks (or an empty
            // string when fixLen is 0). The cursor then jumps to the record end, so later fields
            // without ABSPOS or SUBPOS yield only empty or blank-padded values.
            if (startPos == -1) {
                if (field.fieldId != null) {
                    fieldIds.add(field.fieldId);
                    extractedValues.add(padRight("", field.fixLen));
                }
                cursor = record.length;
                continue;
            }
            cursor = startPos;
            
            int endPos = applyEndConditions(record, cursor, field);
            
            // FIXLEN caps the length: with start 10, end 25 and FIXLEN=8, bytes 10 to 17 are
            // taken.
            int extractLen = endPos - cursor;
            if (field.fixLen > 0) {
                extractLen = Math.min(extractLen, field.fixLen);
            }
            
            String extracted = "";
            // A start at or past the record end yields an empty value rather than an index
            // exception.
            if (cursor < record.length) {
                int actualEnd = Math.min(cursor + extractLen, record.length);
                // ISO-8859-1 maps each byte to one char, so byte offsets and char counts agree.
                extracted = new String(record, cursor, actualEnd - cursor, StandardCharsets.ISO_8859_1);
            }
            
            // With FIXLEN, every value is forced to exactly fixLen chars, padded right with blanks
            // or cut; without it, the value keeps its natural length.
            if (field.fixLen > 0) {
                if (extracted.length() < field.fixLen) {
                    extracted = padRight(extracted, field.fixLen);
                } else if (extracted.length() > field.fixLen) {
                    extracted = extracted.substring(0, field.fixLen);
                }
            }
            
            if (field.fieldId != null) {
                fieldIds.add(field.fieldId);
                extractedValues.add(extracted);
            }
            
            // The next field starts from here, which lies past the end delimiter when that
            // delimiter is consumed.
            cursor = updateCursorAfterExtraction(record, cursor, field, endPos);
        }
        
        return new String[][]{fieldIds.toArray(new String[0]), extractedValues.toArray(new String[0])};
    }

    /**
     * Accepts the statement with or without a PARSE= prefix in any case and with or without outer
     * parentheses; text between entries that does not match %nn=(...) is ignored.
     */
    private static List<ParseField> parseStatement(String parseStatement) {
        List<ParseField> fields = new ArrayList<>();
        
        String stmt = parseStatement.trim();
        if (stmt.toUpperCase().startsWith("PARSE=")) {
            stmt = stmt.substring(6);
        }
        
        stmt = stmt.trim();
        if (stmt.startsWith("(") && stmt.endsWith(")")) {
            stmt = stmt.substring(1, stmt.length() - 1);
        }
        
        // A field reference is % followed by zero to two digits; its subparameter list ends at the
        // first ')' character, including one inside a quoted literal.
        Pattern fieldPattern = Pattern.compile("(%\\d{0,2})=\\(([^)]+)\\)");
        Matcher matcher = fieldPattern.matcher(stmt);
        
        while (matcher.find()) {
            ParseField field = new ParseField();
            String fieldRef = matcher.group(1);
            String subparams = matcher.group(2);
            
            // A bare % marks a field that only moves the cursor; parse leaves it out of the
            // output.
            if (fieldRef.equals("%")) {
                field.fieldId = null;
            } else {
                // The id keeps its leading %, e.g. "%01".
                field.fieldId = fieldRef;
            }
            
            parseSubparameters(field, subparams);
            fields.add(field);
        }
        
        return fields;
    }

    /**
     * Keywords match in any case but values keep theirs, and unknown keywords are ignored. A
     * non-numeric position or length throws NumberFormatException. Repeating a keyword overwrites
     * positions, length and PAIR, but start and end conditions accumulate.
     */
    private static void parseSubparameters(ParseField field, String subparams) {
        List<String> params = splitParams(subparams);
        
        for (String param : params) {
            param = param.trim();
            String upperParam = param.toUpperCase();
            
            if (upperParam.startsWith("ABSPOS=")) {
                field.absPos = Integer.parseInt(param.substring(7));
            } else if (upperParam.startsWith("ADDPOS=")) {
                field.addPos = Integer.parseInt(param.substring(7));
            } else if (upperParam.startsWith("SUBPOS=")) {
                field.subPos = Integer.parseInt(param.substring(7));
            } else if (upperParam.startsWith("FIXLEN=")) {
                field.fixLen = Integer.parseInt(param.substring(7));
            } else if (upperParam.startsWith("STARTAFT=")) {
                String value = param.substring(9);
                field.startConditions.add(new StartCondition("STARTAFT", parseStringValue(value)));
            } else if (upperParam.startsWith("STARTAT=")) {
                String value = param.substring(8);
                field.startConditions.add(new StartCondition("STARTAT", parseStringValue(value)));
            } else if (upperParam.startsWith("ENDBEFR=")) {
                String value = param.substring(8);
                field.endConditions.add(new EndCondition("ENDBEFR", parseStringValue(value)));
            } else if (upperParam.startsWith("ENDAT=")) {
                String value = param.substring(6);
                field.endConditions.add(new EndCondition("ENDAT", parseStringValue(value)));
            } else if (upperParam.equals("PAIR=APOST")) {
                field.pairChar = '\'';
            } else if (upperParam.equals("PAIR=QUOTE")) {
                field.pairChar = '"';
            }
        }
    }

    /**
     * Splits on commas outside quotes, so C'a,b' stays one parameter, and keeps the quotes for
     * parseStringValue. A trailing empty piece is dropped; empty pieces in between are kept and
     * later ignored as unknown.
     */
    private static List<String> splitParams(String subparams) {
        List<String> params = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuote = false;
        char quoteChar = 0;
        
        for (int i = 0; i < subparams.length(); i++) {
            char c = subparams.charAt(i);
            
            if (!inQuote && (c == '\'' || c == '"')) {
                inQuote = true;
                quoteChar = c;
                current.append(c);
            } else if (inQuote && c == quoteChar) {
                inQuote = false;
                current.append(c);
            } else if (!inQuote && c == ',') {
                params.add(current.toString());
                current = new StringBuilder();
            } else {
                current.append(c);
            }
        }
        
        if (current.length() > 0) {
            params.add(current.toString());
        }
        
        return params;
    }

    /**
     * BLANKS and NONBLANK become marker strings, C'..' yields the text between its quotes, X'..'
     * yields one char per hex pair, and any other text is used as is. For example, X'4142' gives
     * the two chars 0x41 and 0x42; an odd number of hex digits throws.
     */
    private static String parseStringValue(String value) {
        value = value.trim();
        String upperValue = value.toUpperCase();
        
        if (upperValue.equals("BLANKS")) {
            return "BLANKS";
        } else if (upperValue.equals("NONBLANK")) {
            return "NONBLANK";
        } else if (upperValue.startsWith("C'") && value.endsWith("'")) {
            return value.substring(2, value.length() - 1);
        } else if (upperValue.startsWith("X'") && value.endsWith("'")) {
            String hex = value.substring(2, value.length() - 1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hex.length(); i += 2) {
                int charCode = Integer.parseInt(hex.substring(i, i + 2), 16);
                sb.append((char) charCode);
            }
            return sb.toString();
        } else {
            return value;
        }
    }

    /**
     * Only one move applies, in the priority ABSPOS, ADDPOS, SUBPOS, and with none of them the
     * cursor stays put. ABSPOS is 1-based, e.g. ABSPOS=5 sets the cursor to 4. The result is
     * clamped to the first data byte, so SUBPOS cannot move before it.
     */
    private static int applyCursorPosition(int cursor, ParseField field, boolean isVariableLength) {
        int minPos = isVariableLength ? 4 : 0;
        
        if (field.absPos > 0) {
            cursor = field.absPos - 1; 
        } else if (field.addPos > 0) {
            cursor += field.addPos;
        } else if (field.subPos > 0) {
            cursor -= field.subPos;
        }
        
        if (cursor < minPos) {
            cursor = minPos;
        }
        
        return cursor;
    }

    /**
     * Returns the byte index where the field's data begins, or -1 when no condition matches; with
     * no conditions the field begins at the cursor.
     */
    private static int applyStartConditions(byte[] record, int cursor, ParseField field) {
        if (field.startConditions.isEmpty()) {
            return cursor;
        }
        
        // Each call decodes the whole record again, one char per byte, so positions found in the
        // string are byte offsets.
        String recordStr = new String(record, StandardCharsets.ISO_8859_1);
        
        // The condition found nearest the cursor wins; of two found at the same place, the one
        // written first.
        int nearest = Integer.MAX_VALUE;
        for (StartCondition cond : field.startConditions) {
            int pos = findPosition(recordStr, cursor, cond.value, field.pairChar);
            if (pos != -1 && pos < nearest) nearest = pos;
        }
        // This second pass searches again to learn which condition produced that nearest position.
        // If none matched, nearest stays MAX_VALUE, nothing equals it, and -1 is returned.
        for (StartCondition cond : field.startConditions) {
            int pos = findPosition(recordStr, cursor, cond.value, field.pairChar);
            if (pos == nearest) {
                // STARTAFT skips its delimiter: from cursor 0 in "KEY=VAL", STARTAFT=C'=' finds 3
                // and returns 4. STARTAFT=BLANKS skips the whole run of blanks.
                if (cond.type.equals("STARTAFT")) {
                    if (cond.value.equals("BLANKS")) {
                        return findFirstNonBlankAfterBlanks(recordStr, cursor);
                    }
                    return pos + cond.value.length();
                } else { 
                    // STARTAT keeps the delimiter in the field; BLANKS and NONBLANK start at the
                    // first blank or the first non-blank from the cursor.
                    if (cond.value.equals("BLANKS")) {
                        return findFirstBlank(recordStr, cursor);
                    }
                    if (cond.value.equals("NONBLANK")) {
                        return findFirstNonBlank(recordStr, cursor);
                    }
                    return pos;
                }
            }
        }
        
        return -1;
    }

    /**
     * Returns the exclusive end index. Without end conditions, the field runs FIXLEN bytes or to
     * the record end; when conditions exist but none matches, it also ends at the record end.
     */
    private static int applyEndConditions(byte[] record, int cursor, ParseField field) {
        if (field.endConditions.isEmpty()) {
            if (field.fixLen > 0) {
                return Math.min(cursor + field.fixLen, record.length);
            }
            return record.length;
        }
        
        String recordStr = new String(record, StandardCharsets.ISO_8859_1);
        
        // As with the start, the delimiter nearest the cursor ends the field.
        int nearest = Integer.MAX_VALUE;
        for (EndCondition cond : field.endConditions) {
            int pos = findPosition(recordStr, cursor, cond.value, field.pairChar);
            if (pos != -1 && pos < nearest) nearest = pos;
        }
        for (EndCondition cond : field.endConditions) {
            int pos = findPosition(recordStr, cursor, cond.value, field.pairChar);
            if (pos == nearest) {
                // ENDBEFR excludes the delimiter and ENDAT includes it: in "ab,cd" from 0,
                // ENDBEFR=C',' ends at 2, giving "ab", while ENDAT=C',' ends at 3, giving "ab,".
                if (cond.type.equals("ENDBEFR")) {
                    if (cond.value.equals("BLANKS")) {
                        int blankPos = findFirstBlank(recordStr, cursor);
                        return blankPos != -1 ? blankPos : record.length;
                    }
                    return pos;
                } else { 
                    if (cond.value.equals("BLANKS")) {
                        // ENDAT=BLANKS pulls the whole run of blanks after the data into the
                        // field, ending after the last blank of that run.
                        int blankPos = findLastConsecutiveBlank(recordStr, cursor);
                        return blankPos != -1 ? blankPos + 1 : record.length;
                    }
                    return pos + cond.value.length();
                }
            }
        }
        
        return record.length;
    }

    /**
     * Returns the first index at or after start where value occurs, or -1. With PAIR set,
     * positions inside an open quote pair are skipped, so a delimiter between quotes does not end
     * or start a field.
     */
    private static int findPosition(String record, int start, String value, Character pairChar) {
        if (value.equals("BLANKS")) {
            return findFirstBlank(record, start);
        }
        if (value.equals("NONBLANK")) {
            return findFirstNonBlank(record, start);
        }
        
        for (int i = start; i <= record.length() - value.length(); i++) {
            if (pairChar != null) {
                if (isInsidePair(record, i, pairChar)) {
                    continue;
                }
            }
            if (record.substring(i, i + value.length()).equals(value)) {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * Counts pair chars from the record start, not from the cursor; an odd count before pos means
     * pos lies inside a quoted section.
     */
    private static boolean isInsidePair(String record, int pos, char pairChar) {
        int count = 0;
        for (int i = 0; i < pos; i++) {
            if (record.charAt(i) == pairChar) {
                count++;
            }
        }
        return (count % 2) == 1;
    }

    private static int findFirstBlank(String record, int start) {
        for (int i = start; i < record.length(); i++) {
            if (record.charAt(i) == ' ') {
                return i;
            }
        }
        return -1;
    }

    private static int findFirstNonBlank(String record, int start) {
        for (int i = start; i < record.length(); i++) {
            if (record.charAt(i) != ' ') {
                return i;
            }
        }
        return -1;
    }

    private static int findFirstNonBlankAfterBlanks(String record, int start) {
        int blankPos = findFirstBlank(record, start);
        if (blankPos == -1) return -1;
        return findFirstNonBlank(record, blankPos);
    }

    /**
     * Returns the index of the last blank in the first blank run at or after start; e.g. "ab   cd"
     * from 0 gives 4.
     */
    private static int findLastConsecutiveBlank(String record, int start) {
        int blankStart = findFirstBlank(record, start);
        if (blankStart == -1) return -1;
        
        int i = blankStart;
        while (i < record.length() && record.charAt(i) == ' ') {
            i++;
        }
        return i - 1;
    }

    /**
     * Moves the cursor past a consumed delimiter. For ENDBEFR with a literal, it skips the literal
     * when the literal sits at endPos; for ENDBEFR=BLANKS, it skips the whole blank run. ENDAT
     * already includes its delimiter, so endPos comes back unchanged. The first condition in list
     * order that applies decides.
     */
    private static int updateCursorAfterExtraction(byte[] record, int startPos, ParseField field, int endPos) {
        if (!field.endConditions.isEmpty()) {
            String recordStr = new String(record, StandardCharsets.ISO_8859_1);
            for (EndCondition cond : field.endConditions) {
                if (cond.type.equals("ENDBEFR")) {
                    if (cond.value.equals("BLANKS")) {
                        // another delimiter ended the field
                        if (endPos < record.length && recordStr.charAt(endPos) != ' ') continue;
                        int nextNonBlank = findFirstNonBlank(recordStr, endPos);
                        return nextNonBlank != -1 ? nextNonBlank : record.length;
                    } else {
                        // Only a literal that actually sits at endPos is consumed; the loop then
                        // tries the other conditions.
                        if (endPos + cond.value.length() <= record.length &&
                            recordStr.substring(endPos, endPos + cond.value.length()).equals(cond.value)) {
                            return endPos + cond.value.length();
                        }
                    }
                }
            }
        }
        return endPos;
    }

    private static String padRight(String s, int length) {
        // "%-0s" is not a valid format, so nothing to pad without a positive length
        if (length <= 0) {
            return s;
        }
        return String.format("%-" + length + "s", s);
    }

    /**
     * Parsed form of one %nn=(...) entry; zero positions and zero length mean unset, and a null
     * pairChar means no quote pairing.
     */
    static class ParseField {
        String fieldId;
        int absPos = 0;
        int addPos = 0;
        int subPos = 0;
        int fixLen = 0;
        List<StartCondition> startConditions = new ArrayList<>();
        List<EndCondition> endConditions = new ArrayList<>();
        Character pairChar = null;
    }

    /**
     * type is STARTAFT or STARTAT; value is a literal or a BLANKS or NONBLANK marker.
     */
    static class StartCondition {
        String type; 
        String value;
        
        StartCondition(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * type is ENDBEFR or ENDAT; value is a literal or a BLANKS or NONBLANK marker.
     */
    static class EndCondition {
        String type; 
        String value;
        
        EndCondition(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }
}
