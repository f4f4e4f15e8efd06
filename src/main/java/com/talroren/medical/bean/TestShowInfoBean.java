/*
 * Keeps the display text of an exam booking as eleven strings, filled in as each choice is made
 * and read back by the screens that show it. Because it is Serializable and every field is a
 * String, the whole bean can travel as an Intent extra. clear resets every field to the empty
 * string rather than null, so after a clear no getter returns null and views set from them show
 * blank.
 */
package com.talroren.medical.bean;

import java.io.Serializable;

/**
 * What the exam booking screens show of the choices made: card and service product, hospital,
 * time and place, and the person booked for. Carried to the confirmation screen in the Intent.
 */
public class TestShowInfoBean implements Serializable {
	private String cardName;
	private String point;
	private String mod;
	/**
	 * Held as text like every other field; nothing here limits it to a yes-or-no value.
	 */
	private String isFather;
	private String childServiceProdName;
	private String hospitalName;
	private String workTime;
	private String cityName;
	private String countryName;
	private String username;
	private String phone;

	public String getCardName() {
		return cardName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getMod() {
		return mod;
	}
	public void setMod(String mod) {
		this.mod = mod;
	}
	public String getIsFather() {
		return isFather;
	}
	public void setIsFather(String isFather) {
		this.isFather = isFather;
	}
	public String getChildServiceProdName() {
		return childServiceProdName;
	}
	public void setChildServiceProdName(String childServiceProdName) {
		this.childServiceProdName = childServiceProdName;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Empties every field, to the empty string.
	 */
	public void clear() {
		// A field added to the class must also be set here, or it keeps its old value across a
		// clear.
		setCardName("");
		setPoint("");
		setMod("");
		setIsFather("");
		setChildServiceProdName("");
		setHospitalName("");
		setWorkTime("");
		setCityName("");
		setCountryName("");
		setUsername("");
		setPhone("");
	}
}
