/*
 * Collects one booking's details as Strings: token and phone number, product, partner, card and
 * service-set ids, an account relation id, two prices, region and hospital numbers and names,
 * department, doctor with title and scheme id, work date and am/pm, a description, relation name,
 * number and phone, clinic name, order time, card name, Mod and Point. Implements Serializable and
 * holds no logic beyond accessors except clearUp(), which resets most fields to empty strings.
 */
package com.talroren.medical.bean;

import java.io.Serializable;

public class YiBean implements Serializable {
    /**
     * Fields declared without a modifier are package-private, so another class in this package can
     * write them directly and bypass the setters; only cardName, Mod and Point are private.
     */
    String token;
    String phoneNumber;
    String serviceProdId;
    String partnerId;
    String cardProdId;
    String serviceSetId;
    String serviceSetName;
    String accountRelationId;
    /**
     * Prices are held as text, as in the other beans; the "" left by clearUp will not parse as a
     * number.
     */
    String priceToC;
    String priceToB;
    //地区
    String countryNo;
    String countryName;
    String cityNo;
    String cityName;
    //医院
    String hospitalNo;
    String hospitalName;
    //医生
    String doctorName;
    String doctorId;
    String doctorSchemeId;
    /**
     * The department is identified by both a number and a name; the two are set independently and
     * never cross-checked.
     */
    String hospitalOfficeNo;
    String hospitalOfficeName;
    String title;
    String workDate;
    /**
     * Stored apart from workDate; nothing here combines the two or limits amPm to particular
     * values.
     */
    String amPm;
    String desc;
    String relationNo;
    String relationName;
    String relationphone;
    String clinicName;
    /**
     * orderTime is reachable only through the lower-case accessors setorderTime and getorderTime,
     * and clearUp does not reset it.
     */
    String orderTime;
    private String cardName;
    /**
     * Mod and Point start with a capital letter; their setters take lower-case parameters, so the
     * plain assignment reaches the field without this.
     */
    private String Mod;
    private String Point;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getPoint() {
        return Point;
    }

    public void setPoint(String point) {
        Point = point;
    }

    public String getMod() {
        return Mod;
    }

    public void setMod(String mod) {
        Mod = mod;
    }

    /**
     * serviceProdId is not reset by clearUp, so it keeps its value across a reset.
     */
    public String getServiceProdId() {
        return serviceProdId;
    }

    public void setServiceProdId(String serviceProdId) {
        this.serviceProdId = serviceProdId;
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
    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServiceSetId() {
        return serviceSetId;
    }

    public void setServiceSetId(String serviceSetId) {
        this.serviceSetId = serviceSetId;
    }

    public String getServiceSetName() {
        return serviceSetName;
    }

    public void setServiceSetName(String serviceSetName) {
        this.serviceSetName = serviceSetName;
    }

    public String getCountryNo() {
        return countryNo;
    }

    public void setCountryNo(String countryNo) {
        this.countryNo = countryNo;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCityNo() {
        return cityNo;
    }

    public void setCityNo(String cityNo) {
        this.cityNo = cityNo;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getHospitalOfficeNo() {
        return hospitalOfficeNo;
    }

    public void setHospitalOfficeNo(String hospitalOfficeNo) {
        this.hospitalOfficeNo = hospitalOfficeNo;
    }

    public String getHospitalOfficeName() {
        return hospitalOfficeName;
    }

    public void setHospitalOfficeName(String hospitalOfficeName) {
        this.hospitalOfficeName = hospitalOfficeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoctorSchemeId() {
        return doctorSchemeId;
    }

    public void setDoctorSchemeId(String doctorSchemeId) {
        this.doctorSchemeId = doctorSchemeId;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public String getAmPm() {
        return amPm;
    }

    public void setAmPm(String amPm) {
        this.amPm = amPm;
    }

    public String getRelationNo() {
        return relationNo;
    }

    public void setRelationNo(String relationNo) {
        this.relationNo = relationNo;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getRelationphone() {
        return relationphone;
    }

    public void setRelationphone(String relationphone) {
        this.relationphone = relationphone;
    }

    /**
     * These accessors keep the field's lower-case spelling after set/get (setclinicName,
     * getclinicName, setorderTime, getorderTime), as does getRelationphone, so callers must use
     * those exact names.
     */
    public void setclinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getclinicName() {
        return clinicName;
    }

    public void setorderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getorderTime() {
        return orderTime;
    }
    /**
     * Writes "" into every field except serviceProdId, accountRelationId and orderTime, which keep
     * their values; unlike TestBean.clearUp the token is cleared too. Example: after
     * setorderTime("x") and then clearUp(), getorderTime() still returns "x" while getToken()
     * returns "".
     */
    public void clearUp() {
        setCardProdId("");
        setDesc("");
        setPriceToB("");
        setPhoneNumber("");
        setPriceToC("");
        setAmPm("");
        setCityName("");
        setCityNo("");
        setCountryName("");
        setCountryNo("");
        setDoctorName("");
        setDoctorId("");
        setDoctorSchemeId("");
        setHospitalName("");
        setHospitalNo("");
        setHospitalOfficeName("");
        setHospitalOfficeNo("");
        setPartnerId("");
        setDesc("");
        setRelationName("");
        setRelationNo("");
        setRelationphone("");
        setServiceSetId("");
        setServiceSetName("");
        setTitle("");
        setToken("");
        setWorkDate("");
        setclinicName("");
        setCardName("");
        setPoint("");
        setMod("");
    }
    /**
     * accountRelationId also survives clearUp, unlike desc and cardProdId below, which it resets.
     */
    public String getAccountRelationId() {
        return accountRelationId;
    }

    public void setAccountRelationId(String accountRelationId) {
        this.accountRelationId = accountRelationId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCardProdId() {
        return cardProdId;
    }

    public void setCardProdId(String cardProdId) {
        this.cardProdId = cardProdId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

}
