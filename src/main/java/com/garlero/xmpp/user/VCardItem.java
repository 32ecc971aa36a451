package com.garlero.xmpp.user;

/**
 * 用户名片。
 */
public class VCardItem
{
	private int autoroster;
	private String nickname;
	private String photo;
	private String email;
	private String mood;
	private String regphone;

	public void setAutoroster(int autoroster)
	{
		this.autoroster = autoroster;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setMood(String mood)
	{
		this.mood = mood;
	}

	public void setRegphone(String regphone)
	{
		this.regphone = regphone;
	}
}
