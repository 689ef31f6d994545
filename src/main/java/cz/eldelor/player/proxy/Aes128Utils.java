package cz.eldelor.player.proxy;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Library for AES-128 decryption
 */
public class Aes128Utils {
    private static Cipher cipher;

    /**
     * Decrypt data.
     *
     * @param data Data.
     * @param key  Key.
     * @param iv   Initialization vector.
     * @return Decrypted data or null when error.
     */
    public static synchronized byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
            }

            if (iv == null) {
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            }

            result = cipher.doFinal(data);
        } catch (Exception ignored) {
        }

        return result;
    }

}
