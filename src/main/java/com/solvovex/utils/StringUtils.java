package com.solvovex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

    /** The raw resource as UTF-8 text, or null when it can't be read. */
    public static String readRawTextFile(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogService.log("StringUtils", "can't read raw resource " + resId + ": " + e);
            return null;
        }
    }

    /** The first word of a display name ("" for none). */
    public static String getFirstName(String displayName) {
        return splitName(displayName)[0];
    }

    /** Everything after the first word of a display name ("" for a single word). */
    public static String getLastName(String displayName) {
        String[] parts = splitName(displayName);
        return parts.length > 1 ? parts[1] : "";
    }

    private static String[] splitName(String displayName) {
        return (displayName == null ? "" : displayName.trim()).split("\\s+", 2);
    }
}
