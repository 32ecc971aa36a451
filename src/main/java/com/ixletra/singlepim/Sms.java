package com.ixletra.singlepim;

/**
 * 短信
 */
public class Sms {

	public String address;
	public String body;
	public long date;
	public int read;
	public int type;
	public long threadId;

	public Sms() {
	}

	public Sms(String address, long date, int read, int type, String body) {
		this.address = address;
		this.date = date;
		this.read = read;
		this.type = type;
		this.body = body;
	}
}
