package com.welbenex.ecc;

import com.welbenex.ebp.EBPConfig;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

/**
 * The licence check. The licence of a product is the file "product.lic" in the folder the setting
 * "licensedir" names: its first line is the licence file version, its second the licence text as
 * HCILicensingCrypto crypts it. The text of a valid licence reads "product=" and the product's name.
 */
public class HCILicensing {

    /**
     * Returns "" when a valid licence for product is found, otherwise the message refusing the
     * product. Count and flag (Version passes 1 and false) do not change the check.
     */
    public static String LicenseCheck(String product, int count, boolean flag) {
        String dir = EBPConfig.getPropertyString("licensedir");
        if (dir == null || dir.isEmpty()) {
            return "No valid licence for " + product + ": the setting licensedir names no licence folder";
        }
        File file = new File(dir, product + ".lic");
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
            Properties licence = new Properties();
            licence.load(new StringReader(
                    HCILicensingCrypto.simpleCrypt(lines.get(0).trim(), lines.get(1).trim(), "", true).trim()));
            if (product.equals(licence.getProperty("product"))) {
                return "";
            }
        } catch (IOException | RuntimeException e) {
            // no licence file, or none that can be read: refused below
        }
        return "No valid licence for " + product + " in " + file.getAbsolutePath();
    }
}
