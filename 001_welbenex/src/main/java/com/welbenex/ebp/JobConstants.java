/*
 * Property names, and one default value, that job settings are read under.
 */
package com.welbenex.ebp;

/**
 * Constants for job property names.
 */
public final class JobConstants {
    
    private JobConstants() {}

    public static final String USE_JCL_LIB = "use_jcllib";
    public static final String DEFAULT_USE_JCL_LIB = "false";
    public static final String JCL_NAME = "jclName";
    public static final String JCL_PATH = "jclPath";
    public static final String SCHEDULE_ID = "SCHEDID";
}
