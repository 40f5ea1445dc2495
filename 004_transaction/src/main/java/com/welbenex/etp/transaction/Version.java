package com.welbenex.etp.transaction;

import com.welbenex.ecc.HCILicensing;

import java.time.LocalDate;

/**
 * Utility to capture and format product version information
 */
public class Version {

    private static final String BUILD_VERSION_MAJOR = "26",
            BUILD_VERSION_MINOR = "4", BUILD_VERSION_SUBMINOR = "14", BUILD_DATE_TIME = "2026-04-15_03:53:57_UTC on d90aee7267d3 by ";

    private static final String COMPANY_NAME = "Example Systems Inc.";

    private static final String PRODUCT_NAME = "Heirloom - Elastic Transaction Platform";

    private static final String PRODUCT_COPYRIGHT = "Copyright (C) " + "2010-"
            + LocalDate.now().getYear() + " " + COMPANY_NAME;

    /**
     * Stay 0 if any build string fails to parse, so getVersion() then reports "V0.0.0".
     */
    private static int VERSION_MAJOR = 0;
    private static int VERSION_MINOR = 0;
    private static int VERSION_SUBMINOR = 0;

    static {
        // One try covers all three parses, so a failure keeps the ones already parsed and leaves
        // the rest at 0. With "26", "x", "14" the result is 26.0.0.
        try {
            VERSION_MAJOR = Integer.parseInt(BUILD_VERSION_MAJOR);
            VERSION_MINOR = Integer.parseInt(BUILD_VERSION_MINOR);
            VERSION_SUBMINOR = Integer.parseInt(BUILD_VERSION_SUBMINOR);
        } catch (Exception e) {
        }
    }

    /***
     * Check if a valid license
     * 
     * If not print message
     * 
     */
    public static void CheckLic() {
        String product = "hpaas-cbl-rts";
        String s = "";
        s = HCILicensing.LicenseCheck(product, 1, false);
        // A non-empty result is the message to show. An empty string means nothing is printed.
        if (s.compareTo("") != 0) {
            System.err.println(s);
        }
    }

    /**
     * Main - print out version and then see if licensed
     *
     * @param args Unused
     */
    public static void main(String[] args) {
        outputVersion();

        Class<?> ecc = null;
        try {
            // Probe for the licensing class by name first, so the version can still print when it
            // is absent from the classpath.
            ecc = Class.forName("com.welbenex.ecc.HCILicensing");
            if (ecc != null)
                CheckLic();
        } catch (ClassNotFoundException e) {
        }

    }

    public static void outputVersion() {
        System.out.println(getVersion());
        System.out.println(getCopyright());
        System.out.println(getBuildDateTime());
    }

    public static String getProduct() {
        return PRODUCT_NAME;
    }

    /**
     * Worked example: "26", "4", "14" give "... V26.4.14".
     */
    public static String getVersion() {
        return getProduct() + " V" + VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_SUBMINOR;
    }

    public static String getCompany() {
        return COMPANY_NAME;
    }

    public static String getCopyright() {
        return PRODUCT_COPYRIGHT;
    }

    public static String getBuildDateTime() {
        // an unsubstituted build placeholder starts with '@'
        return '@' == BUILD_DATE_TIME.charAt(0) ? "" : "Build " + BUILD_DATE_TIME;
    }

    public static int getMajor() {
        return VERSION_MAJOR;
    }

    public static int getMinor() {
        return VERSION_MINOR;
    }

    public static int getSubMinor() {
        return VERSION_SUBMINOR;
    }
}
