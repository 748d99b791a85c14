/*
 * Holds vehicle license fields together with a hasWarning flag, sign, retry and one imageSrc, and
 * its text fields match the first group in VehicleLicenseResult by name. toString gives a readable
 * form and reset clears it for reuse. Unlike the other result classes in this package, it is not
 * Serializable.
 */
package com.webank.mbank.ocr.net;

@SuppressWarnings("all")
public class VehicleLicenseResultOriginal {
    public String orderNo;
    public String ocrId;
    /**
     * This is a primitive flag that is false by default and false again after reset, while the
     * string fields reset to null.
     */
    public boolean hasWarning = false;
    public String plateNo;
    public String vehicleType;
    public String owner;
    public String address;
    public String useCharacter;
    public String model;
    public String vin;
    public String engineNo;
    public String registeDate;
    public String issueDate;
    public String licenseStamp;
    public String vehicleLicenseSide;
    public String sign;
    public String imageSrc;
    public String retry;

    @Override
    public String toString() {
        // Prints the flag and metadata first, then the license fields, in a fixed order.
        // hasWarning prints unquoted, as hasWarning=false, while strings are quoted, so a null
        // plateNo prints plateNo='null'.
        final StringBuffer sb = new StringBuffer("VehicleLicenseResultOriginal{");
        sb.append("orderNo='").append(orderNo).append('\'');
        sb.append(", ocrId='").append(ocrId).append('\'');
        sb.append(", hasWarning=").append(hasWarning);
        sb.append(", vehicleLicenseSide='").append(vehicleLicenseSide).append('\'');
        sb.append(", imageSrc='").append(imageSrc).append('\'');
        sb.append(", retry='").append(retry).append('\'');
        sb.append(", sign='").append(sign).append('\'');
        sb.append(", plateNo='").append(plateNo).append('\'');
        sb.append(", vehicleType='").append(vehicleType).append('\'');
        sb.append(", owner='").append(owner).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append(", useCharacter='").append(useCharacter).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append(", vin='").append(vin).append('\'');
        sb.append(", engineNo='").append(engineNo).append('\'');
        sb.append(", registeDate='").append(registeDate).append('\'');
        sb.append(", issueDate='").append(issueDate).append('\'');
        sb.append(", licenseStamp='").append(licenseStamp).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Sets every string field to null except sign, which keeps its value, and sets hasWarning back
     * to false.
     */
    public void reset() {
        this.orderNo = null;
        this.ocrId = null;
        this.plateNo = null;
        this.vehicleType = null;
        this.vehicleLicenseSide = null;
        this.owner = null;
        this.address = null;
        this.useCharacter = null;
        this.model = null;
        this.vin = null;
        this.engineNo = null;
        this.registeDate = null;
        this.issueDate = null;
        this.licenseStamp = null;
        this.imageSrc = null;
        this.retry = null;
        this.hasWarning = false;
    }

}
