/*
 * Plain holder for account balance strings plus a result code and description. It does no parsing
 * and is not Serializable.
 */
package com.garlero.yunhao.xml;

public class AccountInfoRsp {

	
	 /**
	  * The four account strings are package-private and start as null, so code in this package can
	  * set them directly. code starts at 0 and Desc at null.
	  */
	 String chinaAccount;
	 String nationalAccount;
	 String smsAccount;
	 String totalAccount;
	 private int code;
	 private String Desc;
	
	 	
	 	public String getTotalAccount() {
			return totalAccount;
		}

		public void setTotalAccount(String totalAccount) {
			this.totalAccount = totalAccount;
		}

	 	public String getChinaAccount() {
	        return chinaAccount;
	    }
	 	
	    public void setChinaAccount(String chinaAccount) {
	        this.chinaAccount = chinaAccount;
	    }
	    public String getNationalAccount() {
	        return nationalAccount;
	    }
	    public void setNationalAccount(String nationalAccount) {
	        this.nationalAccount = nationalAccount;
	    }
	    public String getSmsAccount() {
	        return smsAccount;
	    }
	    public void setSmsAccount(String smsAccount) {
	        this.smsAccount = smsAccount;
	    }
	    public int getCode() {
	        return code;
	    }
	    public void setCode(int code) {
	        this.code = code;
	    }
	    public String getDesc() {
	        return Desc;
	    }
	    public void setDesc(String desc) {
	        Desc = desc;
	    }



}
