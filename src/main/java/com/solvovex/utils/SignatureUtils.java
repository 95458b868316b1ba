package com.solvovex.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures for the X-Solvovex-Signature header. Pure Java, so the backend stand-in
 * checks with the same code.
 */
public class SignatureUtils {

    /**
     * HMAC-SHA256 of data under key (both UTF-8), as lowercase hex.
     */
    public static String calculateSignature(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
