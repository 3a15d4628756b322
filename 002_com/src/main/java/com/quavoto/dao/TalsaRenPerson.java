/*
 * Holds one saved account row and exposes only getters, with no setters. It is built from database
 * query results and for the chooser's extra "Other account" entry; type holds the login kind, such
 * as "lemon".
 */
package com.quavoto.dao;

/**
 * 已保存的账号
 */
public class TalsaRenPerson {
	private String userid;
	private String user_name;
	private String nick_name;
	private String user_pwd;
	private String type;

	public TalsaRenPerson(String userid, String user_name, String nick_name, String user_pwd, String type) {
		this.userid = userid;
		this.user_name = user_name;
		this.nick_name = nick_name;
		this.user_pwd = user_pwd;
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public String getType() {
		return type;
	}
}
