package com.galsario.remote.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible cipher for the secrets the app stores (OS, proxy and cloud passwords).
 * AES-128/CBC/PKCS5 with a random IV per value; the text form is Base64(iv || ciphertext).
 * The key is SHA-256 of the package name and a random salt made on first use and kept in the
 * app's private storage, so values do not decrypt on another install.
 * Failures throw IllegalStateException (unchecked).
 */
public class StringCipher {
    private static final String PREFS_NAME = "string_cipher";
    private static final String KEY_SALT = "salt";
    private static final int IV_LENGTH = 16;

    private static StringCipher instance;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private StringCipher(Context context) {
        SharedPreferences store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String salt = store.getString(KEY_SALT, null);
        if (salt == null) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            store.edit().putString(KEY_SALT, salt).commit();
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] digest = sha.digest((context.getPackageName() + ":" + salt).getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized StringCipher getInstance(Context context) {
        if (instance == null) {
            instance = new StringCipher(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** null stays null. */
    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** null stays null; text that is not this cipher's output throws IllegalStateException. */
    public String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                throw new IllegalStateException("not an encrypted value");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException(e);
        }
    }
}
