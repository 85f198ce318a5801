/*
 * Encrypts and decrypts strings with DES using a key read once from AppSettings, turning
 * ciphertext into Base64 text and back. encrypto and decrypto wrap the byte-level methods, which
 * build the key and a fresh Cipher on every call and rethrow any failure.
 */
package com.melrerex.util;

import android.util.Base64;

import com.melrerex.base.define.AppSettings;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * des加密
 */
public class DESUtil {

    private static String encoding = "UTF-8";
    private static String sKey = AppSettings.getDesKey();

    /**
     *DES加密后Base64编码
     */
    public static String encrypto(String encryptoStr){
        // Null or empty input is returned unchanged, and on any failure the original plaintext is
        // returned instead of ciphertext.
        String encryptoData = encryptoStr;
        if(encryptoStr!=null && encryptoStr.length()>0){
            try {
                //des加密
                byte[] desResult = symmetricEncrypto(encryptoStr.getBytes(encoding));
                //base64编码
                encryptoData = new String(Base64.encode(desResult, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptoData;
    }
    /**
     *Base64解码后DES解密
     */
    public static String decrypto(String decryptoStr){
        // Null or empty input is returned unchanged, but any decoding or decryption failure
        // returns null, unlike encrypto.
        String decryptoData = decryptoStr;
        if(decryptoStr!=null && decryptoStr.length()>0){
            try {
                //base64解码
                byte[] deBase64Result = Base64.decode(decryptoStr, Base64.DEFAULT);
                //des解密
                byte[] desResult = symmetricDecrypto(deBase64Result);
                //获得解密字符串
                decryptoData = new String(desResult, encoding);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return decryptoData;
    }
    /**
     *des加密
     */
    public static byte[] symmetricEncrypto(byte[] data) throws Exception {
        try{
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The key bytes use the platform default charset; DESKeySpec takes the first 8 bytes
            // and throws if there are fewer.
            byte[] kb = sKey.getBytes();
            SecretKey key = keyFactory.generateSecret(new DESKeySpec(kb));
            // Plain "DES" leaves the mode and padding to the provider's default, so both methods
            // must use the same provider for data to round-trip.
            Cipher encryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            return encryptCipher.doFinal(data);
        }catch(Exception e){
            throw e;
        }
    }
    /**
     *des解密
     */
    public static byte[] symmetricDecrypto(byte[] data) throws Exception {
        try
        {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] kb = sKey.getBytes();
            SecretKey key = keyFactory.generateSecret(new DESKeySpec(kb));
            Cipher decryptCipher = Cipher.getInstance("DES");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
            return decryptCipher.doFinal(data);
        }
        catch (Exception e) {
            throw e;
        }
    }
}
