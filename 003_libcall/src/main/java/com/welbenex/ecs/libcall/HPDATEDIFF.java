package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

import java.util.Calendar;

/**
 * Returns the difference between two dates, in days, rounded to the nearest day.
 * 
 * Will return 0 when dates are the same.
 *
 * Will return a negative number when the second date occurs before the first date.
 */
public class HPDATEDIFF implements ICallTarget {
	
	private static final long SECOND = 1000;
	private static final long MINUTE = SECOND * 60;
	private static final long HOUR = MINUTE * 60;
	private static final long DAY = HOUR * 24;

	@Override
	public Object call(boolean[] ba, Object[] p) throws Throwable {
		if (p == null)
		  return null;
		int type = ((IDatatype) p[0]).toInt();

		IDatatype date1 = (IDatatype) p[1]; // FROM
		IDatatype date2 = (IDatatype) p[2]; // TO
		
		IDatatype status = null;
		if (p.length > 4 && p[4] != null) {
			status = (IDatatype) p[4];
		}
		int year = 0;
		if (p.length > 5 && p[5] != null) {
			year = ((IDatatype) p[5]).toInt();
		}
		try {
			// An unknown type yields a null calendar, and the NullPointerException then propagates
			// out of call.
			Calendar cal1 = HPDATECONVERT.getCalendar(type, date1, year);
			Calendar cal2 = HPDATECONVERT.getCalendar(type, date2, year);
			
			// Calculate the result.
			long time1 = cal1.getTime().getTime();
			long time2 = cal2.getTime().getTime();
			// The difference is measured in elapsed milliseconds, so a daylight-saving shift
			// between the dates leaves a fraction of a day. Rounding removes it; for example, 23
			// hours rounds to 1 day.
			double result = ((double) (time2 - time1)) / (double) DAY;
			// Math.rint rounds exact halves to the even neighbour.
			int result_int = (int) Math.rint(result);
			
			// Set the output variables.
			if (p.length > 3 && p[3] != null) {
				((IDatatype) p[3]).fromInt(result_int);
			}
			if (status != null) {
				status.fromInt(0);	
			}
			return result_int;
		}
		catch (HPDATECONVERT.CalendarException e) {
			if (status != null) {
				status.fromInt(e.getStatus());	
			}
		}
		return null;
	}


}
