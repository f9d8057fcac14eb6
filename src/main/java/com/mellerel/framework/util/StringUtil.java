/*
 * Small string helpers: the Base64 text of a string and the printed stack trace of an exception.
 */
package com.mellerel.framework.util;

import android.util.Base64;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class StringUtil {

    /**
     * Base64 (no line breaks) of the UTF-8 bytes of s.
     */
    public static String toBase64fromString(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getStackMsg(Exception e) {
        StringWriter writer = new StringWriter();
        // Writes the full trace, causes included, as printStackTrace prints it, into the returned
        // string.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
