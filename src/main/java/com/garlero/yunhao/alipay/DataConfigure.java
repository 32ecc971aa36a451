/*
 * Each getter joins a fixed group of the private string parts, passes the result to
 * EncryptUtil.aesDecode and returns the decoded text. A decode that throws is only printed, so the
 * getter then returns an empty string instead of throwing.
 */
package com.garlero.yunhao.alipay;

public class DataConfigure {

	private final static String strstr11 = "";
	
	private final static String strstr12 = "";
	
	private final static String strstr13 = "";
	
	private final static String strstr14 = "";
	
	private final static String strstr15 = "";
	
	private final static String strstr21 = "";
	
	private final static String strstr22 = "";
	
	
	private final static String strstr23 = "";
	
	private final static String strstr24 = "";
	
	private final static String strstr25 = "";
	
	private final static String strstr26 = "";
	
	private final static String strstr27 = "";
	
	
	public static String getStr1(){
		// getStr1 uses parts 11 to 15; the other getters use 21 and 22, 23 to 25, and 26 alone, in
		// that order.
		String strEncrypt = strstr11 + strstr12 + strstr13 + strstr14 + strstr15;
		// Starting value, returned as is when decoding throws.
		String strDecrypt = "";
		try {
			strDecrypt = EncryptUtil.aesDecode(strEncrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strDecrypt;
	}
	
	public static String getStr2(){

		String strEncrypt = strstr21 + strstr22;
		String strDecrypt = "";
		try {
			strDecrypt = EncryptUtil.aesDecode(strEncrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strDecrypt;
	}
	
	public static String getStr3() {
		String strDecrypt = "";
		String strEncrypt = strstr23 + strstr24 + strstr25;
		try {
			strDecrypt =  EncryptUtil.aesDecode(strEncrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDecrypt;
		
	}
	
	public static String getStr4() {
		String strDecrypt = "";
		String strEncrypt = strstr26;
		try {
			strDecrypt = EncryptUtil.aesDecode(strEncrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDecrypt;
		
	}
}
