/*
 * Holds the signed-in user's profile and session in a mutable object. A new instance counts as
 * logged in. logout clears every field except password and the sign-in flag, and marks the user
 * logged out. The birthday getters parse a yyyy-MM-dd string and call hasBirthday before each
 * parse, so they return null rather than throw on missing or badly shaped text.
 */
package com.velbevik.nanshaisland.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User {

	/** 用户Id */
	private Integer id = null;

	/** 账号 */
	private String userName;

	/** 密码 */
	private String password;

	/** 昵称 */
	private String nickName;

	/** 生日，yyyy-MM-dd */
	private String birthday;

	/** 头像 */
	private String portrain;

	/** 得分 */
	private Integer score;

	/** true为今天已签到 */
	private boolean isSign;

	/** 用户session */
	private String sessionId;

	/** 是否已登录 */
	private boolean bLogined = true;

	/**
	 * Short form: nickname, birthday, portrain, score and session stay null, and isSign stays
	 * false.
	 */
	public User(Integer id, String userName) {
		this.id = id;
		this.userName = userName;
	}

	public User(Integer id, String userName, String nickName, String birthday,
			String portrain, Integer score, boolean isSign, String sessionId) {
		this.id = id;
		this.userName = userName;
		this.nickName = nickName;
		this.birthday = birthday;
		this.portrain = portrain;
		this.score = score;
		this.isSign = isSign;
		this.sessionId = sessionId;
	}

	/**
	 * After this, getId returns null, so unboxing it into an int throws NullPointerException.
	 */
	public void logout() {
		bLogined = false;
		this.id = null;
		this.userName = null;
		this.nickName = null;
		this.birthday = null;
		this.portrain = null;
		this.score = null;
		this.sessionId = null;
	}

	public boolean isLogined() {
		return bLogined;
	}

	public Integer getId() {
		return id;
	}

	public String getBirthday() {
		return birthday;
	}

	public Integer getBirthdayYear() {
		if (!hasBirthday()) {
			return null;
		}
		/** 获取生日，yyyy-MM-dd */
		return Integer.valueOf(birthday.split("-")[0]);
	}

	/**
	 * For "1990-05-07", split gives "1990", "05" and "07", and Integer.valueOf drops the leading
	 * zero, so this returns 5.
	 */
	public Integer getBirthdayMonth() {
		if (!hasBirthday()) {
			return null;
		}
		/** 获取生日，yyyy-MM-dd */
		return Integer.valueOf(birthday.split("-")[1]);
	}

	public Integer getBirthdayDay() {
		if (!hasBirthday()) {
			return null;
		}
		/** 获取生日，yyyy-MM-dd */
		return Integer.valueOf(birthday.split("-")[2]);
	}

	/**
	 * Only the shape is checked: four digits, two digits, two digits. "2020-13-45" passes and the
	 * getters return 13 and 45, while "1990-5-7" fails and they return null.
	 */
	public boolean hasBirthday() {
		if (birthday == null) {
			return false;
		}

		String regex = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(birthday);
		return matcher.matches();
	}

	/** 设置生日 */
	public void setBirthday(String birthday) {
		// Stored without a check; a bad format shows up only as null from the birthday getters.
		this.birthday = birthday;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPortrain() {
		return portrain;
	}

	public void setPortrain(String portrain) {
		this.portrain = portrain;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public boolean isSign() {
		return isSign;
	}

	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}

	public String getSessionId() {
		return sessionId;
	}
}
