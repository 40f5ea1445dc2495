package com.welbenex.pgm.sort;

import com.welbenex.pgm.sort.conditions.IncludeCondition;
import com.welbenex.pgm.sort.expressions.ComplexExpression;
import com.welbenex.pgm.sort.expressions.SortExpression;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the SORT control cards (SYSIN) and the map file of DD names. A statement's bracketed
 * operand may go on over the following cards until its brackets close.
 */
public class SORTSysInParser {

    /** Record length when neither a RECORD card nor the SORTIN DD gives one: a card image. */
    private static final int DEFAULT_RECORD_LENGTH = 80;
    /**
     * DD name, then _DSN or _LRECL, then the value, e.g. SORTIN_LRECL=100; lines of any other
     * shape are skipped.
     */
    private static final Pattern MAP_LINE = Pattern.compile("^(\\w+)_(DSN|LRECL)=(.*)$");
    /**
     * Takes the first digits after LENGTH=, with or without a bracket: LENGTH=(120,...) gives 120.
     */
    private static final Pattern RECORD_LENGTH = Pattern.compile("\\bRECORD\\b.*LENGTH=\\(?(\\d+)");
    /**
     * The word boundary keeps a longer word ending in SORT from matching; MERGE cards give their
     * keys the same way.
     */
    private static final Pattern SORT_FIELDS = Pattern.compile("\\b(SORT|MERGE)\\s+FIELDS=");

    /**
     * Set by getInputOutputFiles; null until a map file with SORTIN_LRECL has been read.
     */
    private Integer sortinLrecl;

    /**
     * Fills inputFiles with the SORTIN* data sets (in DD name order) and outputFiles with the
     * SORTOUT and SORTOF* data sets in reverse DD name order (SORTOUT, then SORTOF2, SORTOF1), the
     * order in which HSORT walks the OUTFIL groups (last first).
     */
    public void getInputOutputFiles(List<String> mapFile, List<File> inputFiles, List<File> outputFiles) {
        TreeMap<String, String> inputs = new TreeMap<>();
        // Reverse order puts SORTOUT before SORTOF2 and SORTOF1, since U sorts after F. Names
        // compare as strings, so SORTOF10 falls between SORTOF2 and SORTOF1.
        TreeMap<String, String> outputs = new TreeMap<>(Comparator.reverseOrder());
        for (String line : mapFile) {
            Matcher m = MAP_LINE.matcher(line.trim());
            if (!m.matches()) {
                continue;
            }
            String ddName = m.group(1);
            // Only the LRECL of SORTIN itself is kept; LRECL lines of other DD names are ignored.
            if (m.group(2).equals("LRECL")) {
                if (ddName.equals("SORTIN")) {
                    // Throws NumberFormatException when the value is not a whole number.
                    sortinLrecl = Integer.parseInt(m.group(3).trim());
                }
            } else if (ddName.startsWith("SORTIN")) {
                inputs.put(ddName, m.group(3).trim());
            } else if (ddName.equals("SORTOUT") || ddName.startsWith("SORTOF")) {
                outputs.put(ddName, m.group(3).trim());
            }
        }
        // Appends to the caller's lists without clearing them.
        inputs.values().forEach(path -> inputFiles.add(new File(path)));
        outputs.values().forEach(path -> outputFiles.add(new File(path)));
    }

