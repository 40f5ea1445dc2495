/*
 * Converts a date from one encoding to another, where the caller passes an input format code and
 * value, an output format code and holder, and optionally a status holder and a two-digit-year
 * window. call decodes the input with getCalendar into a GregorianCalendar, then encodes it with
 * setCalendar, which stores the result in the holder and also returns it. A CalendarException from
 * either step sets the status to 1 and clears the holder: zero for integer formats, spaces for
 * text formats. The year window default and the century base are static, so they are shared by
 * every caller, including the date difference and validation calls that reuse getCalendar.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * ECS Library call that converts from one date time format to another.
  */
public class HPDATECONVERT implements ICallTarget {
  /** Microseconds since 0hrs 1-Jan-1970. */
  public static final int MPE_TIME_STAMP = 1;
  /** Seconds since 0hrs 1-Jan-1970. */
  public static final int POSIX_TIME = 10;
  /** Integer YMD: 32 bits. 31-16: year, 15-08: month, 07-00: day. */
  public static final int YEAR_MONTH_DAY = 2;
  /** Integer YOD: 32bits. 31-16: year, 15-00: day of year. */
  public static final int YEAR_DOY = 3;
  /** Extended Calendar: 32 bits. 31-09: 23-bit year, 08-00: 9-bit day of year. */
  public static final int EXTENDED_CALENDAR = 4;
  /** 15-09: 7-bit year offset, 08-00: 9-bit day of year. */
  public static final int CALENDAR = 14;
  /**
   * Integer formats pack decimal digit pairs into one number, e.g. INTEGER_YYMMDD 991231 holds
   * year 99, month 12, day 31.
   */
  public static final int INTEGER_YYMMDD = 15;
  public static final int INTEGER_MMDDYY = 16;
  public static final int INTEGER_DDMMYY = 17;
  public static final int INTEGER_YYYYMMDD = 18;
  /**
   * Text formats are fixed-width digit strings of six characters, or eight for ASCII_YYYYMMDD; the
   * _3000 forms let the tens digit of the year be a letter from YY_MM3000.
   */
  public static final int ASCII_YYMMDD = 25;
  public static final int ASCII_MMDDYY = 26;
  public static final int ASCII_DDMMYY = 27;
  public static final int ASCII_YYMMDD_3000 = 35;
  public static final int ASCII_MMDDYY_3000 = 36;
  public static final int ASCII_DDMMYY_3000 = 37;
  public static final int ASCII_YYYYMMDD = 38;

  /**
   * A negative window in a call means use defaultYearWindow, and YEAR_WINDOW_HPSPLITYEAR is itself
   * negative, so while it is the default, such a call fails with status 1 for the formats that
   * check the window.
   */
  public static final int YEAR_WINDOW_HPSPLITYEAR = -1;
  public static final int YEAR_WINDOW_UNSPECIFIED = 0;

  /**
   * Static, so one setting applies to all instances and threads; it changes only through the
   * setters below.
   */
  private static int defaultYearWindow = YEAR_WINDOW_HPSPLITYEAR;
  /**
   * A two-digit year at or above the window gets defaultYearWindowLow added, and one below it gets
   * defaultYearWindowHigh; with window 50 and these defaults, 49 becomes 2049 and 50 becomes 1950.
   */
  private static int defaultYearWindowLow = 1900;
  private static int defaultYearWindowHigh = 2000;
  /** Digits for the tens of a year; letters continue past 9. */
  private static final String  YY_MM3000 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * Midnight at the start of 1970 in the JVM's default time zone, as epoch milliseconds, computed
   * once at class load; timestamp formats count from this local instant, so they differ from UTC
   * epoch values by the zone offset.
   */
  private static long ERA_1970_01_01 = new GregorianCalendar(1970, 0, 1).getTime().getTime();  

  /**
   * set the default year window to be used when one is not specified in the call's parameters.
   * @param year the year window
   */
  public static void setDefaultYearWindow(int year) {
    // Consulted only when a call passes a negative window, and a value outside 0 to 100 makes
    // those calls fail with status 1.
    defaultYearWindow = year;
  }
  /**
   * Sets the first year of the hundred-year range that two-digit years map into.
   * @param base the first year of the range
   */
  public static void setDefaultYearWindowBase(int base) {
    // High is kept at base + 100; e.g. base 1950 gives 1950 + yy for years at or above the window
    // and 2050 + yy below it.
    defaultYearWindowLow = base;
    defaultYearWindowHigh = base + 100;
  }
  
