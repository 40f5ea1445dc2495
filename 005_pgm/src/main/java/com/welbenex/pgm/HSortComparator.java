/*
 * Orders whole records by a list of key fields, tried in list order. Each key is cut from both
 * records by its 1-based start and length. The key's format picks a FieldComparator. The first key
 * that differs decides the result, negated for descending keys.
 */
package com.welbenex.pgm;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator class to compare two records, whose fields are compared with framework-supported
 * comparators.
 */
public class HSortComparator implements Comparator<byte[]> {

  private static final String FIELD_TYPE_AQ = "AQ";
  private static final String FIELD_TYPE_BI = "BI";
  private static final String FIELD_TYPE_ZD = "ZD";
  private static final String FIELD_TYPE_PD = "PD";
  private static final String FIELD_TYPE_CH = "CH";
  /**
   * Each spec supplies a 1-based start, a length, a format code and an ascending flag.
   */
  private final List<UtilsParser.SortFieldSpec> sortFields;
  private final Charset charset;

  /**
   * Constructor of HSortComparator.
   *
   * @param sortFields Lists of sort fields to compare two records.
   * @param charset {@link Charset} used to decode character fields of the records.
   */
  public HSortComparator(List<UtilsParser.SortFieldSpec> sortFields, Charset charset) {
    this.sortFields = sortFields;
    this.charset = charset;
  }

  @Override
  public int compare(byte[] firstRecord, byte[] secondRecord) {
    int comparisonResult = 0;
    for (UtilsParser.SortFieldSpec sortField : sortFields) {
      // Converts the 1-based start to a 0-based slice. For start 5 and length 3 this copies
      // indices 4 to 6. A slice running past the record end is zero-padded, and a start beyond it
      // throws.
      byte[] firstRecordSlice =
          Arrays.copyOfRange(firstRecord, sortField.start - 1, sortField.start + sortField.length - 1);
      byte[] secondRecordSlice =
          Arrays.copyOfRange(secondRecord, sortField.start - 1, sortField.start + sortField.length - 1);
      FieldComparator fieldComparator = getFieldComparatorWithFormat(sortField.format);
      comparisonResult = fieldComparator.compareFields(firstRecordSlice, secondRecordSlice,
          charset);
      // Later keys are only consulted when all earlier keys are equal.
      if (comparisonResult != 0) {
        if (sortField.ascending) {
          return comparisonResult;
        } else {
          return -comparisonResult;
        }
      }
    }
    // Reached only when every key is equal, or the list is empty, and yields 0.
    return comparisonResult;
  }

  /**
   * Format codes are matched case-sensitively. Any code outside the five listed throws.
   */
  private FieldComparator getFieldComparatorWithFormat(String format) {
    switch (format) {
      case FIELD_TYPE_CH:
        return FieldComparator.CH;
      case FIELD_TYPE_BI:
        return FieldComparator.BI;
      case FIELD_TYPE_AQ:
        return FieldComparator.AQ;
      case FIELD_TYPE_PD:
        return FieldComparator.PD;
      case FIELD_TYPE_ZD:
        return FieldComparator.ZD;
      default:
        throw new IllegalArgumentException("Error: Field format is invalid!");
    }
  }

}
