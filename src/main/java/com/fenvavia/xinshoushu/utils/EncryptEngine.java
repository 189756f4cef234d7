/*
 * Encrypts and decrypts byte arrays with Triple DES and generates RSA key pairs, backed by native
 * methods from a library that is loaded when the class initializes. Each Java cipher path first
 * turns the caller's key material into a fixed-length key with makeKey, then uses ECB mode with
 * PKCS5 padding. The external and crm paths hand the work to native code instead. Failures in the
 * Java paths are printed and come back as null, so callers must check for null.
 */
package com.fenvavia.xinshoushu.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 加密引擎类
 */
public class EncryptEngine {
    /**
     * 加载AnySign动态库
     */
    static {
        // A load failure is only printed, so the class still initializes, but each native method
        // then throws UnsatisfiedLinkError when it is called.
        try {
            System.loadLibrary("AnySign");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成RSA密钥对: 无符号大端字节的 d, dP, dQ, e, qInv, n, p, q
     */
    public static byte[][] genRSAKeyPair(int keyLen) {// 生成RSA密钥对
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(keyLen);
            java.security.interfaces.RSAPrivateCrtKey key =
                    (java.security.interfaces.RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
            // This order is the index order of the returned array: index 0 is d and index 5 is n.
            java.math.BigInteger[] parts = {key.getPrivateExponent(), key.getPrimeExponentP(),
                    key.getPrimeExponentQ(), key.getPublicExponent(), key.getCrtCoefficient(),
                    key.getModulus(), key.getPrimeP(), key.getPrimeQ()};
            byte[][] blobs = new byte[parts.length][];
            for (int i = 0; i < parts.length; i++) {
                // toByteArray adds a zero sign byte when the top bit is set, so a 2048-bit modulus
                // gives 257 bytes, which are trimmed to 256.
                byte[] b = parts[i].toByteArray();
                // 去掉符号位补的前导0
                blobs[i] = b[0] == 0 && b.length > 1 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
            }
            return blobs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when keyLen is rejected or RSA is unavailable.
        return null;
    }

    public static byte[] bjcaEncrypt(byte[] input) { // 按默认密钥加密数据
        // Takes the key from native getKey and passes it through makeKey, the same as a caller's
        // key.
        return bjcaEncrypt(input, getKey());
    }

    public static byte[] bjcaDecrypt(byte[] input) { // 按默认密钥解密数据
        return bjcaDecrypt(input, getKey());
    }

    public static byte[] bjcaEncrypt(byte[] input, byte[] key) { // 按给定密钥加密数据
        byte[] cipherByte = null;
        try {
            // The raw key can be any length, and makeKey cuts it to the 24 bytes that
            // DESedeKeySpec needs.
            byte[] desKey = makeKey(key, 24);
            DESedeKeySpec keySpec = new DESedeKeySpec(desKey);

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey securekey = keyFactory.generateSecret(keySpec);

            Cipher euciper = Cipher.getInstance("DESede/ECB/PKCS5Padding"); // 默认的加密方式
            euciper.init(Cipher.ENCRYPT_MODE, securekey);
            // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input gives 8 bytes and a
            // 16-byte input gives 24.
            cipherByte = euciper.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherByte;
    }

    public static byte[] bjcaDecrypt(byte[] codeData, byte[] key) { // 按给定密钥解密数据
        byte[] codeByte = null;
        try {
            byte[] desKey = makeKey(key, 24);
            DESedeKeySpec keySpec = new DESedeKeySpec(desKey);

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey securekey = keyFactory.generateSecret(keySpec);

            Cipher euciper = Cipher.getInstance("DESede/ECB/PKCS5Padding"); // 默认的加密方式
            euciper.init(Cipher.DECRYPT_MODE, securekey);
            // A wrong key, or input that is not a multiple of 8 bytes, makes doFinal throw and
            // leaves null.
            codeByte = euciper.doFinal(codeData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codeByte;
    }

    /**
     * Derives a key of size bytes from the given key material: SHA-256 blocks, each over the
     * previous block and the material, cut to size.
     */
    private static byte[] makeKey(byte[] key, int size) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] out = new byte[size];
            byte[] block = new byte[0];
            // pos advances by the length of the digest just produced, which is 32 bytes. For size
            // 24, one pass copies the first 24 bytes of SHA-256(key). For size 32, it copies the
            // whole digest. A size of 40 takes a second block, SHA-256 of the first block followed
            // by key, and copies 8 bytes of it.
            for (int pos = 0; pos < size; pos += block.length) {
                // Calling digest resets the hasher, so each block chains only on the block before
                // it.
                sha.update(block);
                block = sha.digest(key);
                System.arraycopy(block, 0, out, pos, Math.min(block.length, size - pos));
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public native static byte[] getKey();

    public native static byte[] zipCompress(byte[] inputByte);

    private static byte[] encryptDataGram(byte[] inputBytes, byte[] keyBytes) { // 3DES加密数据包
        return dataGram(Cipher.ENCRYPT_MODE, inputBytes, keyBytes);
    }

    private static byte[] decryptDataGram(byte[] inputBytes, byte[] keyBytes) { // 3DES解密数据包
        return dataGram(Cipher.DECRYPT_MODE, inputBytes, keyBytes);
    }

    private static byte[] dataGram(int mode, byte[] inputBytes, byte[] keyBytes) {
        try {
            // DESedeKeySpec reads the first 24 bytes of keyBytes and throws if there are fewer.
            SecretKey securekey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(mode, securekey);
            return cipher.doFinal(inputBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private native static byte[] crmEncrypt(byte[] keyBytes, byte[] inputBytes);

    public static byte[] _crmEncrypt(byte[] keyBytes, byte[] inputBytes) {
        // Passes the arguments through unchanged, key first, with no null check and no key
        // derivation.
        return crmEncrypt(keyBytes, inputBytes);
    }

    public static byte[] encryptData(byte[] inputBytes, byte[] keyBytes) { // 使用现成密钥做加密
        if (inputBytes == null || keyBytes == null)
            return null;
        // Uses the same derivation and cipher as bjcaEncrypt, but returns null for null inputs
        // before doing any work.
        return encryptDataGram(inputBytes, makeKey(keyBytes, 24));
    }

    public static byte[] decryptData(byte[] inputBytes, byte[] keyBytes) { // 使用现成密钥做解密
        if (inputBytes == null || keyBytes == null)
            return null;
        return decryptDataGram(inputBytes, makeKey(keyBytes, 24));
    }

    private native static byte[] nEncryptExternal(byte[] keyBytes, byte[] inputBytes);

    private native static byte[] nDecryptExternal(byte[] keyBytes, byte[] inputBytes);

    public static byte[] encryptExternal(byte[] keyBytes, byte[] inputBytes) { // 使用现成密钥做加密
        if (keyBytes == null || inputBytes == null)
            return null;
        // Native code receives the whole 32-byte SHA-256 digest of keyBytes, not the 24-byte cut
        // used by the Java paths.
        return nEncryptExternal(makeKey(keyBytes, 32), inputBytes);
    }

    public static byte[] decryptExternal(byte[] keyBytes, byte[] inputBytes) { // 使用现成密钥做解密
        if (keyBytes == null || inputBytes == null)
            return null;
        return nDecryptExternal(makeKey(keyBytes, 32), inputBytes);
    }
}
