/*
 * Offers MD5 hex digests, a signature made by XOR-ing the MD5 digests of map entries, and DES
 * encryption and decryption with results passed as Base64. desEncode(String) pads text with zero
 * bytes and encrypts in CBC mode under the built-in key and IV strings. aesDecode reverses it,
 * turning the zero padding back into spaces that are then trimmed. desEncode(String, String)
 * instead takes a Base64 key and Base64 data and uses PKCS7 padding in ECB mode.
 */
package com.garlero.yunhao.alipay;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtil
{

    public static final String xmppStr1 = "";
    public static final String xmppStr2 = "";
    public static final String ALGORITHM_DES = "DES/ECB/PKCS7Padding";

    private static String byteArrayToHexString(byte[] paramArray)
    {
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<paramArray.length;i++)
        {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff"; single digits get a leading zero, so 0x0A gives "0a".
            String stmp=Integer.toHexString(paramArray[i] & 0xFF);
            if(stmp.length()==1)
            {
                sb.append("0").append(stmp);
            }
            else
            {
                sb.append(stmp);
            }
        }
        return sb.toString();
    }

    private static byte[] md5Digest(String originalString)
    {
        byte[] digest = null;
        try
        {
            // Any failure is swallowed and leaves null, which MD5 passes on as a null result.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(originalString.getBytes("UTF-8"));
            digest = md.digest();
        }
        catch (Exception localException)
        {
        }
        return digest;
    }

    public static String MD5(String param)
    {
        byte[] result = md5Digest(param);
        if (result == null) {
            return null;
        }
        return byteArrayToHexString(result);
    }

    public static String desEncode(String deKey, String data) throws Exception {
        try {
            byte[] keyArray = Base64.decode(deKey);
            // The data is Base64-decoded before encryption, so callers pass Base64 of the plain
            // bytes, not the text itself.
            byte[] deBytes = Base64.decode(data);
            
            DESKeySpec dks = new DESKeySpec(keyArray);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Key secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] bytesto = cipher.doFinal(deBytes);
            return Base64.encode(bytesto);
            
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
    
    public static String makeSign(Map<String, String> param, String key)
    {
        String result = null;
        String[] items = new String[param.size()];
        int i = 0;
        for (String keyStr : param.keySet()) {
        	// Each entry becomes name + key + value; an empty map returns null.
        	items[i] = keyStr + key + param.get(keyStr);
        	i++;
        }
        if ((items == null) || (items.length < 1) || (items[0] == null) || (items[0].length() == 0)) {
            return result;
        }
        // 各项摘要逐字节异或
        byte[] firestItem_bytes = md5Digest(items[0]);
        // XOR does not depend on order, so the result is the same however the map orders its keys;
        // with two entries it is the hex of md5(item0) XOR md5(item1).
        for (int j = 1; j < items.length; j++)
        {
            if ((items[j] == null) || (items[j].length() == 0)) {
                continue;
            }
            byte[] item_bytes = md5Digest(items[j]);
            for (i = 0; i < firestItem_bytes.length; i++) {
                firestItem_bytes[i] = ((byte)(firestItem_bytes[i] ^ item_bytes[i]));
            }
        }
        result = byteArrayToHexString(firestItem_bytes);
        return result;
    }

    public static String aesDecode(String data) throws Exception {
        try {

            // The IV and key both come from the platform default byte encoding of the fixed
            // strings.
            IvParameterSpec zeroIv = new IvParameterSpec(xmppStr2.getBytes());
            byte[] enStr = Base64.decode(data);
            DESKeySpec dks = new DESKeySpec(xmppStr1.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Key secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, zeroIv);
            // With NoPadding the input must be a whole number of 8-byte blocks, as
            // desEncode(String) produces.
            byte[] bytesto = cipher.doFinal(enStr);
            //去掉多余填占位字符
            return new String(bytesto).replace((char) 0, ' ').trim();
            
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    private static byte[] fillDataZero(String data)
    {
        byte[] dataStr = data.getBytes();
        int data_length = dataStr.length;
        int endata_length;
        if (data_length % 8 == 0) {
            endata_length = data_length;
        } else {
            // Rounds up to the next multiple of 8: 13 bytes become 16, with three trailing zeros;
            // 16 stays 16.
            endata_length = data_length + (8 - dataStr.length % 8);
        }
        byte[] enData = new byte[endata_length];
        for (int i = 0; i < enData.length; i++) {
            enData[i] = 0;
        }
        for (int i = 0; i < data_length; i++) {
            enData[i] = dataStr[i];
        }
        return enData;
    }

    public static String desEncode(String data) throws Exception {
        try {
            // Text is turned into bytes with the platform default charset, so decoding must use
            // the same charset.
            byte[] dataStr = fillDataZero(data);
            IvParameterSpec zeroIv = new IvParameterSpec(xmppStr2.getBytes());
            DESKeySpec dks = new DESKeySpec(xmppStr1.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Key secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, zeroIv);
            byte[] bytesto = cipher.doFinal(dataStr);
            return Base64.encode(bytesto);
            
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
}
