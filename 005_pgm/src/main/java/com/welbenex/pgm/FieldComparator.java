/*
 * Compares two byte fields under one of five formats, each constant supplying its own
 * compareFields. Character formats decode both fields with the given charset and compare the
 * strings, through a rule-based collator or by plain string order. Numeric formats turn each field
 * into a BigDecimal through toBigDecimal and compare the values. The packed and zoned formats
 * check both fields first.
 */
package com.welbenex.pgm;

import com.welbenex.ecs.exec.BignumType;
import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.DisplayH;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.PackedDecimalI;
import com.welbenex.pgm.sort.SortUtils;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.logging.Logger;

/**
 * Defines framework-supported comparator to compare fields with specified types.
 */
enum FieldComparator {
  CH {
    @Override
    public int compareFields(byte[] first, byte[] second, Charset charset) {
      // Only an ISO_8859_1 charset switches to the rule-based order. Any other charset falls back
      // to String.compareTo, which orders by UTF-16 code units.
      if (charset == StandardCharsets.ISO_8859_1) {
        return ebcdicCollator.compare(new String(first, charset), new String(second, charset));
      } else {
        return new String(first, charset).compareTo(new String(second, charset));
      }
    }
  },
  /**
   * Always uses the alternate-sequence collator, whatever the charset.
   */
  AQ {
    @Override
    public int compareFields(byte[] first, byte[] second, Charset charset) {
      return altSeqCollator.compare(new String(first, charset), new String(second, charset));
    }
  },
  /**
   * Unlike ZD and PD, the bytes are not checked before conversion.
   */
  BI {
    @Override
    public int compareFields(byte[] first, byte[] second, Charset charset) {
      BigDecimal firstNum = toBigDecimal(new Binary(), first);
      BigDecimal secondNum = toBigDecimal(new Binary(), second);
      return firstNum.compareTo(secondNum);
    }
  },
  ZD {
    @Override
    public int compareFields(byte[] first, byte[] second, Charset charset) {
      // Both fields must pass the check. A single malformed field throws instead of returning an
      // order.
      if (SortUtils.isValidZonedDecimal(first) && SortUtils.isValidZonedDecimal(second)) {
        BigDecimal firstNum = toBigDecimal(new DisplayH(), first);
        BigDecimal secondNum = toBigDecimal(new DisplayH(), second);
        return firstNum.compareTo(secondNum);
      } else {
        throw new IllegalArgumentException("Error: Data is not in the correct format!");
      }
    }
  },
  PD {
    @Override
    public int compareFields(byte[] first, byte[] second, Charset charset) {
      // Both fields must pass the check. A single malformed field throws, so one bad record aborts
      // the whole comparison.
      if (SortUtils.isValidPackedDecimal(first) && SortUtils.isValidPackedDecimal(second)) {
        BigDecimal firstNum = toBigDecimal(new PackedDecimalI(), first);
        BigDecimal secondNum = toBigDecimal(new PackedDecimalI(), second);
        return firstNum.compareTo(secondNum);
      } else {
        throw new IllegalArgumentException("Error: Data is not in the correct format!");
      }
    }
  };

  /**
   * Returns a negative, zero or positive value, ascending by the constant's ordering. Direction is
   * applied by the caller.
   */
  public abstract int compareFields(byte[] first, byte[] second, Charset charset);

  private static final Logger logger = Logger.getLogger(FieldComparator.class.getName());

  private static final String EBCDIC_RULE = "< '\000' < ' ' < å < 'θ' < '.' < '<' < '(' < '+' < '|' < '&' < '!' < '$' < "
      + "'*' < ')' < ';' < '-' < '/' < Å < ',' < '%' < '_' < '>' < '?' < ø < '`' < ':' < '#' < '@' < '\'' < '=' < "
      + "'\"' < Ø < a < b < c < d < e < f < g < h < i < j < k < l < m < n < o < p < q < r < æ < Æ < '~' < s < t < u <"
      + " v < w < x < y < z < '^' < '[' < ']' < '{' < A < B < C < D < E < F < G < H < I < ö < '}' < J < K < L < M < "
      + "N < O < P < Q < R < '\\' < S < T < U < V < W < X < Y < Z < 0 < 1 < 2 < 3 < 4 < 5 < 6 < 7 < 8 < 9";

  /**
   * Matches EBCDIC_RULE except that Æ, Ø and Å sit after Z and before the digits instead of among
   * the punctuation and lower-case letters.
   */
  private static final String ALT_SEQ_RULE = "< '\000' < ' ' < å < 'θ' < '.' < '<' < '(' < '+' < '|' < '&' < '!' < "
      + "'$' < '*' < ')' < ';' < '-' < '/' < ',' < '%' < '_' < '>' < '?' < ø < '`' < ':' < '#' < '@' < '\'' < '=' < "
      + "'\"' < a < b < c < d < e < f < g < h < i < j < k < l < m < n < o < p < q < r < æ < '~' < s < t < u < v < "
      + "w < x < y < z < '^' < '[' < ']' < '{' < A < B < C < D < E < F < G < H < I < ö < '}' < J < K < L < M < N < "
      + "O < P < Q < R < '\\' < S < T < U < V < W < X < Y < Z < Æ < Ø < Å < 0 < 1 < 2 < 3 < 4 < 5 < 6 < 7 < 8 < 9";

  /**
   * Enum statics are initialized after the constants, so the collators may be read only when
   * compareFields runs, not from a constant's constructor.
   */
  static final Collator ebcdicCollator = getCollatorInstance(EBCDIC_RULE);

  static final Collator altSeqCollator = getCollatorInstance(ALT_SEQ_RULE);

  /**
   * A rule that fails to parse does not fail class loading. It is logged and replaced by the
   * default-locale collator, which silently changes the sort order.
   */
  private static Collator getCollatorInstance(String rule) {
    Collator collator;
    try {
      collator = new RuleBasedCollator(rule);
    } catch (ParseException e) {
      logger.warning(String.format("The string rule %s is wrong! Default collator instance will be used.", rule));
      collator = Collator.getInstance();
    }
    return collator;
  }

  static BigDecimal toBigDecimal(BignumType bignumType, byte[] number) {
    // Wraps the whole array starting at offset 0, so the field's full byte length defines the
    // number.
    bignumType.declare(new Memory(number), 0, number.length, null, null, null, null, null, null, 0);
    return bignumType.toBigDecimal();
  }

}
