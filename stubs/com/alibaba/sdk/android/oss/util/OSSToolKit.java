// Stand-in for the Aliyun OSS Android SDK (not served by Maven Central): request signing.
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns "OSS <accessKey>:<signature>", the signature being the Base64 of the HMAC-SHA1 of
     * content with secretKey.
     */
    public static String generateToken(String accessKey, String secretKey, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(UTF_8), "HmacSHA1"));
            byte[] signature = mac.doFinal(content.getBytes(UTF_8));
            return "OSS " + accessKey + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
