/*
 * Serializable patient record: name, idCard with idCardTm, mobile, phone, ybCard, cardNum and a
 * patientia int. Name, idCard, mobile, ybCard and phone have setters and can be edited in place;
 * cardNum, idCardTm and patientia are read-only.
 */
package com.midavia.ehospital.data.model.me;

import java.io.Serializable;

public class PatientInfo implements Serializable {

    private int patientia;
    private String patiName;
    private String idCard;
    private String idCardTm;
    private String mobile;
    private String ybCard;
    private String phone;
    private String cardNum;

    public int getPatientia() {
        return patientia;
    }

    public String getPatiName() {
        return patiName;
    }

    public void setPatiName(String patiName) {
        this.patiName = patiName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardTm() {
        return idCardTm;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getYbCard() {
        return ybCard;
    }

    public void setYbCard(String ybCard) {
        this.ybCard = ybCard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardNum() {
        return cardNum;
    }

    /**
     * Prints only name, card number and patientia, so log lines built from it leave out idCard,
     * mobile, phone and ybCard.
     */
    @Override
    public String toString() {
        return "PatientInfo{patiName=" + patiName + ", cardNum=" + cardNum + ", patientia=" + patientia + "}";
    }
}
