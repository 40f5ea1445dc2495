package com.welbenex.jcl;

import com.welbenex.pgm.Utils;

/**
 * Its JCLLib array is filled once, when the class is first loaded.
 */
public class JCLJobInterpreter {

    /** The JCL library folders of the settings that exist, in key order, as Utils.JCLLib(true) gives them. */
    public static String[] JCLLib = Utils.JCLLib(true);
}
