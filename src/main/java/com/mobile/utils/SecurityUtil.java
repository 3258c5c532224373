/*
 * Static helpers for outgoing data: random UUID strings, lowercase hex MD5 digests, and RSA
 * encryption under a public key built into the class. md5Hash and rsaEncode both encode the text
 * as UTF-8. On a GeneralSecurityException they log a warning through LogUtil and return "" instead
 * of throwing. A null text throws NullPointerException, which is not caught.
 */
package com.mobile.utils;

import android.util.Base64;

import com.mobile.log.LogUtil;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Identifiers, hashes and encryption for what the app sends.
 */
public final class SecurityUtil {
    private static final String TAG = "SecurityUtil";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The app's RSA public key (X.509, Base64); its private key stays with the receiver.
     */
    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCLMq5dJjtdy+btGfXOdjS0ZFnX31Zf31LlEoAM1Wa2Fo1jp0+eDV87t+9enhEcG+Mi+mDSTedt/TA/rG+7xkUYwS9BJHObEjDNTANA+OXAfykXhUKjLlJm37Kt1ipX1Wv+p9tZbWGEaddYlPWwjhVKA1dMzXgzYz1NF0u/nriIPQIDAQAB";

    private SecurityUtil() {
    }

    /**
     * @return a new random UUID string.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return the lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5Hash(final String text) {
        try {
            // A successful digest is 16 bytes, which becomes 32 hex characters.
            final byte[] digest = MessageDigest.getInstance("MD5").digest(
                    text.getBytes(UTF_8));
            final StringBuilder builder = new StringBuilder();
            for (final byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255
                // and prints as "ff". %02x pads small values, so 10 prints as "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (final GeneralSecurityException e) {
            LogUtil.w(TAG, e.toString());
            return "";
        }
    }

    /**
     * @return the text encrypted with RSA/ECB/PKCS1Padding under the app's public key, in Base64
     *         without line breaks; "" when it can't be encrypted.
     */
    public static String rsaEncode(final String text) {
        try {
            // The key is rebuilt from the Base64 constant on every call.
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT)));
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits the input to the key's modulus length in bytes minus 11.
            // Longer UTF-8 text makes doFinal throw, which lands in the catch and returns "".
            // NO_WRAP keeps the Base64 output on one line.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)),
                    Base64.NO_WRAP);
        } catch (final GeneralSecurityException e) {
            LogUtil.w(TAG, e.toString());
            return "";
        }
    }
}