    /**
     * LENGTH of the RECORD card, else the LRECL of SORTIN from the map file read before, else 80.
     */
    public int getRecordLength(List<String> sysIn) {
        // The first matching card wins; the map file's LRECL applies only when no card has RECORD
        // with LENGTH=.
        for (String line : sysIn) {
            Matcher m = RECORD_LENGTH.matcher(line);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return sortinLrecl != null ? sortinLrecl : DEFAULT_RECORD_LENGTH;
    }

    /**
     * The keys of SORT (or MERGE) FIELDS=(p,l,f,o,...); none for FIELDS=COPY or without a SORT card.
     */
    public List<SortExpression> getSortExpressions(List<String> sysIn) {
        List<SortExpression> expressions = new ArrayList<>();
        for (int i = 0; i < sysIn.size(); i++) {
            Matcher m = SORT_FIELDS.matcher(sysIn.get(i));
            if (m.find()) {
                int open = sysIn.get(i).indexOf('(', m.end());
                // Anything but a bracket right after FIELDS=, such as COPY or a blank, means no
                // keys.
                if (open != m.end()) {
                    return expressions;
                }
                List<String> fields = splitFields(bracketed(sysIn, i, open));
                // Keys come in groups of four; a trailing incomplete group is dropped.
                for (int f = 0; f + 3 < fields.size(); f += 4) {
                    // Any order other than D, A included, counts as ascending.
                    expressions.add(new SortExpression(Integer.parseInt(fields.get(f)),
                            Integer.parseInt(fields.get(f + 1)), fields.get(f + 2), !"D".equals(fields.get(f + 3))));
                }
                // Only the first SORT or MERGE card is read.
                return expressions;
            }
        }
        return expressions;
    }

    /**
     * The conditions of the first INCLUDE or OMIT statement of the cards, e.g.
     * COND=((1,3,CH,EQ,C'ABC'),OR,5,2,ZD,GT,+10) or, in an OUTFIL, INCLUDE=(...); null when there
     * is none. AND/OR may also be written as &amp; and |.
     */
    public List<IncludeCondition> parseIncludeCondition(List<String> sysIn) {
        for (int i = 0; i < sysIn.size(); i++) {
            String line = sysIn.get(i);
            // Whichever keyword occurs later on the card is used; a card with neither gives -1 and
            // is skipped.
            int keyword = Math.max(line.indexOf("INCLUDE"), line.indexOf("OMIT"));
            // The bracket must start on the keyword's own card, or the card is skipped.
            if (keyword < 0 || line.indexOf('(', keyword) < 0) {
                continue;
            }
            String text = bracketed(sysIn, i, line.indexOf('(', keyword));
            // Drops the outer bracket pair, so COND=((...)) leaves one bracket for the first
            // condition's numOpeningBrackets.
            List<String> tokens = tokenize(text.substring(1, text.length() - 1));
            List<IncludeCondition> conditions = new ArrayList<>();
            int t = 0;
            while (t < tokens.size()) {
                IncludeCondition condition = new IncludeCondition();
                ComplexExpression expression = condition.expression;
                // A condition cut short throws IndexOutOfBoundsException.
                while (tokens.get(t).equals("(")) {
                    expression.numOpeningBrackets++;
                    t++;
                }
                // Five items per condition, in order: start, length, format, comparison, constant.
                expression.start = Integer.parseInt(tokens.get(t++));
                expression.length = Integer.parseInt(tokens.get(t++));
                expression.format = tokens.get(t++);
                expression.comparison = tokens.get(t++);
                expression.constant = tokens.get(t++);
                // The size check lets the last condition end the list without a closing bracket.
                while (t < tokens.size() && tokens.get(t).equals(")")) {
                    expression.numClosingBrackets++;
                    t++;
                }
                if (t < tokens.size()) {
                    String op = tokens.get(t++);
                    // Anything other than & or AND, | and OR included, becomes OR.
                    expression.conditionOP = op.equals("&") || op.equals("AND")
                            ? ComplexExpression.ConditionOperator.AND : ComplexExpression.ConditionOperator.OR;
                }
                conditions.add(condition);
            }
            // Only the first INCLUDE or OMIT card with a bracket counts.
            return conditions;
        }
        return null;
    }

    /**
     * The operands of the first card holding keyword (INREC, OUTREC, SUM), e.g. "INREC
     * FIELDS=(1,10,3X,C'AB')" gives 1, 10, 3X, C'AB' and "SUM FIELDS=NONE" gives NONE; null when no
     * card holds keyword.
     */
    public List<String> getFieldsFor(List<String> sysIn, String keyword) {
        for (int i = 0; i < sysIn.size(); i++) {
            String line = sysIn.get(i);
            int k = line.indexOf(keyword);
            if (k < 0) {
                continue;
            }
            // With no '=' after the keyword eq is -1, so the whole card is read and its first word
            // returned.
            int eq = line.indexOf('=', k);
            String value = line.substring(eq + 1).trim();
            if (!value.startsWith("(")) {
                // Cut at the first blank or comma: FIELDS=NONE,X gives NONE.
                return List.of(value.split("[\\s,]")[0]);
            }
            return splitFields(bracketed(sysIn, i, line.indexOf('(', eq)));
        }
        return null;
    }

    /** The text from the bracket at card index, position open, to its closing bracket. */
    private static String bracketed(List<String> cards, int index, int open) {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (int i = index; i < cards.size(); i++) {
            // Each card is trimmed and the cards are joined with nothing between, so blanks at
            // card ends vanish.
            String card = i == index ? cards.get(i).substring(open).trim() : cards.get(i).trim();
            for (char c : card.toCharArray()) {
                text.append(c);
                if (c == '\'') {
                    quoted = !quoted;
                } else if (!quoted && c == '(') {
                    depth++;
                } else if (!quoted && c == ')' && --depth == 0) {
                    return text.toString();
                }
            }
        }
        // Brackets never closed: all text up to the last card is returned.
        return text.toString();
    }

    /** The comma-separated items of a bracketed text, without its outer brackets. */
    private static List<String> splitFields(String bracketed) {
        List<String> fields = new ArrayList<>();
        // The first and last characters are cut whatever they are.
        for (String token : tokenize(bracketed.substring(1, bracketed.length() - 1))) {
            // Inner brackets are dropped, so (1,2,CH,A),(5,3,ZD,D) flattens to eight items.
            if (!token.equals("(") && !token.equals(")")) {
                fields.add(token);
            }
        }
        return fields;
    }

    /** Brackets and comma-separated items; blanks outside quotes are dropped. */
    private static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        StringBuilder item = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            // Apostrophes stay in the item, so constants keep their C'...' form; commas and blanks
            // inside quotes are kept.
            if (c == '\'') {
                quoted = !quoted;
                item.append(c);
            } else if (quoted) {
                item.append(c);
            } else if (c == '(' || c == ')' || c == ',') {
                if (item.length() > 0) {
                    tokens.add(item.toString());
                    item.setLength(0);
                }
                // A comma only ends an item; a bracket is also an item of its own.
                if (c != ',') {
                    tokens.add(String.valueOf(c));
                }
            } else if (!Character.isWhitespace(c)) {
                item.append(c);
            }
        }
        if (item.length() > 0) {
            tokens.add(item.toString());
        }
        return tokens;
    }
}
