/*
 * Gathers a token, a phone number, partner, card and service product ids, hospital and scheme ids,
 * an account relation id, a description and two prices, all as Strings behind plain accessors.
 * clearUp() empties every field except the token, so one instance can be refilled while keeping
 * the same token.
 */
package com.talroren.medical.bean;

/**
 * 测试bean
 *
 */
public class TestBean {
    private String token;
    private String phoneNumber;
    private String partnerId;
    private String cardProdId;
    private String acturalServiceProdId;
    private String hospitalId;
    private String hospitalSchemeId;
    private String accountRelationId;
    private String desc;
    /**
     * Prices are text; after clearUp they hold "", which numeric parsing rejects, so a caller must
     * check for it before converting.
     */
    private String priceToC;
    private String priceToB;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getCardProdId() {
        return cardProdId;
    }

    public void setCardProdId(String cardProdId) {
        this.cardProdId = cardProdId;
    }

    public String getActuralServiceProdId() {
        return acturalServiceProdId;
    }

    public void setActuralServiceProdId(String acturalServiceProdId) {
        this.acturalServiceProdId = acturalServiceProdId;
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

    /**
     * Sets ten of the eleven fields to ""; token is skipped, so after clearUp getToken still
     * returns the last token set while every other getter returns "".
     * MerchantProssesOrderBean.clear, by contrast, empties the token too.
     */
    public void clearUp() {
        setPhoneNumber("");
        setPartnerId("");
        setCardProdId("");
        setActuralServiceProdId("");
        setHospitalId("");
        setHospitalSchemeId("");
        setAccountRelationId("");
        setDesc("");
        setPriceToC("");
        setPriceToB("");
    }

}
