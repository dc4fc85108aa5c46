/*
 * Wraps strings in Base64 and then hex for stored preference values, and decode reverses both
 * steps. Each public conversion returns its input unchanged when it fails, so callers cannot tell
 * a failed conversion from a value that was never encoded.
 */
package com.obverio.team.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class CryptoUtils {

    public static String encode(String value) {
        try {
            // Base64.DEFAULT wraps long output with line breaks and ends it with one, and those
            // characters are hex-encoded along with the rest.
            return stringToHex(Base64.encodeToString(value.getBytes(), Base64.DEFAULT));
        } catch (Exception ignored) {
            return value;
        }
    }

    public static String decode(String value) {
        try {
            byte[] data = Base64.decode(hexToString(value), Base64.DEFAULT);
            return new String(data);
        } catch (Exception ignored) {
            return value;
        }
    }

    public static String Base64Decode(String value) {
        try {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            return new String(data);
        } catch (Exception ignored) {
            return value;
        }
    }

    public static String stringToHex(String str) {
        // The bytes are read as an unsigned number and printed as lowercase hex, left-padded with
        // zeros to at least 40 digits.
        return String.format("%040x", new BigInteger(1, str.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hexToString(String hex) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each two-digit pair becomes one char. An odd length throws, and decode then returns
        // its input as given.
        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2);
            stringBuilder.append((char) Integer.parseInt(str, 16));
        }
        return stringBuilder.toString();
    }

}
