/*
 * Checks a file's content against an expected MD5 hex string.
 */
package com.fenberix.extension.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /**
     * True when the file's MD5 (hex, any case) equals md5.
     */
    public static boolean md5Check(String md5, File file) throws FileNotFoundException {
        // A missing file throws FileNotFoundException to the caller, while read errors return
        // false.
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte give 32 characters for the 16-byte digest;
                // equalsIgnoreCase then also accepts an uppercase md5.
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (IOException e) {
            return false;
        } catch (NoSuchAlgorithmException e) {
            return false;
        } finally {
            try {
                // The stream is closed on every path once it was opened; a close error is only
                // printed.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
