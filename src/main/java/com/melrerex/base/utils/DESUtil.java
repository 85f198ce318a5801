/*
 * Encrypts and decrypts strings with DES using the key from AppSettings. encrypto turns UTF-8
 * bytes into ciphertext and then Base64 text, and decrypto reverses those steps. Null or empty
 * input is returned unchanged. On failure encrypto returns the original plaintext, while decrypto
 * returns null.
 */
package com.melrerex.base.utils;

import android.util.Base64;

import com.melrerex.base.define.AppSettings;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil
{

	// 字符编码
	private static String encoding = "UTF-8";
	// 对称加密秘钥
	private static String desKey = AppSettings.getDesKey();

	public static String encrypto(String sSource)
	{
		if (sSource != null && sSource.length() > 0)
		{
			try
			{
				byte[] data = symmetricEncrypto(sSource.getBytes(encoding));
				// Base64.DEFAULT output may contain line breaks; decode accepts them.
				sSource = new String(Base64.encode(data, Base64.DEFAULT));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return sSource;
	}

	public static String decrypto(String sSource)
	{
		if (sSource != null && sSource.length() > 0)
		{
			try
			{
				byte[] data = symmetricDecrypto(Base64.decode(sSource, Base64.DEFAULT));
				sSource = new String(data, encoding);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Unlike encrypto, a failed decode or decrypt yields null rather than the input.
				return null;
			}
		}
		return sSource;
	}

	// 对称加密
	public static byte[] symmetricEncrypto(byte[] data) throws Exception
	{
		try
		{
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Key bytes use the platform default charset; DESKeySpec takes the first 8 bytes and
			// throws if there are fewer.
			byte rawKeyData[] = desKey.getBytes();
			DESKeySpec dks = new DESKeySpec(rawKeyData);
			SecretKey key = keyFactory.generateSecret(dks);
			// The bare "DES" transformation uses the provider's default mode and padding, so both
			// directions must run on providers that agree.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte encryptedData[] = cipher.doFinal(data);
			return encryptedData;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	// 对称解密
	public static byte[] symmetricDecrypto(byte[] data) throws Exception
	{
		try
		{
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte rawKeyData[] = desKey.getBytes();
			DESKeySpec dks = new DESKeySpec(rawKeyData);
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte decryptedData[] = cipher.doFinal(data);
			return decryptedData;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
