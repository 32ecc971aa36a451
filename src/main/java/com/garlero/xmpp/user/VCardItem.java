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

	public int getAutoroster()
	{
		return autoroster;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}

	public String getPhoto()
	{
		return photo;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getEmail()
	{
		return email;
	}

	public void setMood(String mood)
	{
		this.mood = mood;
	}

	public String getMood()
	{
		return mood;
	}

	public void setRegphone(String regphone)
	{
		this.regphone = regphone;
	}

	public String getRegphone()
	{
		return regphone;
	}
}
