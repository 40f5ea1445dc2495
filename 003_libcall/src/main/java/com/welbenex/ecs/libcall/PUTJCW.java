/*
 * Stores an integer as the JVM system property "jcw." plus a name, where the name is the leading
 * run of ASCII letters and digits of the first parameter. The value is the second parameter, or 0
 * if absent. An empty name gives STATUS_NON_ALPHA and one of 256 or more characters gives
 * STATUS_NAME_TOO_LONG, and neither is stored. The status is returned and also written to the
 * optional third parameter.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

/**
 * Implements the PUTJCW JCL built-in.
 */
public class PUTJCW implements ICallTarget {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_NAME_TOO_LONG = 1;
    public static final int STATUS_NON_ALPHA = 2;
    public static final int STATUS_TABLE_OVERFLOW = 3;
    public static final int STATUS_CANNOT_BE_VALID = 4;
    public static final int STATUS_READ_ONLY = 5;
    public static final int STATUS_WARN_RECLASSIFIED = 6;
    public static final int STATUS_ERROR_RECLASSIFIED = 7;
	
	
	public static final String parseJCWName(String s){
		StringBuffer sb = new StringBuffer();
		
		int len = s.length();
		for (int i = 0; i < len; i++){
			char c = s.charAt(i);
			// Stops at the first other character, so "ABC-D" yields "ABC".
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')){
				sb.append(c);
			}
			else{
				break;
			}
		}
		
		return sb.toString();
	}
	
	@Override
	public Object call(boolean[] ba, Object[] p) throws Throwable {
		if (p == null)
			return null;
		
		int status = STATUS_SUCCESS;
		int parms = p.length;
		
		String jcwName = null;
		if (parms >= 1 && p[0] != null){
			jcwName = parseJCWName(((IDatatype)p[0]).toText());
		}		
		if (jcwName == null || jcwName.length() == 0){
			status = STATUS_NON_ALPHA;
		}
		else if (jcwName.length() >= 256){
			status = STATUS_NAME_TOO_LONG;
		}
		else{
			int jcwValue = 0;
			if (parms >= 2 && p[1] != null){
				jcwValue = ((IDatatype)p[1]).toInt();
			}
		
			System.getProperties().put("jcw." + jcwName, String.valueOf(jcwValue));			
		}
		
		if (parms >= 3 && p[2] != null){
			((IDatatype)p[2]).fromInt(status);
		}
		
		return Integer.valueOf(status);
	}
}
