/*
 * Serializable holder for an access code and its uplink and downlink SMS texts. Each field starts
 * as an empty string, so the getters return an empty string rather than null until a setter stores
 * something else.
 */
package com.garlero.yunhao.xml;

import java.io.Serializable;

public class AccessInfoElement implements Serializable{

	private static final long serialVersionUID = 3082272127309080454L;
	
	String accesscode="";//接入码
	String upcontent="";//上行短信内容
	String downcontent="";//下行短信内容

	public String getAccesscode() {
		return accesscode;
	}

	public void setAccesscode(String accesscode) {
		this.accesscode = accesscode;
	}

	public String getUpcontent() {
		return upcontent;
	}

	public void setUpcontent(String upcontent) {
		this.upcontent = upcontent;
	}

	public String getDowncontent() {
		return downcontent;
	}

	public void setDowncontent(String downcontent) {
		this.downcontent = downcontent;
	}



}
