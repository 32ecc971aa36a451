/*
 * Static helpers for MD5 hex digests, a request signature, and DES encryption. The signature XORs
 * the MD5 digests of each parameter together. desEncode(String) and desDecode use the built-in key
 * and IV strings with DES/CBC/NoPadding: plaintext is zero-filled to 8-byte blocks before
 * encryption, and zero bytes are stripped after decryption. desEncode(key, data) instead takes a
 * Base64 key and Base64 data and uses ECB mode. Cipher input and output cross the API as Base64
 * text through the package's Base64 class.
 */
package com.garlero.common;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtil {
	public static final String xmppServKey = "Gy7kQ2mB";
	public static final String xmppServIv = "p4Wz9sLd";
	public static final String ALGORITHM_DES = "DES/ECB/PKCS7Padding";

	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits, e.g. 0x0A gives "0a"
	 * and -1 gives "ff"; the output is twice the input length.
	 */
	private static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		int temp;
		for (int i = 0; i < b.length; i++) {
			temp = b[i] & 0xff;
			String st = Integer.toHexString(temp);
			if (st.length() == 1) {
				resultSb.append("0").append(st);
			} else
				resultSb.append(st);
		}
		return resultSb.toString();
	}

	/**
	 * Hashes the UTF-8 bytes; a null argument or any digest failure returns null instead of 16
	 * bytes.
	 */
	private static byte[] md5Digest(String strObj) {
		byte[] bs = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(strObj.getBytes("UTF-8"));
			bs = md.digest();
		} catch (Exception e) {
			// a failed digest yields null
		}
		return bs;
	}

	/**
	 * Returns 32 lowercase hex characters, or null when the digest failed.
	 */
	public static String MD5(String strObj) {
		String resultString = null;
		byte[] bs = md5Digest(strObj);
		if (bs == null) {
			return resultString;
		}
		return byteArrayToHexString(bs);
	}

	/**
	 * Yields the same string as MD5, computed inline; any exception returns null.
	 */
	public static String orginMD5(String str)
    {
        try {
            byte[] buffer;
            buffer = str.getBytes("UTF-8");
            
        	MessageDigest mdTemp;
            mdTemp =MessageDigest.getInstance("MD5");
		
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            StringBuffer sbStr = new StringBuffer();
            int j = md.length;
            for (int i = 0; i < j; i++) {
             
                int temp = md[i] & 0xFF;
                if (temp < 16) {
                	sbStr.append("0");
                }
                sbStr.append(Integer.toHexString(temp));
            }
            return sbStr.toString();
        } catch (Exception e) {
            return null;
        }
    }
	
	public static String desEncode(String key, String data) throws Exception {
		try {
			// The key is Base64-decoded, and DESKeySpec needs at least 8 bytes of it. The data is
			// Base64-decoded too, so callers pass encoded plaintext.
			DESKeySpec dks = new DESKeySpec(Base64.decode(key));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] bytes = cipher.doFinal(Base64.decode(data));
			return Base64.encodeBytes(bytes);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Hashes each key + appKey + value and XORs the 16-byte digests together. XOR is
	 * order-independent, so map iteration order does not change the result. One entry {"a":"1"}
	 * with appKey "k" gives the MD5 hex of "ak1", and an empty map gives null.
	 */
	public static String makeSign(Map<String, String> params, String appKey) {

		String result = null;
		String[] items = new String[params.size()];
		int i = 0;
		for (String key : params.keySet()) {
			items[i] = key + appKey + params.get(key);
			i++;
		}

		if (items != null && items.length >= 1 && items[0] != null
				&& items[0].length() != 0) {
			byte[] bFirestItem = md5Digest(items[0]);
			for (i = 1; i < items.length; i++) {
				// Only a string that is fully empty is skipped; a null map value still
				// concatenates as the text "null".
				if (items[i] == null || items[i].length() == 0)
					continue;
				byte[] bItem = md5Digest(items[i]);
				for (int j = 0; j < bFirestItem.length; j++) {
					bFirestItem[j] ^= bItem[j];
				}
			}

			result = byteArrayToHexString(bFirestItem);
		}

		return result;
	}

	/**
	 * After Base64 decoding, the ciphertext length must be a multiple of 8, or doFinal throws,
	 * wrapped below. Zero bytes become spaces and trim removes them at the ends, while zeros
	 * inside the text remain as spaces.
	 */
	public static String desDecode(String data) throws Exception {
		try {
		IvParameterSpec zeroIv = new IvParameterSpec(xmppServIv.getBytes());
		byte[] enStr = Base64.decode(data);
		DESKeySpec dks = new DESKeySpec(xmppServKey.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		Key secretKey = keyFactory.generateSecret(dks);
	    Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, zeroIv);
		byte[] bytes = cipher.doFinal(enStr);
		return new String(bytes).replace((char)0x00, ' ').trim();
		} catch (Exception e) {
			throw new Exception(e);
		}
	}
	
	/**
	 * Pads the default-charset bytes with zeros up to a multiple of 8: 13 bytes become 13 + (8 -
	 * 5) = 16, 16 stay 16, and empty input gives an empty array.
	 */
	private static byte[] fillDataZero(String data)
	{		
		byte[] dataStr = data.getBytes();
		 int endata_length;
		 int data_length = dataStr.length;
		if(data_length % 8 == 0)
			endata_length =data_length;
		else
			 endata_length = data_length +(8 - dataStr.length % 8);
		byte[] dataStr2 = new byte[endata_length];
		
		for(int i =0 ;i < endata_length;i++)
		{
			dataStr2[i] = 0;
		}
		for(int i =0;i<data_length;i++)
		{
			dataStr2[i] = dataStr[i];
		}	
		return dataStr2;
	}
	
	/**
	 * Uses the same key, IV and mode as desDecode, so desDecode(desEncode(s)) returns s without
	 * trailing padding.
	 */
	public static String desEncode(String data) throws Exception {
		try {
			byte[] dataStr = fillDataZero(data);
			IvParameterSpec zeroIv = new IvParameterSpec(xmppServIv.getBytes());
			DESKeySpec dks = new DESKeySpec(xmppServKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey,zeroIv);
			byte[] bytes = cipher.doFinal(dataStr);
			return Base64.encodeBytes(bytes);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}
}
