/*
 * Encrypts and decrypts strings with AES, exchanging ciphertext as Base64 text. The key is the
 * first 16 bytes of the password's SHA-256 digest, so any non-empty password yields a 128-bit key.
 * The cipher transformation comes from a constant decoded when the class loads. Both directions
 * return "" on any failure instead of throwing.
 */
package com.yd.saas.hm.adx.util;

import com.yd.saas.hm.adx.contract.CommonConstants;
import com.yd.saas.hm.utils.Base64Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static final String DEFAULT_CHARSET = "utf-8";
    private static final String DEFAULT_PROVIDER_NAME = "BC";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Both encrypt and decrypt use this one transformation, so text produced by encrypt can only
     * be read back by decrypt in the same form.
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = Base64Utils.decodeStr(CommonConstants.aesCipher);

    /**
     * 加密
     *
     * @param content  content
     * @param password password
     * @return result
     */
    public static String encrypt(String content, String password) {
        // Empty or null content or password returns "" without attempting encryption.
        if (StringUtils.isEmpty(content) || StringUtils.isEmpty(password)) {
            return "";
        }

        try {
            SecretKeySpec secretKeySpec = createSecretKey(password);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] original = cipher.doFinal(content.getBytes());
            return Base64Utils.encode(original);
        } catch (Exception e) {
            LogUtils.e("encrypt error", "e : " + e);
        }

        return "";
    }


    /**
     * 解密
     *
     * @param password password
     * @return result
     */
    public static String decrypt(String encrypt, String password) {
        // There is no input check here, so a null password, bad Base64 text, a wrong key or
        // corrupted data all end in the catch. The result is then "", which cannot be told apart
        // from an empty plaintext.
        try {
            SecretKeySpec secretKeySpec = createSecretKey(password);
            byte[] encrypted = Base64Utils.decode(encrypt);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] original = cipher.doFinal(encrypted);
            return new String(original, DEFAULT_CHARSET);
        } catch (Exception e) {
            LogUtils.e("decrypt error", "e : " + e);
        }

        return "";
    }

    private static SecretKeySpec createSecretKey2(String password) {
        try {
            return new SecretKeySpec(password.getBytes(), KEY_ALGORITHM);
        } catch (Exception e) {
            LogUtils.e("createSecretKey error", "e : " + e);
        }
        return null;
    }


    /**
     * The same password always gives the same key. The digest is 32 bytes, and only the first 16
     * are kept to form an AES-128 key. On failure null is returned, and the later cipher.init then
     * throws into the caller's catch.
     */
    private static SecretKeySpec createSecretKey(String password) {
        try {
            // 使用SHA-256哈希算法来生成密钥
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = sha.digest(password.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(keyBytes, 16), KEY_ALGORITHM); // 取前16字节作为128位AES密钥
        } catch (Exception e) {
            LogUtils.e("createSecretKey error", "e : " + e);
        }
        return null;
    }

}
