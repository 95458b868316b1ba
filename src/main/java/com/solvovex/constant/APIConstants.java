package com.solvovex.constant;

/**
 * Backend addresses and keys. The addresses are settings: each can be given as a system property
 * and otherwise points at the backend stand-in on this machine (see README).
 */
public class APIConstants {

    public static String BASE_API_URL = System.getProperty("solvovex.api.url", "http://127.0.0.1:8080/api");
    public static String BASE_URL = System.getProperty("solvovex.media.url", "http://127.0.0.1:8080/media/");
    public static String BASE_URL_CN = System.getProperty("solvovex.media.cn.url", BASE_URL);

    /** Key of the X-Solvovex-Signature header, shared with the backend. */
    public static final String SIGNATURE_PUBLIC_KEY = System.getProperty("solvovex.signature.key", "solvovex-local-signing-key");

    /** Cloud recognition credentials: none are part of this build. */
    public static final String SOLVOVEX_ACCESS_KEY = "";
    public static final String SOLVOVEX_SECRET_KEY = "";

    /** True in the Ivive build, which hides the community feed. */
    public static boolean isIviveApp = false;
}