  @Override
  public Object call(boolean[] refs, Object[] parms) throws Throwable {
    if (parms == null) {
      return null;
    }
    Calendar calendar = null;

    int length = parms.length;
    // Parameter order: 0 input format, 1 input value, 2 output format, 3 output holder, 4 status,
    // 5 year window; an absent format or window reads as 0.
    int inType = length > 0 ? ((IDatatype) parms[0]).toInt() : 0;
    int outType = length > 2 ? ((IDatatype) parms[2]).toInt() : 0;
    // A window of 0 is never above a two-digit year, so every such year gets defaultYearWindowLow
    // added.
    int yearWindow = length > 5 ? ((IDatatype) parms[5]).toInt() : 0;
    
    IDatatype status = length > 4 ? (IDatatype) parms[4] : null;
    try {
      // getCalendar returns null for an unknown input type, which is reported as status 1.
      calendar = getCalendar(inType, (IDatatype) parms[1], yearWindow);
      if (calendar == null) {
        throw new CalendarException(1);
      }
      // Reached only with a decoded date; an unknown output format returns null but still reports
      // status 0.
      Object result = setCalendar(calendar, outType, (IDatatype) parms[3]);
      if (status != null) {
        status.fromInt(0);
      }
      return result;
    }
    catch (CalendarException e) {
      if (status != null) {
        status.fromInt(e.getStatus());    
      }
      // Clearing the holder gives the caller a defined value after a failure; an unknown output
      // format leaves it untouched.
      switch (outType) {
      case MPE_TIME_STAMP:
      case YEAR_MONTH_DAY:
      case YEAR_DOY:
      case EXTENDED_CALENDAR:
      case POSIX_TIME:
      case CALENDAR:
      case INTEGER_YYMMDD:
      case INTEGER_MMDDYY:
      case INTEGER_DDMMYY:
      case INTEGER_YYYYMMDD:
        ((IDatatype) parms[3]).fromInt(0);
        break;
      case ASCII_YYMMDD:
      case ASCII_MMDDYY:
      case ASCII_DDMMYY:
      case ASCII_YYMMDD_3000:
      case ASCII_MMDDYY_3000:
      case ASCII_DDMMYY_3000:
        ((IDatatype) parms[3]).fromText("      ");
        break;
      case ASCII_YYYYMMDD:
        ((IDatatype) parms[3]).fromText("        ");  
        break;
      }

      // Only CalendarException is caught here; any other exception, such as one from text shorter
      // than its format, reaches the caller.
      return null;
    }
  }
  /**
   * Reads a date of the given format.
   * @param type the date format
   * @param parm the date value
   * @param yearWindow two-digit years below this map into the upper century
   * @return the date, or null for an unknown format
   * @throws CalendarException if no usable year window is available
   */
  static Calendar getCalendar(int type, IDatatype parm, int yearWindow) throws CalendarException {
    // The first switch checks the window only for the six formats listed in it; CALENDAR and the
    // _3000 text formats use the passed window as given, so a negative one there adds
    // defaultYearWindowLow to every year.
    switch (type) {
    case INTEGER_YYMMDD:
    case INTEGER_MMDDYY:
    case INTEGER_DDMMYY:
    case ASCII_YYMMDD:
    case ASCII_MMDDYY:
    case ASCII_DDMMYY:
      if (yearWindow < 0) {
        yearWindow = defaultYearWindow;
        // Reached only with a negative window; a default outside 0 to 100, including the initial
        // YEAR_WINDOW_HPSPLITYEAR, is reported as status 1.
        if (yearWindow < 0 || yearWindow > 100) {
          throw new CalendarException(1);
        }
      }
      break;
    }
    // Each case builds a lenient GregorianCalendar, so out-of-range fields roll over instead of
    // failing; e.g. INTEGER_YYMMDD 991301 with window 0 gives month index 12 of 1999, which
    // normalises to the first month of 2000.
    switch (type) {
    case MPE_TIME_STAMP: {
      // MPE_TIME_STAMP holds microseconds, so dividing by 1000 gives milliseconds; e.g.
      // 86400000000 becomes 86400000 ms, one day after the local epoch.
      long mpeEpoch = ERA_1970_01_01 + parm.toLong()/1000;
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(new Date(mpeEpoch));
      return calendar; 
    }
    case YEAR_MONTH_DAY: {
      int ymd = parm.toInt();
      // Month is one-based in the packed value but zero-based in Calendar, hence the - 1; e.g.
      // 0x07CF0C1F unpacks to year 1999, month 12, day 31.
      return new GregorianCalendar(((ymd >> 16) & 0xFFFF), ((ymd >> 8) & 0xFF) - 1, (ymd & 0xFF));
    }
    case YEAR_DOY: {
      int yd = parm.toInt();
      int day = (yd & 0xFFFF);
      // Starting at the year's first day and then setting DAY_OF_YEAR gives the requested day; day
      // 0 or a day past the year's end rolls into the adjacent year.
      GregorianCalendar calendar = new GregorianCalendar(((yd >> 16) & 0xFFFF), 0, 1);
      calendar.set(Calendar.DAY_OF_YEAR, day);
      return calendar;
    }
    case EXTENDED_CALENDAR: { 
      int ecyd = parm.toInt();
      int day = (ecyd & 0x01FF);
      // The year is the 23 bits above the 9-bit day; e.g. (1999 << 9) | 365 decodes to day 365 of
      // 1999.
      GregorianCalendar calendar = new GregorianCalendar((ecyd >> 9) & 0x7FFFFF, 0, 1);
      calendar.set(Calendar.DAY_OF_YEAR, day);
      return calendar;
    }
    case POSIX_TIME: {
      // POSIX_TIME counts whole seconds, so multiplying by 1000 gives milliseconds from the local
      // epoch.
      long mpeEpoch = ERA_1970_01_01 + parm.toLong()  * 1000;
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(new Date(mpeEpoch));
      return calendar;
    }
    // The 7-bit year offset is windowed like a two-digit year.
    case CALENDAR: {
      int iVal = parm.toInt();
      int day;
      int year;

      day = iVal & 0x01FF;
      // e.g. (99 << 9) | 365 gives offset 99 and day 365, which with window 0 and the default base
      // is day 365 of 1999.
      year = (iVal >> 9) & 0x007F;
      
      if (year < yearWindow) {
        year += defaultYearWindowHigh;
      } else {
        year += defaultYearWindowLow;
      }

      GregorianCalendar calendar = new GregorianCalendar(year, 0, 1);
      calendar.set(Calendar.DAY_OF_YEAR, day);
      return calendar;
    }
    case INTEGER_YYMMDD: {
      int iVal = parm.toInt();
      int day, month, year;

      // Peels two decimal digits at a time from the right; e.g. 991231 gives day 31, month 12,
      // year 99, and any digits above the sixth are dropped.
      day = (iVal % 100);
      iVal = iVal / 100;
      month = iVal % 100;
      iVal = iVal / 100;
      year = iVal % 100;
      iVal = iVal / 100;

      if (year < yearWindow) {
        year += defaultYearWindowHigh;
      } else {
        year += defaultYearWindowLow;
      }

      return new GregorianCalendar(year, month - 1, day);
    }

    case INTEGER_MMDDYY: {
      int iVal = parm.toInt();
      int day, month, year;

      // e.g. 123199 gives year 99, then day 31, then month 12.
      year = (iVal % 100);
      iVal = iVal / 100;
      day = iVal % 100;
      iVal = iVal / 100;
      month = iVal % 100;
      iVal = iVal / 100;

      if (year < yearWindow) {
        year += defaultYearWindowHigh;
      } else {
        year += defaultYearWindowLow;
      }

      return new GregorianCalendar(year, month - 1, day);
    }

    case INTEGER_DDMMYY: {
      int iVal = parm.toInt();
      int day, month, year;

      // e.g. 311299 gives year 99, then month 12, then day 31.
      year = (iVal % 100);
      iVal = iVal / 100;
      month = iVal % 100;
      iVal = iVal / 100;
      day = iVal % 100;
      iVal = iVal / 100;

      if (year < yearWindow) {
        year += defaultYearWindowHigh;
      } else {
        year += defaultYearWindowLow;
      }
      return new GregorianCalendar(year, month - 1, day);
    }

    case INTEGER_YYYYMMDD: {
      int iVal = parm.toInt();
      int day, month, year;

      day = (iVal % 100);
      iVal = iVal / 100;
      month = iVal % 100;
      iVal = iVal / 100;
      // Four-digit year, so no window applies; e.g. 19991231 gives year 1999.
      year = iVal % 10000;
      iVal = iVal / 10000;

      return new GregorianCalendar(year, month - 1, day);
    }

    case ASCII_YYMMDD: {
      String sVal = parm.toText();
      int yy, mm, dd;
      // Each character minus 0x30 gives its digit value; the tens digit of the year is its index
      // in YY_MM3000, so a letter there counts as 10 or more and a character not in it gives -1.
      yy = (YY_MM3000.indexOf(sVal.charAt(0)) * 10) + (sVal.charAt(1) - 0x30);
      mm = ((sVal.charAt(2) - 0x30) * 10) + (sVal.charAt(3) - 0x30);
      dd = ((sVal.charAt(4) - 0x30) * 10) + (sVal.charAt(5) - 0x30);

      if (yy < yearWindow) {
        yy += defaultYearWindowHigh;
      } else {
        yy += defaultYearWindowLow;
      }

      return new GregorianCalendar(yy, mm - 1, dd);
    }

    case ASCII_MMDDYY: {
      String sVal = parm.toText();
      int yy, mm, dd;
      mm = ((sVal.charAt(0) - 0x30) * 10) + (sVal.charAt(1) - 0x30);
      dd = ((sVal.charAt(2) - 0x30) * 10) + (sVal.charAt(3) - 0x30);
      yy = (YY_MM3000.indexOf(sVal.charAt(4)) * 10) + (sVal.charAt(5) - 0x30);

      if (yy < yearWindow) {
        yy += defaultYearWindowHigh;
      } else {
        yy += defaultYearWindowLow;
      }

      return new GregorianCalendar(yy, mm - 1, dd);
    }

    case ASCII_DDMMYY: {
      String sVal = parm.toText();
      int yy, mm, dd;
      dd = ((sVal.charAt(0) - 0x30) * 10) + (sVal.charAt(1) - 0x30);
      mm = ((sVal.charAt(2) - 0x30) * 10) + (sVal.charAt(3) - 0x30);
      yy = (YY_MM3000.indexOf(sVal.charAt(4)) * 10) + (sVal.charAt(5) - 0x30);

      if (yy < yearWindow) {
        yy += defaultYearWindowHigh;
      } else {
        yy += defaultYearWindowLow;
      }
      return new GregorianCalendar(yy, mm - 1, dd);
    }

    case ASCII_YYMMDD_3000: {
      String sVal = parm.toText();
      int yy, mm, dd;
      // Decoded like ASCII_YYMMDD; e.g. "A5" gives 10 * 10 + 5 = 105, which with window 0 and the
      // default base is year 2005.
      yy = (YY_MM3000.indexOf(sVal.charAt(0)) * 10) + (sVal.charAt(1) - 0x30);
      mm = ((sVal.charAt(2) - 0x30) * 10) + (sVal.charAt(3) - 0x30);
      dd = ((sVal.charAt(4) - 0x30) * 10) + (sVal.charAt(5) - 0x30);

      if (yy < yearWindow) {
        yy += defaultYearWindowHigh;
      } else {
        yy += defaultYearWindowLow;
      }

      return new GregorianCalendar(yy, mm - 1, dd);
    }

    case ASCII_MMDDYY_3000: {
      String sVal = parm.toText();
      int yy, mm, dd;
      mm = ((sVal.charAt(0) - 0x30) * 10) + (sVal.charAt(1) - 0x30);
      dd = ((sVal.charAt(2) - 0x30) * 10) + (sVal.charAt(3) - 0x30);
      yy = (YY_MM3000.indexOf(sVal.charAt(4)) * 10) + (sVal.charAt(5) - 0x30);

      if (yy < yearWindow) {
        yy += defaultYearWindowHigh;
      } else {
        yy += defaultYearWindowLow;
      }

      return new GregorianCalendar(yy, mm - 1, dd);
    }

    case ASCII_DDMMYY_3000: {
      String sVal = parm.toText();
      int yy, mm, dd;
      dd = ((sVal.charAt(0) - 0x30) * 10) + (sVal.charAt(1) - 0x30);
      mm = ((sVal.charAt(2) - 0x30) * 10) + (sVal.charAt(3) - 0x30);
      yy = (YY_MM3000.indexOf(sVal.charAt(4)) * 10) + (sVal.charAt(5) - 0x30);

      if (yy < yearWindow) {
        yy += defaultYearWindowHigh;
      } else {
        yy += defaultYearWindowLow;
      }

      return new GregorianCalendar(yy, mm - 1, dd);
    }

    case ASCII_YYYYMMDD: {
      String sVal = parm.toText();
      int yyyy, mm, dd;
      // Four plain digits give the full year, so no window applies.
      yyyy = ((sVal.charAt(0) - 0x30) * 1000) +
          ((sVal.charAt(1) - 0x30) * 100) +
          ((sVal.charAt(2) - 0x30) * 10) +
          (sVal.charAt(3) - 0x30);

      mm = ((sVal.charAt(4) - 0x30) * 10) + (sVal.charAt(5) - 0x30);
      dd = ((sVal.charAt(6) - 0x30) * 10) + (sVal.charAt(7) - 0x30);

      return new GregorianCalendar(yyyy, mm - 1, dd);
    }

    }
    return null;
  }

