/*
 * Holds one report-saving request as eight plain strings with matching getters and setters.
 * Nothing checks, converts or defaults a value, so each getter returns null until its setter runs,
 * and the date and file type keep whatever text the caller put in.
 */
package com.talroren.medical.bean;

/**
 * Request for saving an uploaded report of one relation. fileType is 1 for a PDF, 2 for a picture.
 */
public class ReportBean {
	private String phoneNumber;
	private String token;
	private String accountRelationId;
	private String examinationReportType;
	private String examinationDate;
	private String reportName;
	private String reportUrl;
	/**
	 * Stored as text, so the two codes arrive as the strings "1" and "2", and no other value is
	 * refused here.
	 */
	private String fileType;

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
	public String getExaminationReportType() {
		return examinationReportType;
	}
	public void setExaminationReportType(String examinationReportType) {
		this.examinationReportType = examinationReportType;
	}
	public String getExaminationDate() {
		return examinationDate;
	}
	public void setExaminationDate(String examinationDate) {
		this.examinationDate = examinationDate;
	}
	public String getReportName() {
		return reportName;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public String getReportUrl() {
		return reportUrl;
	}
	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
