package com.welbenex.jcl;

import com.welbenex.ebp.EBPConfig;

/** Names of the DCB catalog tables */
public class DCBFactory {

    /**
     * The extension appended to the DCBDB table name: the setting dcb.db.table (a system property
     * or ebp.properties), else dcb.dcb.db.table of ebp.properties, else none.
     */
    public static String getDcbTableNameExt() {
        // A setting that is present but empty is returned as it is, without trying the second one.
        String ext = com.welbenex.pgm.Utils.getProperty("dcb.db.table");
        if (ext == null) {
            ext = EBPConfig.getPropertyString("dcb.dcb.db.table");
        }
        return ext == null ? "" : ext;
    }
}