  /**
   * Writes a date in the given format.
   * @param calendar java.util.Calendar
   * @param type the date format
   * @param parm receives the converted value
   * @return the converted value, or null for an unknown format
   * @throws CalendarException
   */
  static Object setCalendar(Calendar calendar, int type, IDatatype parm) throws CalendarException {
    
    // Each case reads fields from the calendar in its own time zone, stores the encoding in parm
    // through fromInt, fromLong or fromText, and returns the same value.
    switch (type) {
    case MPE_TIME_STAMP: {
      // Milliseconds from the local epoch times 1000 give microseconds; dates before that instant
      // give negative values.
      long mpeEpoch = (calendar.getTime().getTime() - ERA_1970_01_01) * 1000;
      parm.fromLong(mpeEpoch);
      return mpeEpoch;
    }
    case POSIX_TIME: {
      // Integer division truncates toward zero, so sub-second parts are dropped and, before 1970,
      // e.g. -1500 ms becomes -1.
      long mpeEpoch = (calendar.getTime().getTime() - ERA_1970_01_01) / 1000;
      parm.fromLong(mpeEpoch);
      return mpeEpoch; 
    }
    case YEAR_MONTH_DAY: {
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      int month = calendar.get(Calendar.MONTH) + 1;
      int year = calendar.get(Calendar.YEAR);
      // Inverse of the YEAR_MONTH_DAY decoding: year in the high 16 bits, one-based month in bits
      // 15-08, day in bits 07-00.
      int result = (year << 16) | (month << 8) | day;
      parm.fromInt(result);
      return result;
    }
    case YEAR_DOY: {
      int day = calendar.get(Calendar.DAY_OF_YEAR);
      int year = calendar.get(Calendar.YEAR);
      int result = (year << 16) | day;
      parm.fromInt(result);
      return result;
    }
    case EXTENDED_CALENDAR: {
      int day = calendar.get(Calendar.DAY_OF_YEAR);
      int year = calendar.get(Calendar.YEAR);
      // Nine bits are enough for a day of year up to 366.
      int result = (year << 9) | day;
      parm.fromInt(result);
      return result;
    }
    case ASCII_YYMMDD: {
      int dd = calendar.get(Calendar.DAY_OF_MONTH);
      int mm = calendar.get(Calendar.MONTH) + 1; 
      // Only the last two digits of the year are kept, so 1999 and 2099 both write "99"; reading
      // it back depends on the window.
      int yy = calendar.get(Calendar.YEAR) % 100;

      StringBuffer sb = new StringBuffer(6);
      sb.append((char) ((yy / 10) + 0x30));
      sb.append((char) ((yy % 10) + 0x30));
      sb.append((char) ((mm / 10) + 0x30));
      sb.append((char) ((mm % 10) + 0x30));
      sb.append((char) ((dd / 10) + 0x30));
      sb.append((char) ((dd % 10) + 0x30));

      String result = sb.toString();
      parm.fromText(result);
      return result;
    }
    case ASCII_MMDDYY: {
      int dd = calendar.get(Calendar.DAY_OF_MONTH);
      int mm = calendar.get(Calendar.MONTH) + 1; 
      int yy = calendar.get(Calendar.YEAR) % 100;

      StringBuffer sb = new StringBuffer(6);
      sb.append ((char) ((mm / 10) + 0x30));
      sb.append((char) ((mm % 10) + 0x30));
      sb.append((char) ((dd / 10) + 0x30));
      sb.append((char) ((dd % 10) + 0x30));
      sb.append((char) ((yy / 10) + 0x30));
      sb.append((char) ((yy % 10) + 0x30));

      String result = sb.toString();
      parm.fromText(result);
      return result;
    }
    case ASCII_DDMMYY: { 
      int dd = calendar.get(Calendar.DAY_OF_MONTH);
      int mm = calendar.get(Calendar.MONTH) + 1; 
      int yy = calendar.get(Calendar.YEAR) % 100;

      StringBuffer sb = new StringBuffer(6);
      sb.append((char) ((dd / 10) + 0x30));
      sb.append((char) ((dd % 10) + 0x30));
      sb.append((char) ((mm / 10) + 0x30));
      sb.append((char) ((mm % 10) + 0x30));
      sb.append((char) ((yy / 10) + 0x30));
      sb.append((char) ((yy % 10) + 0x30));

      String result = sb.toString();
      parm.fromText(result);
      return result;
    }
    case ASCII_YYMMDD_3000: {
      int dd = calendar.get(Calendar.DAY_OF_MONTH);
      int mm = calendar.get(Calendar.MONTH) + 1; 
      // The year is offset from 1900, so the tens place may exceed 9 and become a letter. Example:
      // 2045 gives 145, written as "E5". Only 1900 to 2259 fit; other years raise status 1.
      int yy = calendar.get(Calendar.YEAR) - 1900; //Date.getYear()
      if (yy < 0 || yy / 10 >= YY_MM3000.length()) {
        throw new CalendarException(1);
      }

      StringBuffer sb = new StringBuffer(6);
      sb.append(YY_MM3000.charAt(yy / 10));
      sb.append((char) ((yy % 10) + 0x30));
      sb.append((char) ((mm / 10) + 0x30));
      sb.append((char) ((mm % 10) + 0x30));
      sb.append((char) ((dd / 10) + 0x30));
      sb.append((char) ((dd % 10) + 0x30));

      String result = sb.toString();
      parm.fromText(result);
      return result;
    }

    case ASCII_MMDDYY_3000: {
      int dd = calendar.get(Calendar.DAY_OF_MONTH);
      int mm = calendar.get(Calendar.MONTH) + 1; 
      int yy = calendar.get(Calendar.YEAR) - 1900; //Date.getYear()
      if (yy < 0 || yy / 10 >= YY_MM3000.length()) {
        throw new CalendarException(1);
      }

      StringBuffer sb = new StringBuffer(6);
      sb.append((char) ((mm / 10) + 0x30));
      sb.append((char) ((mm % 10) + 0x30));
      sb.append((char) ((dd / 10) + 0x30));
      sb.append((char) ((dd % 10) + 0x30));
      sb.append(YY_MM3000.charAt(yy / 10));
      sb.append((char) ((yy % 10) + 0x30));

      String result = sb.toString();
      parm.fromText(result);
      return result;
    }

    case ASCII_DDMMYY_3000: {
      int dd = calendar.get(Calendar.DAY_OF_MONTH);
      int mm = calendar.get(Calendar.MONTH) + 1; 
      int yy = calendar.get(Calendar.YEAR) - 1900; //Date.getYear()
      if (yy < 0 || yy / 10 >= YY_MM3000.length()) {
        throw new CalendarException(1);
      }

      StringBuffer sb = new StringBuffer(6);
      sb.append((char) ((dd / 10) + 0x30));
      sb.append((char) ((dd % 10) + 0x30));
      sb.append((char) ((mm / 10) + 0x30));
      sb.append((char) ((mm % 10) + 0x30));
      sb.append(YY_MM3000.charAt(yy / 10));
      sb.append((char) ((yy % 10) + 0x30));
  
      String result = sb.toString();
      parm.fromText(result);
      return result;
    }

    case ASCII_YYYYMMDD: {
      int dd = calendar.get(Calendar.DAY_OF_MONTH);
      int mm = calendar.get(Calendar.MONTH) + 1; 
      int yyyy = calendar.get(Calendar.YEAR);

      // Writes eight characters: four year digits, then month and day.
      StringBuffer sb = new StringBuffer(6);
      sb.append((char) ((yyyy / 1000) + 0x30));
      sb.append((char) (((yyyy / 100) % 10) + 0x30));
      sb.append((char) (((yyyy / 10) % 10) + 0x30));
      sb.append((char) ((yyyy % 10) + 0x30));
      sb.append((char) ((mm / 10) + 0x30));
      sb.append((char) ((mm % 10) + 0x30));
      sb.append((char) ((dd / 10) + 0x30));
      sb.append((char) ((dd % 10) + 0x30));

      String result = sb.toString();
      parm.fromText(result);
      return result;
    }
    // Year offset from 1900 in bits 15-09, day of year in bits 08-00.
    case CALENDAR: {
      int day = calendar.get(Calendar.DAY_OF_YEAR);
      int year = calendar.get(Calendar.YEAR);
      // The year offset is masked to 7 bits, so only 1900 through 2027 read back unchanged with
      // window 0; e.g. 2030 gives 130 & 0x7F = 2.
      int result = ((year - 1900) & 0x07F) << 9 | day;
      parm.fromInt(result);
      return result;
    }
    case INTEGER_YYMMDD: { // "YYMMDD"
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      int month = calendar.get(Calendar.MONTH) + 1; 
      int year = calendar.get(Calendar.YEAR) % 100;
      // e.g. year 1999, month 12, day 31 gives 99 * 10000 + 12 * 100 + 31 = 991231; a year below
      // 10 loses its leading zero in the number.
      int result = year * 10000 + month * 100 + day;
      parm.fromInt(result);
      return result;
    }
    case INTEGER_MMDDYY: { // "MMDDYY" 
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      int month = calendar.get(Calendar.MONTH) + 1; 
      int year = calendar.get(Calendar.YEAR) % 100;
      // A month below 10 gives five digits, e.g. month 1, day 1, year 99 gives 10199.
      int result = month * 10000 + day * 100 + year;
      parm.fromInt(result);
      return result;
    }
    case INTEGER_DDMMYY: { // "DDMMYY"
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      int month = calendar.get(Calendar.MONTH) + 1; 
      int year = calendar.get(Calendar.YEAR) % 100;
      int result = day * 10000 + month * 100 + year;
      parm.fromInt(result);
      return result;
    }
    case INTEGER_YYYYMMDD: { // "YYYYMMDD"
      int dd = calendar.get(Calendar.DAY_OF_MONTH);
      int mm = calendar.get(Calendar.MONTH) + 1; 
      int yy = calendar.get(Calendar.YEAR);
      // The full year times 10000, so e.g. 1999 with month 12 and day 31 gives 19991231.
      int result = yy * 10000 + mm * 100 + dd;
      parm.fromInt(result);
      return result;
    }
    default:
      // Unknown output format: the holder is not written.
      return null;
    }
  }

  /**
   * Raised when a date cannot be converted; the status is reported to the caller.
  */
  static class CalendarException extends Exception {
    private static final long serialVersionUID = 1L;
    private int status = 0;

    CalendarException(int status) {
      this.status = status;
    }

    int getStatus() {
      // Any nonzero code is reduced to 1, so callers only ever see 0 or 1 from this exception.
      return status != 0 ? 1 : 0;
    }
  }
}
