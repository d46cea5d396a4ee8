/*
 * Derives SHA-1 based byte keys. PasswordEncryptor turns a user id, a salt and optional extra
 * input into a 20-byte password digest chosen by the server's forceAuth bits. ProbeKeyManager
 * derives 20-byte probe keys from either a lowercased spid or an SRS key combined with a
 * hex-encoded uid. Hash failures caught here are logged to the "ST-Main" logger rather than
 * rethrown; the password helpers then return null, and the probe key helpers return 20 zero bytes.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.crypto.HashUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoUtils {
    private final static Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Hashes the password according to the auth bits of the ServerBean:
     * bit 3 (8) and no bit set - sha1(uid + salt)
     * bit 2 (4) - sha1(uid + salt) extended with sha1(inputData)
     * bit 0 (1) - sha1(uid + inputData)
     */
    public static class PasswordEncryptor {

        public static byte[] encrypt(ServerBean serverBean, String uid, String salt, String inputData) {
            byte[] base64Pwd = null;
            int authType = serverBean.getForceAuth();
            // Bits are tested from highest to lowest and the first match wins. forceAuth 12 (8|4)
            // takes this branch, 4 takes the extra branch and 1 the uid+inputData branch; 0, or a
            // value with none of bits 0, 2 and 3 set (such as 2), falls to the default.
            if ((authType & (1 << 3)) > 0) {
                base64Pwd = encryptSha(uid, salt);
            } else if ((authType & (1 << 2)) > 0) {
                // An empty input is only logged, and hashing still goes ahead with it.
                if (TextUtils.isEmpty(inputData))
                    logger.warn("empty extra input string");
                base64Pwd = encryptShaExtra(uid, salt, inputData);
            } else if ((authType & (1 << 0)) > 0) {
                if (TextUtils.isEmpty(inputData))
                    logger.warn("empty extra input string");
                base64Pwd = encryptSha(uid, inputData);
            } else {
                base64Pwd = encryptSha(uid, salt);
            }

            return base64Pwd;
        }

        private static byte[] encryptSha(String uid, String input) {

            byte[] base64Pwd = null;
            try {
                // The concatenated string is encoded with the platform default charset before
                // hashing.
                byte[] sha1 = HashUtil.sha1((uid + input).getBytes());
                base64Pwd = sha1;
            } catch (Exception e) {
                logger.error("encryptSHA:" + e.toString());
            }
            return base64Pwd;
        }

        private static byte[] encryptShaExtra(String uid, String input, String extraInput) {
            byte[] ret = null;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                // Forms one digest over uid+salt followed by the 20-byte SHA-1 of extraInput, that
                // is SHA-1(uid + salt || SHA-1(extraInput)).
                messageDigest.update((uid + input).getBytes());
                // When extraInput is null or empty, the result equals encryptSha(uid, salt).
                if (!TextUtils.isEmpty(extraInput)) {
                    try {
                        // If hashing the extra input throws, the exception is dropped and the
                        // digest covers only uid + salt.
                        messageDigest.update(HashUtil.sha1(extraInput.getBytes()));
                    } catch (Exception e) {
                    }
                }
                ret = messageDigest.digest();
            } catch (Exception e) {
                logger.error("encryptSHA:", e);
            }
            return ret;

        }

    }


    /**
     * Utility class to compute probe keys.
     */
    public static class ProbeKeyManager {

        public enum ProbeType {
            PROBE_TYPE_MASK_SPID,
            PROBE_TYPE_MASK_SC_SRS;
        }


        /**
         * A null ProbeType makes the enum switch throw NullPointerException; both handled cases
         * replace the initial zero array with the helper's result.
         */
        public static byte[] getProbeKey(ProbeType p, String spid, String srsKey, String spuid) {
            byte[] keyBytes = new byte[20];
            switch (p) {
                case PROBE_TYPE_MASK_SC_SRS:
                    keyBytes = hashProbeKey(srsKey, spuid);
                    break;
                case PROBE_TYPE_MASK_SPID:
                    keyBytes = hashSpidProbeKey(spid);
                    break;
                default:
                    break;
            }
            return keyBytes;
        }

        private static byte[] hashProbeKey(String srsKey, String spuid) {
            byte[] key = new byte[20]; // 20 bytes initialized to 0
            // If either input is null or empty, the 20 zero bytes are returned unchanged.
            if (!TextUtils.isEmpty(srsKey) && !TextUtils.isEmpty(spuid)) {

                try {
                    byte[] key_prefix = srsKey.getBytes();
                    byte[] uidBytes = new byte[spuid.length()];
                    // spuid must be valid hex, so "0a1B" becomes 2 bytes; a non-hex pair throws,
                    // and the zero key is returned after logging.
                    byte[] key_suffix = ByteUtils.hexToBytes(spuid);
                    // the length should be the original length/2 since the hex string is 2*hex

                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                    if (key_prefix != null) {
                        messageDigest.update(key_prefix);
                    }
                    if (key_suffix != null) {
                        messageDigest.update(key_suffix);
                    }
                    // The digest covers the raw bytes of srsKey followed by the decoded uid bytes.
                    key = messageDigest.digest();

                } catch (Exception e) {
                    logger.error("StKeyManager::getProbeKey hash failed", e);
                }
            }
            return key;
        }

        private static byte[] hashSpidProbeKey(String spid) {
            byte[] key = new byte[20]; // 20 bytes initialized to 0
            if (TextUtils.isEmpty(spid)) {
                return key;
            }
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                // Lowercasing first makes "ABC" and "abc" produce the same key.
                key = messageDigest.digest(spid.toLowerCase().getBytes());
            } catch (NoSuchAlgorithmException e) {
                logger.error("StKeyManager::getProbeKey hash failed", e);
            }
            return key;
        }

    }

}
