// Stand-in for the video cache library's Md5FileNameGenerator (not the real library), written from its callers.
package com.danikula.videocache.file;

import android.webkit.MimeTypeMap;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Names a cached file by the MD5 hex of its URL, keeping the URL's file extension. */
public class Md5FileNameGenerator {

    public String generate(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            String name = String.format("%032x", new BigInteger(1, md5));
            return extension.isEmpty() ? name : name + "." + extension;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
