/*
 * Converts license text in two ways: a table lookup that turns each character into two letters,
 * and a reversible cipher whose scheme is chosen by version string and password. Any version or
 * password other than "21" uses AES in CFB mode with a fixed 16-byte IV, decrypting hex input to a
 * string or encrypting a string to uppercase hex, and returning "ENCFAIL" when the cipher throws.
 * Version "21" uses a repeating-key XOR instead. Setting the LOG system property to debug prints
 * each step to standard out.
 */
package com.welbenex.ecc;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.xml.bind.DatatypeConverter;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscation and simple encryption methods for the licensing class.
 *
 */
class HCILicensingCrypto {

    private static final Logger LOGGER = Logger.getLogger(HCILicensingCrypto.class.getName());

    /**
     * Must stay exactly 16 bytes, the AES block size, or cipher.init rejects the IV in both
     * directions.
     */
    private static final byte[] HC_HELPTEXT = "HeirloomComputin".getBytes(StandardCharsets.UTF_8);

    /**
     * Characters used to obfuscate text, one per 4-bit nibble value.
     */
    public static final char[] Obfuscate = {'h', 'e', 'i', 'r', 'l', 'o', 'm', 'c', 'p', 'u', 't', 'n', 'g', '0', '1', '2'};


    /**
     * The high nibble of each char comes first, then the low one, so the output is twice the input
     * length; for example '4' (0x34) maps to indexes 3 and 4, giving "rl".
     */
    static String obfuscate(final String hexchars) {
        String temp = "";
        for (int i = 0; i < hexchars.length(); i++) {
            // Masking with 0xF0 keeps only bits 4 to 7, so bits above the low byte of a char are
            // dropped.
            temp += Obfuscate[(hexchars.charAt(i) & 0xF0) >> 4];
            temp += Obfuscate[hexchars.charAt(i) & 0x0F];
        }

        return temp;
    }  /* obfuscate */

    // crypt the String and return a String char buffer

        /*
        * AES  CFB, No Padding, hex
        */

    @SuppressFBWarnings(value = {"CIPINT","STAIV","DM_DEFAULT_ENCODING"},
            justification = "AES/CFB with static IV is the established license file obfuscation scheme. "
                + "Changing it would break all existing customer license files.")
    static String simpleCrypt(final String specialCase, final String dataIn, final String pswdIn, final Boolean crypt) {
        String password = pswdIn;

        boolean isDebug = "debug".equalsIgnoreCase(System.getProperty("LOG"));
        if (isDebug) {
            System.out.println("License file version:" + specialCase);
        }

        // A null password throws here, before any branch.
        if (password.length() == 0) {    // Needed if no password provided.
            password = "e.Enable the Enterprise";
        }

        // A password shorter than 16 characters throws StringIndexOutOfBoundsException at the
        // substring below, outside any try block.
        if (!("21".equals(specialCase) || "21".equals(password))) {

            // the first 16 characters of the password form the 128 bit AES key
            final String encryptKey = password.substring(0, 16);
             if (isDebug) {
                System.out.println("Crypting under version " + specialCase);
             }
            // A true flag means decrypt; a null Boolean throws on unboxing.
            if (crypt) {    // decrypt
                if (isDebug) {
                    System.out.println("Decrypting: " + dataIn);
                }
                IvParameterSpec ivParam = new IvParameterSpec(HC_HELPTEXT);  // give me 16 characters.
                // getBytes uses the default charset, so non-ASCII key characters change the key
                // length; lengths other than 16, 24 or 32 bytes fail in init and return ENCFAIL.
                SecretKeySpec aes = new SecretKeySpec(encryptKey.getBytes(), "AES");

                try {
                    Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, aes, ivParam);

                    // Odd-length or non-hex input throws IllegalArgumentException, which the catch
                    // below does not cover.
                    byte[] inBytes = DatatypeConverter.parseHexBinary(dataIn);
                    // Zero bytes added as padding by the encrypt path stay in the result as '\0'
                    // characters.
                    String temp = new String(cipher.doFinal(inBytes));
                    if (isDebug) {
                        System.out.println("Returning:" + temp);
                    }
                    return temp;
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                    LOGGER.log(Level.WARNING, e.getMessage(), e);
                }
                return "ENCFAIL";
            } else {     // encrypt
                try {
                    if (isDebug) {
                        System.out.println("Encrypting: " + dataIn);
                    }
                    // zero-pad the data to a multiple of the 16 byte block size
                    byte[] bytes = dataIn.getBytes();
                    // For example, 20 bytes grow to (20/16+1)*16 = 32; 16 or 0 bytes are left as
                    // they are.
                    if (bytes.length % 16 != 0) {
                        bytes = Arrays.copyOf(bytes, (bytes.length / 16 + 1) * 16);
                    }
                    Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptKey.getBytes(), "AES"), new IvParameterSpec(HC_HELPTEXT));

                    String temp = DatatypeConverter.printHexBinary(cipher.doFinal(bytes));
                    if (isDebug) {
                        System.out.println("Returning:" + temp);
                    }
                    return temp;
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, e.getMessage(), e);
                }
                return "ENCFAIL";
            }
        } else { // version 21: XOR with the password
            if (isDebug) {
                System.out.println("Crypting under version 21");
            }
            // A password of "21" only selects this path; it is swapped for the default so the XOR
            // key is never "21" itself.
            if ("21".equals(password))  {
                password = "e.Enable the Enterprise";
            }
            StringBuffer dataOut = new StringBuffer(dataIn);
            int dataInLength = dataIn.length();
            int passwordLength = password.length();
            // j wraps to 0 at the password length, so a 3-character password is reused from i = 3.
            for (int i = 0, j = 0; i < dataInLength; i++, j++) {
                if (j >= passwordLength) {
                    j = 0;
                }
                // XOR is its own inverse, so the crypt flag is ignored and the same call both
                // encrypts and decrypts.
                dataOut.setCharAt(i, (char) (dataIn.charAt(i) ^ password.charAt(j)));
            }
            return dataOut.toString();
        }
    }  /* simpleCrypt */

}
