/*
 * Holds one merchant order's region, hospital, doctor, visit date, order number and processing
 * notes, together with ids, two prices, a token and a service type, every one as a String. The
 * object is Serializable and is read and written only through its getter and setter pairs; nothing
 * is validated or derived. clear() puts an empty string into every field, so a cleared instance
 * differs from a new one, whose fields start as null.
 */
package com.talroren.medical.bean;

import java.io.Serializable;

public class MerchantProssesOrderBean implements Serializable {
    /**
     * 区域
     */
    private String countryName;
    private String cityName;
    /**
     * 医院
     */
    private String hospitalName;
    /**
     * Department name inside the hospital named above; the hospital's id is kept apart in
     * hospitalId, and nothing here keeps the name and the id in step.
     */
    private String hospitalOfficeName;
    /**
     * 医生
     */
    private String doctorTitle;
    private String doctorName;
    /**
     * 就诊时间
     */
    private String workDate;
    /**
     * 单号
     */
    private String serviceOrderNo;
    /**
     * 更改医院
     */
    private String modifyHospital;
    /**
     * delTxt and processResult are free text that this class never inspects; whatever a caller
     * sets comes back unchanged.
     */
    private String delTxt;
    private String processResult;

    /**
     * Ids are Strings, so no numeric form or range is enforced; null on a fresh object and ""
     * after clear() are different values to any caller that compares them.
     */
    private String doctorId;
    private String doctorSchemeId;
    private String hospitalId;
    private String hospitalSchemeId;
    /**
     * Prices are kept as text, so a caller doing arithmetic must parse them; after clear() they
     * hold "", which Double.parseDouble or new BigDecimal rejects with NumberFormatException.
     */
    private String priceToC;
    private String priceToB;
    private String token;
    private String serviceType;

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServiceOrderNo() {
        return serviceOrderNo;
    }

    public void setServiceOrderNo(String serviceOrderNo) {
        this.serviceOrderNo = serviceOrderNo;
    }

    public String getProcessResult() {
        return processResult;
    }

    public void setProcessResult(String processResult) {
        this.processResult = processResult;
    }

    public String getDelTxt() {
        return delTxt;
    }

    public void setDelTxt(String delTxt) {
        this.delTxt = delTxt;
    }

    public String getModifyHospital() {
        return modifyHospital;
    }

    public void setModifyHospital(String modifyHospital) {
        this.modifyHospital = modifyHospital;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorSchemeId() {
        return doctorSchemeId;
    }

    public void setDoctorSchemeId(String doctorSchemeId) {
        this.doctorSchemeId = doctorSchemeId;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalSchemeId() {
        return hospitalSchemeId;
    }

    public void setHospitalSchemeId(String hospitalSchemeId) {
        this.hospitalSchemeId = hospitalSchemeId;
    }

    public String getPriceToC() {
        return priceToC;
    }

    public void setPriceToC(String priceToC) {
        this.priceToC = priceToC;
    }

    public String getPriceToB() {
        return priceToB;
    }

    public void setPriceToB(String priceToB) {
        this.priceToB = priceToB;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalOfficeName() {
        return hospitalOfficeName;
    }

    public void setHospitalOfficeName(String hospitalOfficeName) {
        this.hospitalOfficeName = hospitalOfficeName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    /**
     * Resets all nineteen fields, token and serviceType included, to "" rather than null; unlike
     * TestBean.clearUp nothing survives, so a caller that still needs the token has to set it
     * again.
     */
    public void clear() {
        setServiceType("");
        setToken("");
        setServiceOrderNo("");
        setProcessResult("");
        setDelTxt("");
        setModifyHospital("");
        setDoctorId("");
        setDoctorSchemeId("");
        setHospitalId("");
        setHospitalSchemeId("");
        setPriceToC("");
        setPriceToB("");
        setCountryName("");
        setCityName("");
        setHospitalName("");
        setHospitalOfficeName("");
        setDoctorTitle("");
        setDoctorName("");
        setWorkDate("");
    }
}
