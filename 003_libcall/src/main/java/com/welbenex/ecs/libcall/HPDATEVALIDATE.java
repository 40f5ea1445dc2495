/*
 * Checks whether a value decodes in the given format by passing it and an optional two-digit-year
 * window to HPDATECONVERT.getCalendar; returns 0 on success, 1 for a CalendarException, and -1 for
 * any other exception.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

public class HPDATEVALIDATE implements ICallTarget {

	@Override
	public Object call(boolean[] ba, Object[] p) throws Throwable {
		if (p == null)
			return null;
		
		try {
			int format = ((IDatatype) p[0]).toInt();
			IDatatype data = (IDatatype) p[1];
			int twoDigitYear = 0;
			if (p.length > 2 && p[2] != null) {
				twoDigitYear = ((IDatatype) p[2]).toInt();
			}
			
			HPDATECONVERT.getCalendar(format, data, twoDigitYear);
			return 0;
		}
		catch (HPDATECONVERT.CalendarException e) {
			return e.getStatus();
		}
		catch (Throwable t) {
			return -1;
		}
	}
}
