package com.webank.mbank.ocr.net;

import java.io.Serializable;

/**
 * ID card result handed to the host: both sides' fields and the paths of the captured images.
 */
public class EXIDCardResult implements Serializable {
    /**
     * 0 both sides, 1 front only, 2 back only.
     */
    public int type;
    public String orderNo;
    public String ocrId;
    /**
     * sign is kept out of toString.
     */
    public String sign;

    public String frontFullImageSrc;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardNum;
    /**
     * The warning, multi-warning and clarity fields of both sides are not printed by toString.
     */
    public String frontWarning;
    public String frontMultiWarning;
    public String frontClarity;

    public String backFullImageSrc;
    public String office;
    public String validDate;
    public String backWarning;
    public String backMultiWarning;
    public String backClarity;

    @Override
    public String toString() {
        // The image paths are left out of this text. Null fields print as 'null'.
        return "EXIDCardResult{" +
                "type=" + type +
                ", orderNo='" + orderNo + '\'' +
                ", ocrId='" + ocrId + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", nation='" + nation + '\'' +
                ", birth='" + birth + '\'' +
                ", address='" + address + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", office='" + office + '\'' +
                ", validDate='" + validDate + '\'' +
                '}';
    }

    /**
     * Clears every field but type, which the next scan sets.
     */
    public void reset() {
        // orderNo, ocrId and sign are cleared as well, so a reset result carries no identifiers of
        // the earlier scan.
        orderNo = null;
        ocrId = null;
        sign = null;
        frontFullImageSrc = null;
        name = null;
        sex = null;
        nation = null;
        birth = null;
        address = null;
        cardNum = null;
        frontWarning = null;
        frontMultiWarning = null;
        frontClarity = null;
        backFullImageSrc = null;
        office = null;
        validDate = null;
        backWarning = null;
        backMultiWarning = null;
        backClarity = null;
    }
}
