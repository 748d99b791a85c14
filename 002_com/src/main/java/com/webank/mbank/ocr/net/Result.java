/*
 * Carries the ID card fields returned by both GetIDCardResultFirst and GetIDCardResultSecond, as
 * public string fields.
 */
package com.webank.mbank.ocr.net;

import java.io.Serializable;

public class Result implements Serializable {

    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String idcard;
    public String validDate;
    public String authority;
    public String sign;
    public String orderNo;
    public String ocrId;
    public String warning;
    public String retry;
    public String multiWarning;
    public String clarity;

    /**
     * Each field is written as name='value', and a null field prints as 'null' inside the quotes,
     * so a null sex gives sex='null'. retry is not part of the output.
     */
    @Override
    public String toString() {
        return "Result{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", nation='" + nation + '\'' +
                ", birth='" + birth + '\'' +
                ", address='" + address + '\'' +
                ", idcard='" + idcard + '\'' +
                ", validDate='" + validDate + '\'' +
                ", authority='" + authority + '\'' +
                ", sign='" + sign + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", ocrId='" + ocrId + '\'' +
                ", warning='" + warning + '\'' +
                ", multiWarning='" + multiWarning + '\'' +
                ", clarity='" + clarity + '\'' +
                '}';
    }
}
