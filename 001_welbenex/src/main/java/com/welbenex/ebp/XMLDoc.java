package com.welbenex.ebp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the XML the persistent objects write with repr: a run of sibling elements such as
 * {@code <name>A</name><created>2024-03-05 10:00:00.000</created>}, one level at a time.
 * nextTag gives the name of the next element; a next... call then reads its content. An element
 * whose content is not read is skipped as a whole by the following nextTag. Texts are taken as
 * written, without entities, just as repr writes them.
 */
public class XMLDoc {

    private final String text;
    private int pos;            // where reading goes on
    private String openTag;     // the element nextTag gave whose content is not read yet
    private boolean openEmpty;  // that element was written <tag/>

    public XMLDoc(String text) {
        this.text = text;
    }

    /** Whether another element follows at this level. */
    public boolean hasNext() {
        skipOpen();
        int lt = text.indexOf('<', pos);
        // A '<' followed by '/' closes the enclosing element, so this level has ended. No '<' at
        // all means the text has run out.
        return lt >= 0 && lt + 1 < text.length() && text.charAt(lt + 1) != '/';
    }

    /** The name of the next element at this level, or null when there is none. */
    public String nextTag() {
        if (!hasNext()) {
            return null;
        }
        int lt = text.indexOf('<', pos);
        int gt = text.indexOf('>', lt);
        // Example: "<flag/>" gives openEmpty true and the tag "flag".
        openEmpty = text.charAt(gt - 1) == '/';
        // Everything between '<' and '>' becomes the name, so elements must carry no attributes.
        openTag = text.substring(lt + 1, openEmpty ? gt - 1 : gt).trim();
        pos = gt + 1;
        return openTag;
    }

    /** The content of the element nextTag gave, as written; "" for an empty element. */
    public String nextString() {
        if (openTag == null) {
            return null;
        }
        String content = "";
        if (!openEmpty) {
            // For "<name>A</name>" the content is "A", and pos moves past "</name>".
            int end = closeOf(openTag, pos);
            content = text.substring(pos, end);
            pos = text.indexOf('>', end) + 1;
        }
        openTag = null;
        return content;
    }

    /** The content as a number; null for "null" or an empty element. */
    public Integer nextInteger() {
        String value = nextString().trim();
        // The text "null" and an empty element both read as null.
        return value.isEmpty() || value.equals("null") ? null : Integer.valueOf(value);
    }

    /** The content as written by EBP.getTimestamp. */
    public Date nextTimestamp() {
        try {
            // Same pattern as EBP.getTimestamp, with a new formatter per call.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(nextString().trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a timestamp: " + e.getMessage(), e);
        }
    }

    public boolean nextBoolean() {
        // Anything but "true", in any case, reads as false.
        return Boolean.parseBoolean(nextString().trim());
    }

    /** The content of the element as a document of its own, for the elements inside it. */
    public XMLDoc nextXMLDoc() {
        return new XMLDoc(nextString());
    }

    private void skipOpen() {
        if (openTag != null) {
            nextString();
        }
    }

    // Where the element opened before from finishes, counting elements of the same name inside it.
    private int closeOf(String tag, int from) {
        int depth = 0;
        int at = from;
        while (true) {
            int lt = text.indexOf('<', at);
            if (lt < 0) {
                throw new IllegalArgumentException("No </" + tag + "> in " + text);
            }
            int gt = text.indexOf('>', lt);
            String inside = text.substring(lt + 1, gt).trim();
            if (inside.equals("/" + tag)) {
                if (depth == 0) {
                    return lt;
                }
                depth--;
            } else if (inside.equals(tag)) {
                depth++;
            }
            at = gt + 1;
        }
    }
}
