/*
 * Holds the driver license fields that GetDriverLicenseResultResponse wraps. It offers a text form
 * and a reset that clears most fields so one instance can be reused.
 */
package com.webank.mbank.ocr.net;

import java.io.Serializable;

@SuppressWarnings(value = "all")
public class ResultOfDriverLicense implements Serializable {
    public String ocrId;
    public String orderNo;
    public String name;
    public String sex;
    public String nationality;
    public String birth;
    public String address;
    public String fetchDate;
    public String driveClass;
    public String validDateFrom;
    public String validDateTo;
    public String licenseStamp;
    public String licenseNo;
    public String imageSrc;
    public String retry;

    /**
     * Appends each field in a fixed order into one StringBuffer. imageSrc and retry are not
     * printed, and a null field shows as 'null', so a null licenseNo yields licenseNo='null'.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ResultOfDriverLicense{");
        sb.append("ocrId='").append(ocrId).append('\'');
        sb.append(", orderNo='").append(orderNo).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", sex='").append(sex).append('\'');
        sb.append(", nationality='").append(nationality).append('\'');
        sb.append(", birth='").append(birth).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append(", fetchDate='").append(fetchDate).append('\'');
        sb.append(", driveClass='").append(driveClass).append('\'');
        sb.append(", validDateFrom='").append(validDateFrom).append('\'');
        sb.append(", validDateTo='").append(validDateTo).append('\'');
        sb.append(", licenseStamp='").append(licenseStamp).append('\'');
        sb.append(", licenseNo='").append(licenseNo).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Sets fourteen of the fifteen fields to null. retry keeps its last value, so a reused
     * instance can still carry the previous retry.
     */
    public void reset() {
        this.ocrId = null;
        this.orderNo = null;
        this.name = null;
        this.sex = null;
        this.nationality = null;
        this.birth = null;
        this.address = null;
        this.fetchDate = null;
        this.driveClass = null;
        this.validDateFrom = null;
        this.validDateTo = null;
        this.licenseStamp = null;
        this.licenseNo = null;
        this.imageSrc = null;
    }
}
