/*
 * Encrypts and decrypts whole byte arrays with SM4 in ECB mode with PKCS5 padding, through the
 * BouncyCastle provider that the static block registers when the class loads. Each public method
 * gets a freshly initialised Cipher from generateEcbCipher and finishes the entire input with a
 * single doFinal call.
 */
package com.callevex.szkj.dtp.file.utils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * SM4 加解密工具类，使用 BouncyCastle 提供的 ECB 模式和 PKCS5 填充。
 */
public class SM4Util {

    private static final String ALGORITHM_NAME = "SM4";
    private static final String ALGORITHM_NAME_ECB_PADDING = "SM4/ECB/PKCS5Padding";

    static {
        // This must run before any getInstance call, because generateEcbCipher names the BC
        // provider explicitly and an unregistered provider raises NoSuchProviderException.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 按 ECB 模式加密（带填充）。
     *
     * @param key 16字节密钥
     * @param data 明文
     * @return 密文
     */
    public static byte[] encrypt_ECB_Padding(byte[] key, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException {
        // PKCS5 padding always adds 1 to 16 bytes, so 20 plaintext bytes give 32 bytes of
        // ciphertext, and 16 give 32 as well.
        return generateEcbCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    /**
     * 按 ECB 模式解密（带填充）。
     *
     * @param key 16字节密钥
     * @param data 密文
     * @return 明文
     */
    public static byte[] decrypt_ECB_Padding(byte[] key, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException {
        return generateEcbCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    /**
     * A new Cipher per call means the two methods never share cipher state.
     */
    private static Cipher generateEcbCipher(int mode, byte[] key) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_ECB_PADDING, BouncyCastleProvider.PROVIDER_NAME);
        cipher.init(mode, new SecretKeySpec(key, ALGORITHM_NAME));
        return cipher;
    }
}
