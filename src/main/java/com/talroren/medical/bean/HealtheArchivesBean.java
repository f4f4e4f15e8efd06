/*
 * Twelve string fields with plain accessors: who is saved (accountRelationId, with the account's
 * phone and token) and the archive itself. Every value, birthday included, is held as a string, so
 * no format is checked here and a field never set stays null.
 */
package com.talroren.medical.bean;

/**
 * Request for saving the health archive of one relation.
 */
public class HealtheArchivesBean {
	private String phoneNumber;
	private String token;
	private String accountRelationId;
	/**
	 * sex and married are free strings; the class sets no allowed values for them.
	 */
	private String sex;
	private String married;
	/**
	 * birthday is not parsed or checked as a date here; it keeps whatever text the caller sets.
	 */
	private String birthday;
	private String bloodType;
	/**
	 * The allergy and history fields below are free text with no length limit set here; each may
	 * be left null on its own.
	 */
	private String drugAllergy;
	private String previousHistory;
	private String familyHistory;
	private String geneticHistory;
	private String operationHistory;

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getAccountRelationId() {
		return accountRelationId;
	}
	public void setAccountRelationId(String accountRelationId) {
		this.accountRelationId = accountRelationId;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getMarried() {
		return married;
	}
	public void setMarried(String married) {
		this.married = married;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getBloodType() {
		return bloodType;
	}
	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}
	public String getDrugAllergy() {
		return drugAllergy;
	}
	public void setDrugAllergy(String drugAllergy) {
		this.drugAllergy = drugAllergy;
	}
	public String getPreviousHistory() {
		return previousHistory;
	}
	public void setPreviousHistory(String previousHistory) {
		this.previousHistory = previousHistory;
	}
	public String getFamilyHistory() {
		return familyHistory;
	}
	public void setFamilyHistory(String familyHistory) {
		this.familyHistory = familyHistory;
	}
	public String getGeneticHistory() {
		return geneticHistory;
	}
	public void setGeneticHistory(String geneticHistory) {
		this.geneticHistory = geneticHistory;
	}
	public String getOperationHistory() {
		return operationHistory;
	}
	public void setOperationHistory(String operationHistory) {
		this.operationHistory = operationHistory;
	}
}
